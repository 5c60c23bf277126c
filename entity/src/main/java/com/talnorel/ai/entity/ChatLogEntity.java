/*
 * Stores chat log messages as MongoDB documents in ai_chat_log, each tying a role and content to a
 * plain chat id string.
 */
package com.talnorel.ai.entity;

import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "ai_chat_log")
@Getter
@Setter
public class ChatLogEntity {
    
    @Id
    private String id;
    
    private String chatId;
    
    private String chatRole;
    
    private String content;
    
    private String createTime;
}
