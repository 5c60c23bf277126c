/*
 * Runs the OCR workflow for a chat session: an uploaded image or PDF is stored through the file
 * service and recorded as a file row, then its bytes are sent to a chat model that streams back
 * recognised text. The text chunks are collected while they stream, and when the stream completes
 * the whole text is saved as a result row and the file's hasResult flag is set. File rows and
 * result rows are linked by file id, and each file belongs to one chat id. A caller uploads first
 * to get the file id and chat id, then passes both to recognition; re-recognition deletes the old
 * result before streaming again.
 */
package com.talnorel.ai.service.impl;

import com.talnorel.ai.entity.ChatEntity;
import com.talnorel.ai.entity.OcrFileEntity;
import com.talnorel.ai.entity.OcrResultEntity;
import com.talnorel.ai.repository.ChatRepository;
import com.talnorel.ai.repository.OcrFileRepository;
import com.talnorel.ai.repository.OcrResultRepository;
import com.talnorel.ai.service.IFileService;
import com.talnorel.ai.service.IOcrService;
import com.talnorel.common.core.domain.R;
import com.talnorel.common.core.utils.DateUtils;
import com.talnorel.system.entity.SysFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.content.Media;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.MimeType;
import org.springframework.web.multipart.MultipartFile;

import reactor.core.publisher.Flux;

/**
 * OCR服务实现类
 * 提供文件上传、文字识别、结果管理等功能的实现
 */
@Service
public class OcrServiceImpl implements IOcrService {

    /**
     * File records, read by id or as a chat's list ordered newest first.
     */
    @Autowired
    private OcrFileRepository ocrFileRepository;
    
    /**
     * Result records, read per file as an Optional, so the code treats each file as having at most
     * one result.
     */
    @Autowired
    private OcrResultRepository ocrResultRepository;
    
    @Autowired
    private ChatRepository chatRepository;
    
    @Autowired
    private IFileService fileService;
    
    /**
     * Model client that turns the file bytes and prompt into a stream of text chunks.
     */
    @Autowired
    private ChatClient chatClient;

    @Override
    @Transactional
    public Map<String, Object> uploadFile(MultipartFile file, String chatId) {
        // 验证文件类型
        String contentType = file.getContentType();
        // A null or unlisted content type is rejected before any chat is created or file stored,
        // so a rejected upload leaves nothing behind.
        if (!isValidFileType(contentType)) {
            throw new RuntimeException("不支持的文件类型");
        }
        
        // 验证文件大小（最大100MB）
        if (file.getSize() > 100 * 1024 * 1024) {
            // The limit is 104,857,600 bytes; a file of exactly that size passes because the check
            // is strictly greater-than.
            throw new RuntimeException("文件大小不能超过100MB");
        }
        
        // 验证会话是否存在（如果提供了会话ID）
        if (chatId != null && !chatId.trim().isEmpty()) {
            // A supplied chat id must already exist; a null, empty or whitespace-only id instead
            // gets a new session created below.
            Optional<ChatEntity> chatOpt = chatRepository.findById(chatId);
            if (!chatOpt.isPresent()) {
                throw new RuntimeException("会话不存在");
            }
        } else {
            // 如果没有提供会话ID，创建新的OCR会话
            ChatEntity chat = new ChatEntity();
            chat.setTitle("OCR会话");
            chat.setChatType("ocr");
            chat.setCreateTime(DateUtils.getNowDate());
            // The id is read from the entity after the save, and the new session's id becomes the
            // chatId for the file record and the response.
            chatRepository.save(chat);
            chatId = chat.getId();
        }
        
        // 使用IFileService上传文件
        SysFile fileInfo = fileService.upload(file);
        // A RuntimeException here rolls back the transaction, including any session created above.
        if (fileInfo == null) {
            throw new RuntimeException("文件上传失败");
        }
        
        // 创建OCR文件记录
        OcrFileEntity ocrFile = new OcrFileEntity();
        ocrFile.setFileName(fileInfo.getName());
        ocrFile.setFileUrl(fileInfo.getUrl());
        ocrFile.setPreviewUrl(fileInfo.getUrl()); // 使用相同的URL作为预览URL
        ocrFile.setFileSize(file.getSize());
        ocrFile.setFileType(contentType);
        // The same content type is stored twice; the mimeType copy is later parsed with
        // MimeType.valueOf when recognition builds the media.
        ocrFile.setMimeType(contentType);
        ocrFile.setChatId(chatId);
        // The flag stays false until a recognition stream completes with non-blank text.
        ocrFile.setHasResult(false);
        ocrFile.setCreateTime(DateUtils.getNowDate());
        
        ocrFileRepository.save(ocrFile);
        
        // 构造返回结果
        Map<String, Object> responseData = new HashMap<>();
        // Both id and fileId carry the same record id.
        responseData.put("id", ocrFile.getId());
        responseData.put("fileId", ocrFile.getId());
        responseData.put("fileName", ocrFile.getFileName());
        responseData.put("fileSize", ocrFile.getFileSize());
        responseData.put("fileType", ocrFile.getFileType());
        responseData.put("mimeType", ocrFile.getMimeType());
        responseData.put("fileUrl", ocrFile.getFileUrl());
        responseData.put("previewUrl", ocrFile.getPreviewUrl());
        responseData.put("chatId", ocrFile.getChatId());
        responseData.put("createTime", ocrFile.getCreateTime());
        
        return responseData;
    }

