package com.talnorel.ai.repository;

import com.talnorel.ai.entity.OcrResultEntity;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * OCR识别结果仓库
 */
@Repository
public interface OcrResultRepository extends JpaRepository<OcrResultEntity, String> {
    
    /**
     * 根据文件ID查找OCR结果
     * 
     * @param fileId 文件ID
     * @return OCR结果实体
     */
    Optional<OcrResultEntity> findByFileId(String fileId);
    
    /**
     * 根据聊天ID和文件ID查找OCR结果
     * 
     * @param chatId 聊天ID
     * @param fileId 文件ID
     * @return OCR结果实体
     */
    Optional<OcrResultEntity> findByChatIdAndFileId(String chatId, String fileId);
    
    /**
     * 根据聊天ID查找所有OCR结果
     * 
     * @param chatId 聊天ID
     * @return OCR结果列表
     */
    List<OcrResultEntity> findByChatIdOrderByCreateTimeDesc(String chatId);
    
    /**
     * 根据文件ID删除OCR结果
     * 
     * @param fileId 文件ID
     */
    @Transactional
    void deleteByFileId(String fileId);
    
    /**
     * 根据聊天ID删除OCR结果
     * 
     * @param chatId 聊天ID
     */
    void deleteByChatId(String chatId);
    
    /**
     * 统计指定聊天ID的OCR结果数量
     * 
     * @param chatId 聊天ID
     * @return OCR结果数量
     */
    @Query("SELECT COUNT(r) FROM OcrResultEntity r WHERE r.chatId = :chatId")
    long countByChatId(@Param("chatId") String chatId);
    
    /**
     * 根据聊天ID查找置信度大于指定值的OCR结果
     * 
     * @param chatId 聊天ID
     * @param minConfidence 最小置信度
     * @return OCR结果列表
     */
    @Query("SELECT r FROM OcrResultEntity r WHERE r.chatId = :chatId AND r.confidence >= :minConfidence ORDER BY r.confidence DESC")
    List<OcrResultEntity> findByChatIdAndConfidenceGreaterThanEqual(@Param("chatId") String chatId, @Param("minConfidence") Double minConfidence);
    
    /**
     * 计算指定聊天ID的平均识别时间
     * 
     * @param chatId 聊天ID
     * @return 平均识别时间（毫秒）
     */
    @Query("SELECT AVG(r.recognitionTime) FROM OcrResultEntity r WHERE r.chatId = :chatId AND r.recognitionTime IS NOT NULL")
    Double getAverageRecognitionTimeByChatId(@Param("chatId") String chatId);
    
    /**
     * 计算指定聊天ID的总识别时间
     * 
     * @param chatId 聊天ID
     * @return 总识别时间（毫秒）
     */
    @Query("SELECT SUM(r.recognitionTime) FROM OcrResultEntity r WHERE r.chatId = :chatId AND r.recognitionTime IS NOT NULL")
    Double getTotalRecognitionTimeByChatId(@Param("chatId") String chatId);
    
    /**
     * 根据聊天ID和时间范围查找OCR结果
     * 
     * @param chatId 聊天ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return OCR结果列表
     */
    @Query("SELECT r FROM OcrResultEntity r WHERE r.chatId = :chatId AND r.createTime >= :startTime AND r.createTime <= :endTime ORDER BY r.createTime DESC")
    List<OcrResultEntity> findByChatIdAndCreateTimeBetween(@Param("chatId") String chatId, @Param("startTime") Date startTime, @Param("endTime") Date endTime);
}
