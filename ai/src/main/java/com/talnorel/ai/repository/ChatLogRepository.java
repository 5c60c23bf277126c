package com.talnorel.ai.repository;

import com.talnorel.ai.entity.ChatLogEntity;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * MongoDB对话日志仓库
 */
public interface ChatLogRepository extends MongoRepository<ChatLogEntity, String> {
    
    /**
     * 根据对话ID按创建时间升序查询日志列表
     * 
     * @param chatId 对话ID
     * @return 对话日志列表
     */
    List<ChatLogEntity> findByChatIdOrderByCreateTimeAsc(String chatId);
}
