/*
 * Spring Data JPA repository for chat session entities keyed by String ids.
 */
package com.talnorel.ai.repository;

import com.talnorel.ai.entity.ChatEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ChatRepository extends JpaRepository<ChatEntity, String> {
}