    @Override
    public Flux<String> recognizeText(String fileId, String chatId) {
        // 验证文件是否存在
        Optional<OcrFileEntity> fileOpt = ocrFileRepository.findById(fileId);
        // A missing file arrives as an error signal in the returned Flux rather than a thrown
        // exception.
        if (!fileOpt.isPresent()) {
            return Flux.error(new RuntimeException("文件不存在"));
        }
        
        OcrFileEntity ocrFile = fileOpt.get();
        
        // 验证会话ID是否匹配
        if (!ocrFile.getChatId().equals(chatId)) {
            // The chat id must equal the one stored at upload; a null argument never matches
            // because equals is called on the stored id.
            return Flux.error(new RuntimeException("会话ID不匹配"));
        }
        
        // 使用ChatClient进行OCR识别，并保存结果
        return performOcrRecognitionWithSave(ocrFile, chatId);
    }

    @Override
    public List<OcrFileEntity> getFilesByChatId(String chatId) {
        // Newest files come first.
        return ocrFileRepository.findByChatIdOrderByCreateTimeDesc(chatId);
    }

    @Override
    public Map<String, Object> getOcrResult(String fileId) {
        Optional<OcrResultEntity> resultOpt = ocrResultRepository.findByFileId(fileId);
        
        if (!resultOpt.isPresent()) {
            // A missing result gives an empty map, not an error.
            return new HashMap<>();
        }
        
        OcrResultEntity result = resultOpt.get();
        Map<String, Object> responseData = new HashMap<>();
        // The recognised text is sent under both content and result.
        responseData.put("content", result.getContent());
        responseData.put("result", result.getContent());
        responseData.put("confidence", result.getConfidence());
        responseData.put("recognitionTime", result.getRecognitionTime());
        responseData.put("fileId", result.getFileId());
        responseData.put("createTime", result.getCreateTime());
        
        return responseData;
    }

    @Override
    @Transactional
    public void deleteFile(String fileId) {
        Optional<OcrFileEntity> fileOpt = ocrFileRepository.findById(fileId);
        
        if (!fileOpt.isPresent()) {
            throw new RuntimeException("文件不存在");
        }
        
        // The result row is deleted before the file record, inside one transaction; only these two
        // database records are removed here.
        OcrFileEntity ocrFile = fileOpt.get();
        
        // 删除OCR结果
        ocrResultRepository.deleteByFileId(fileId);
        
        // 删除文件记录
        ocrFileRepository.delete(ocrFile);
    }

    @Override
    public Map<String, Object> getPreviewUrl(String fileId) {
        Optional<OcrFileEntity> fileOpt = ocrFileRepository.findById(fileId);
        
        if (!fileOpt.isPresent()) {
            // Unlike getOcrResult, a missing file here throws.
            throw new RuntimeException("文件不存在");
        }
        
        OcrFileEntity ocrFile = fileOpt.get();
        
        Map<String, Object> responseData = new HashMap<>();
        responseData.put("previewUrl", ocrFile.getPreviewUrl());
        responseData.put("fileUrl", ocrFile.getFileUrl());
        responseData.put("fileName", ocrFile.getFileName());
        responseData.put("fileType", ocrFile.getFileType());
        
        return responseData;
    }

    @Override
    public Flux<String> reRecognizeText(String fileId, String chatId) {
        // 验证文件是否存在
        Optional<OcrFileEntity> fileOpt = ocrFileRepository.findById(fileId);
        if (!fileOpt.isPresent()) {
            return Flux.error(new RuntimeException("文件不存在"));
        }
        
        // The old result is deleted as soon as this method runs, before the returned Flux is
        // subscribed, and the file's hasResult flag keeps its value until the new stream completes
        // or fails.
        OcrFileEntity ocrFile = fileOpt.get();
        
        // 验证会话ID是否匹配
        if (!ocrFile.getChatId().equals(chatId)) {
            return Flux.error(new RuntimeException("会话ID不匹配"));
        }
        
        // 删除现有的OCR结果
        ocrResultRepository.deleteByFileId(fileId);
        
        // 重新进行OCR识别，并保存结果
        return performOcrRecognitionWithSave(ocrFile, chatId);
    }

