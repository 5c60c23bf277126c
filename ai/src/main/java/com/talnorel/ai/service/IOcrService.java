package com.talnorel.ai.service;

import com.talnorel.ai.entity.OcrFileEntity;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

import reactor.core.publisher.Flux;

/**
 * OCR服务接口
 */
public interface IOcrService {
    
    /**
     * 上传文件
     * 
     * @param file 文件
     * @param chatId 聊天ID
     * @return 文件信息
     */
    Map<String, Object> uploadFile(MultipartFile file, String chatId);
    
    /**
     * 识别文字（OCR）
     * 
     * @param fileId 文件ID
     * @param chatId 聊天ID
     * @return 识别结果流
     */
    Flux<String> recognizeText(String fileId, String chatId);
    
    /**
     * 根据聊天ID获取所有OCR处理的文件
     * 
     * @param chatId 聊天ID
     * @return 文件列表
     */
    List<OcrFileEntity> getFilesByChatId(String chatId);
    
    /**
     * 获取OCR结果
     * 
     * @param fileId 文件ID
     * @return OCR结果
     */
    Map<String, Object> getOcrResult(String fileId);
    
    /**
     * 删除文件
     * 
     * @param fileId 文件ID
     */
    void deleteFile(String fileId);
    
    /**
     * 获取文件预览地址
     * 
     * @param fileId 文件ID
     * @return 预览地址信息
     */
    Map<String, Object> getPreviewUrl(String fileId);
    
    /**
     * 重新识别OCR结果
     * 
     * @param fileId 文件ID
     * @param chatId 聊天ID
     * @return 新的识别结果流
     */
    Flux<String> reRecognizeText(String fileId, String chatId);
    
    /**
     * 删除指定聊天ID的所有OCR结果
     * 
     * @param chatId 聊天ID
     */
    void deleteOcrResultsByChatId(String chatId);
    
    /**
     * 获取OCR统计信息
     * 
     * @param chatId 聊天ID
     * @return 统计信息
     */
    Map<String, Object> getOcrStatistics(String chatId);
    
    /**
     * 检查是否已有OCR结果
     * 
     * @param fileId 文件ID
     * @return 是否已有OCR结果
     */
    boolean hasOcrResult(String fileId);
}
