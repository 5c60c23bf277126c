package com.talnorel.ai.repository;

import com.talnorel.ai.entity.OcrFileEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * OCR文件仓库
 */
@Repository
public interface OcrFileRepository extends JpaRepository<OcrFileEntity, String> {
    
    /**
     * 根据聊天ID查找OCR文件列表
     * 
     * @param chatId 聊天ID
     * @return OCR文件列表
     */
    List<OcrFileEntity> findByChatIdOrderByCreateTimeDesc(String chatId);
    
    /**
     * 根据文件ID查找OCR文件
     * 
     * @param id 文件ID
     * @return OCR文件实体
     */
    @Override
    Optional<OcrFileEntity> findById(String id);
    
    /**
     * 根据聊天ID和文件名查找OCR文件
     * 
     * @param chatId 聊天ID
     * @param fileName 文件名
     * @return OCR文件实体
     */
    Optional<OcrFileEntity> findByChatIdAndFileName(String chatId, String fileName);
}