    @Override
    @Transactional
    public void deleteOcrResultsByChatId(String chatId) {
        // 获取会话下的所有文件
        List<OcrFileEntity> files = ocrFileRepository.findByChatIdOrderByCreateTimeDesc(chatId);
        
        // For each file of the chat, the result is removed and the flag reset, and every listed
        // file has its update time set, whether or not it had a result; an empty list changes
        // nothing.
        for (OcrFileEntity file : files) {
            // 删除每个文件的OCR结果
            ocrResultRepository.deleteByFileId(file.getId());
            
            // 更新文件状态
            file.setHasResult(false);
            file.setUpdateTime(DateUtils.getNowDate());
            ocrFileRepository.save(file);
        }
    }

    @Override
    public Map<String, Object> getOcrStatistics(String chatId) {
        // 获取会话下的所有文件
        List<OcrFileEntity> files = ocrFileRepository.findByChatIdOrderByCreateTimeDesc(chatId);
        
        int totalFiles = files.size();
        // Counts files whose hasResult flag is true, not rows in the result table.
        int processedFiles = (int) files.stream()
            .filter(OcrFileEntity::getHasResult)
            .count();
        // For example, 5 files with 3 flagged gives 2 pending.
        int pendingFiles = totalFiles - processedFiles;
        
        // 计算总文件大小
        long totalSize = files.stream()
            .mapToLong(OcrFileEntity::getFileSize)
            .sum();
        
        // 计算平均识别时间
        double avgRecognitionTime = 0.0;
        // The average covers only flagged files whose result exists and has a recognition time;
        // times of 2.0 and 4.0 seconds give 3.0, and a flagged file with no result is skipped
        // rather than counted as zero.
        if (processedFiles > 0) {
            double totalRecognitionTime = 0.0;
            int count = 0;
            
            for (OcrFileEntity file : files) {
                if (file.getHasResult()) {
                    Optional<OcrResultEntity> result = ocrResultRepository.findByFileId(file.getId());
                    if (result.isPresent() && result.get().getRecognitionTime() != null) {
                        totalRecognitionTime += result.get().getRecognitionTime();
                        count++;
                    }
                }
            }
            
            // If no usable time was found, the average stays 0.0.
            if (count > 0) {
                avgRecognitionTime = totalRecognitionTime / count;
            }
        }
        
        Map<String, Object> statistics = new HashMap<>();
        statistics.put("totalFiles", totalFiles);
        statistics.put("processedFiles", processedFiles);
        statistics.put("pendingFiles", pendingFiles);
        statistics.put("totalSize", totalSize);
        statistics.put("avgRecognitionTime", avgRecognitionTime);
        statistics.put("chatId", chatId);
        
        return statistics;
    }

    @Override
    public boolean hasOcrResult(String fileId) {
        // Checks the result table directly, not the file's hasResult flag.
        return ocrResultRepository.findByFileId(fileId).isPresent();
    }

    /**
     * 验证文件类型是否支持
     * 
     * @param contentType 文件内容类型
     * @return 是否支持
     */
    private boolean isValidFileType(String contentType) {
        // A file without a content type is rejected.
        if (contentType == null) {
            return false;
        }
        
        // Matching is exact and case-sensitive, so a value such as "image/PNG" or one carrying
        // parameters is refused.
        return contentType.equals("image/jpeg") ||
               contentType.equals("image/jpg") ||
               contentType.equals("image/png") ||
               contentType.equals("image/gif") ||
               contentType.equals("image/bmp") ||
               contentType.equals("image/webp") ||
               contentType.equals("application/pdf");
    }

    /**
     * 执行真实的OCR文字识别并保存结果
     * 
     * @param ocrFile OCR文件实体
     * @param chatId 会话ID
     * @return 识别结果流
     */
    private Flux<String> performOcrRecognitionWithSave(OcrFileEntity ocrFile, String chatId) {
        // The start time is taken when the Flux is assembled, so the recorded time runs from this
        // call to stream completion; 3500 ms between them is saved as 3.5 seconds.
        long startTime = System.currentTimeMillis();
        // Each chunk is appended in arrival order, so the saved content is the concatenation of
        // the streamed text.
        StringBuilder contentBuilder = new StringBuilder();
        
        return performOcrRecognition(ocrFile, chatId)
            .doOnNext(chunk -> {
                contentBuilder.append(chunk);
            })
            .doOnComplete(() -> {
                try {
                    long endTime = System.currentTimeMillis();
                    double recognitionTime = (endTime - startTime) / 1000.0; // 转换为秒
                    
                    String content = contentBuilder.toString();
                    // Blank output saves nothing and leaves the file's flag unchanged.
                    if (!content.trim().isEmpty()) {
                        // 保存OCR结果到数据库
                        saveOcrResult(ocrFile.getId(), chatId, content, recognitionTime);
                        
                        // 更新文件状态
                        updateFileResultStatus(ocrFile.getId(), true);
                    }
                } catch (Exception e) {
                    // Save failures are printed and swallowed, so the subscriber still sees normal
                    // completion.
                    System.err.println("保存OCR结果失败: " + e.getMessage());
                }
            })
            .doOnError(error -> {
                try {
                    // On a stream error only the flag is set false; an existing result row is not
                    // removed here.
                    updateFileResultStatus(ocrFile.getId(), false);
                } catch (Exception e) {
                    System.err.println("更新文件状态失败: " + e.getMessage());
                }
            });
    }

