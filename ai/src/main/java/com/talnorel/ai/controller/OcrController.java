/*
 * Exposes OCR operations for files tied to chat sessions by passing each request to IOcrService.
 * It handles uploading a file and streaming text recognition or re-recognition. It also lists,
 * inspects, previews, checks and deletes files and results. Each endpoint rejects a missing or
 * blank id before calling the service. The JSON endpoints turn service exceptions into an error
 * AjaxResult with the exception message. The two streaming endpoints return a failed Flux for bad
 * input and otherwise hand back the service's Flux as is. chatId is optional on upload but
 * required for recognition.
 */
package com.talnorel.ai.controller;

import com.talnorel.ai.entity.OcrFileEntity;
import com.talnorel.ai.service.IOcrService;
import com.talnorel.common.core.web.controller.BaseController;
import com.talnorel.common.core.web.domain.AjaxResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import reactor.core.publisher.Flux;

/**
 * OCR识别控制器
 * 
 * 提供OCR相关的REST API接口，包括文件上传、文本识别、文件查询等功能
 */
@RestController
@RequestMapping("/ocr")
public class OcrController extends BaseController {

    /**
     * All work is done by this service; the controller only validates ids and shapes responses.
     */
    @Autowired
    private IOcrService ocrService;

    /**
     * 上传文件
     * 
     * @param file 文件
     * @param chatId 会话ID
     * @return 上传结果
     */
    @PostMapping(value = "/upload", consumes = "multipart/form-data")
    public AjaxResult uploadFile(
            @RequestParam("file") MultipartFile file,
            @RequestParam(value = "chatId", required = false) String chatId) {
        
        // An empty upload, a file of zero bytes, is refused before the service is called.
        if (file == null || file.isEmpty()) {
            return AjaxResult.error("文件不能为空");
        }
        
        // Any exception from the service becomes an error result carrying its message, so the
        // failure is reported in the response body instead of propagating.
        try {
            Map<String, Object> result = ocrService.uploadFile(file, chatId);
            return AjaxResult.success("上传成功", result);
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
    }

    /**
     * 文本识别（流式响应）
     * 
     * @param request 请求参数
     * @return 流式识别结果
     */
    @PostMapping(value = "/recognize", produces = "text/html;charset=UTF-8")
    public Flux<String> recognizeText(@RequestBody Map<String, String> request) {
        // The body is read as a plain string map, so extra keys are ignored and missing ones come
        // back as null.
        String fileId = request.get("fileId");
        String chatId = request.get("chatId");
        
        // Checks run in order: a blank fileId is reported before chatId is looked at.
        if (fileId == null || fileId.trim().isEmpty()) {
            return Flux.error(new RuntimeException("文件ID不能为空"));
        }
        
        if (chatId == null || chatId.trim().isEmpty()) {
            return Flux.error(new RuntimeException("会话ID不能为空"));
        }
        
        // Nothing here catches exceptions thrown while building the stream or errors signalled
        // inside it, unlike the JSON endpoints.
        return ocrService.recognizeText(fileId, chatId);
    }

    /**
     * 获取会话的文件列表
     * 
     * @param chatId 会话ID
     * @return 文件列表
     */
    @GetMapping("/files/{chatId}")
    public AjaxResult getFiles(@PathVariable("chatId") String chatId) {
        // A path segment of only spaces still matches the route but is refused by the trim check.
        if (chatId == null || chatId.trim().isEmpty()) {
            return AjaxResult.error("会话ID不能为空");
        }
        
        try {
            // The session's files are returned as the service lists them, wrapped with a success
            // message.
            List<OcrFileEntity> files = ocrService.getFilesByChatId(chatId);
            return AjaxResult.success("查询成功", files);
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
    }

    /**
     * 获取OCR识别结果
     * 
     * @param fileId 文件ID
     * @return OCR识别结果
     */
    @GetMapping("/result/{fileId}")
    public AjaxResult getOcrResult(@PathVariable("fileId") String fileId) {
        if (fileId == null || fileId.trim().isEmpty()) {
            return AjaxResult.error("文件ID不能为空");
        }
        
        try {
            // The shape of this map is set by the service and passed through untouched.
            Map<String, Object> result = ocrService.getOcrResult(fileId);
            return AjaxResult.success("查询成功", result);
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
    }

    /**
     * 删除文件
     * 
     * @param fileId 文件ID
     * @return 删除结果
     */
    @DeleteMapping("/file/{fileId}")
    public AjaxResult deleteFile(@PathVariable("fileId") String fileId) {
        if (fileId == null || fileId.trim().isEmpty()) {
            return AjaxResult.error("文件ID不能为空");
        }
        
        try {
            // Success is reported whenever the service returns without throwing.
            ocrService.deleteFile(fileId);
            return AjaxResult.success("删除成功");
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
    }

    /**
     * 获取文件预览URL
     * 
     * @param fileId 文件ID
     * @return 预览信息
     */
    @GetMapping("/preview/{fileId}")
    public AjaxResult getPreviewUrl(@PathVariable("fileId") String fileId) {
        if (fileId == null || fileId.trim().isEmpty()) {
            return AjaxResult.error("文件ID不能为空");
        }
        
        try {
            // Preview data is built by the service and returned as is.
            Map<String, Object> result = ocrService.getPreviewUrl(fileId);
            return AjaxResult.success("查询成功", result);
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
    }

    /**
     * 重新识别文本
     * 
     * @param request 请求参数
     * @return 流式识别结果
     */
    @PostMapping(value = "/re-recognize", produces = "text/html;charset=UTF-8")
    public Flux<String> reRecognizeText(@RequestBody Map<String, String> request) {
        // Same validation as recognizeText; only the service method called differs.
        String fileId = request.get("fileId");
        String chatId = request.get("chatId");
        
        if (fileId == null || fileId.trim().isEmpty()) {
            return Flux.error(new RuntimeException("文件ID不能为空"));
        }
        
        if (chatId == null || chatId.trim().isEmpty()) {
            return Flux.error(new RuntimeException("会话ID不能为空"));
        }
        
        return ocrService.reRecognizeText(fileId, chatId);
    }

    /**
     * 批量删除OCR识别结果
     * 
     * @param chatId 会话ID
     * @return 删除结果
     */
    @DeleteMapping("/results/{chatId}")
    public AjaxResult deleteOcrResults(@PathVariable("chatId") String chatId) {
        if (chatId == null || chatId.trim().isEmpty()) {
            return AjaxResult.error("会话ID不能为空");
        }
        
        try {
            // Removes the results of the whole session in one call; the success message does not
            // say how many were removed.
            ocrService.deleteOcrResultsByChatId(chatId);
            return AjaxResult.success("批量删除成功");
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
    }

    /**
     * 获取OCR识别统计信息
     * 
     * @param chatId 会话ID
     * @return 统计信息
     */
    @GetMapping("/statistics/{chatId}")
    public AjaxResult getOcrStatistics(@PathVariable("chatId") String chatId) {
        if (chatId == null || chatId.trim().isEmpty()) {
            return AjaxResult.error("会话ID不能为空");
        }
        
        try {
            // Statistics for the session come back as the service's map without change.
            Map<String, Object> statistics = ocrService.getOcrStatistics(chatId);
            return AjaxResult.success("查询成功", statistics);
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
    }

    /**
     * 检查OCR识别结果是否存在
     * 
     * @param fileId 文件ID
     * @return 是否存在
     */
    @GetMapping("/check/{fileId}")
    public AjaxResult checkOcrResult(@PathVariable("fileId") String fileId) {
        if (fileId == null || fileId.trim().isEmpty()) {
            return AjaxResult.error("文件ID不能为空");
        }
        
        try {
            boolean hasResult = ocrService.hasOcrResult(fileId);
            // Unlike the other lookups, this response map is built here: the fileId is echoed next
            // to the flag, for example {"fileId":"f1","hasResult":false}.
            Map<String, Object> result = new HashMap<>();
            result.put("fileId", fileId);
            result.put("hasResult", hasResult);
            return AjaxResult.success("查询成功", result);
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
    }
}