    /**
     * 执行真实的OCR文字识别
     * 
     * @param ocrFile OCR文件实体
     * @param chatId 会话ID
     * @return 识别结果流
     */
    private Flux<String> performOcrRecognition(OcrFileEntity ocrFile, String chatId) {
        // 创建Media对象
        List<Media> mediaList = new ArrayList<>();
        
        // The download and media building run at once, when this method is called, so a failure
        // here is thrown out of recognizeText to its caller rather than emitted through the Flux,
        // and the doOnError step above does not see it.
        try {
            // 从文件URL下载文件内容
            String fileUrl = ocrFile.getFileUrl();
            R<byte[]> downloadResult = fileService.download(fileUrl);
            
            // A null response or null data counts as a failure; it is caught below and rethrown
            // with a second message prefix.
            if (downloadResult == null || downloadResult.getData() == null) {
                throw new RuntimeException("文件下载失败，未获取到文件内容");
            }
            
            byte[] fileBytes = downloadResult.getData();
            
            // 创建InputStream
            InputStream inputStream = new ByteArrayInputStream(fileBytes);
            
            // 包装为Resource
            Resource resource = new InputStreamResource(inputStream);
            
            // MimeType.valueOf parses the stored content type; a string it cannot parse throws and
            // is wrapped by the catch below.
            Media media = new Media(
                MimeType.valueOf(ocrFile.getMimeType()),
                resource
            );
            mediaList.add(media);
            
        } catch (Exception e) {
            throw new RuntimeException("文件下载或转换失败: " + e.getMessage(), e);
        }
        
        // stream().content() emits the reply as text chunks, and the model call is made when the
        // returned Flux is subscribed.
        return chatClient
            .prompt()
            .user(t -> {
                // The prompt asks only for transcription of the text, kept as close as possible to
                // the image's layout, without interpretation.
                t.text("只识别图片中的文字，不要有任何理解和解释。尽可能与图片中的文字布局一致。");
                t.media(mediaList.toArray(new Media[0]));
            })
            .stream()
            .content();
    }

    /**
     * 保存OCR识别结果到数据库
     * 
     * @param fileId 文件ID
     * @param chatId 会话ID
     * @param content 识别结果内容
     * @param recognitionTime 识别耗时
     */
    @Transactional
    private void saveOcrResult(String fileId, String chatId, String content, double recognitionTime) {
        // 检查是否已有结果，如果有则更新，否则创建新的
        Optional<OcrResultEntity> existingResult = ocrResultRepository.findByFileId(fileId);
        
        OcrResultEntity ocrResult;
        // An existing result is overwritten and keeps its original chatId and creation time; only
        // a new one takes the given chatId.
        if (existingResult.isPresent()) {
            ocrResult = existingResult.get();
        } else {
            ocrResult = new OcrResultEntity();
            ocrResult.setFileId(fileId);
            ocrResult.setChatId(chatId);
            ocrResult.setCreateTime(DateUtils.getNowDate());
        }
        
        ocrResult.setContent(content);
        ocrResult.setRecognitionTime(recognitionTime);
        // Confidence is a fixed 0.95, not a value taken from the model.
        ocrResult.setConfidence(0.95); // 默认置信度
        ocrResult.setUpdateTime(DateUtils.getNowDate());
        
        ocrResultRepository.save(ocrResult);
    }

    /**
     * 更新文件的结果状态
     * 
     * @param fileId 文件ID
     * @param hasResult 是否有结果
     */
    @Transactional
    private void updateFileResultStatus(String fileId, boolean hasResult) {
        Optional<OcrFileEntity> fileOpt = ocrFileRepository.findById(fileId);
        // An unknown file id is ignored without error.
        if (fileOpt.isPresent()) {
            OcrFileEntity ocrFile = fileOpt.get();
            ocrFile.setHasResult(hasResult);
            ocrFile.setUpdateTime(DateUtils.getNowDate());
            ocrFileRepository.save(ocrFile);
        }
    }
}
