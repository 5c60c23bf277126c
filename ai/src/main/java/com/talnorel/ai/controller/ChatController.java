/*
 * Streams chat replies over HTTP for one conversation. send first checks through IHistoryService
 * that the current user owns the chatId. It then builds a prompt with a MessageChatMemoryAdvisor
 * keyed by that chatId, so the shared ChatMemory supplies earlier turns and records the new ones.
 * The model's text comes back as a Flux of chunks. Uploaded images, when present, are attached to
 * the user message as media.
 */
package com.talnorel.ai.controller;

import com.talnorel.ai.service.IHistoryService;
import com.talnorel.common.core.web.controller.BaseController;
import com.talnorel.common.security.utils.SecurityUtils;

import java.util.List;
import java.util.Objects;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.client.advisor.MessageChatMemoryAdvisor;
import org.springframework.ai.chat.memory.ChatMemory;
import org.springframework.ai.content.Media;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.MimeType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import reactor.core.publisher.Flux;

/**
 * 聊天交互控制类，提供基于HTTP的流式聊天交互功能
 * 支持文本消息以及附带图片的消息
 */
@RestController
@RequestMapping("/chat")
public class ChatController extends BaseController {

    /**
     * 注入Spring AI框架的ChatClient，用于处理聊天请求
     */
    @Autowired
    private ChatClient chatClient;

    /**
     * 注入用于存储聊天记忆的ChatMemory实例
     */
    @Autowired
    private ChatMemory chatMemory;

    /**
     * Used only to check session ownership before any model call.
     */
    @Autowired
    private IHistoryService historyService;


    /**
     * 发送聊天消息（支持图片）
     * @param message 消息内容
     * @param chatId 对话ID
     * @param images 图片文件列表（可选）
     * @return 流式响应内容
     */
    @PostMapping(produces = "text/html;charset=UTF-8", consumes = "multipart/form-data")
    public Flux<String> send(
            @RequestParam("message") String message,
            @RequestParam("chatId") String chatId,
            @RequestParam(value = "images", required = false) List<MultipartFile> images) {

        // Ownership is checked before anything reaches the model, so an unowned chatId gives an
        // error stream and no memory is read or written.
        if (!historyService.isOwner(chatId, SecurityUtils.getUserId())) {
            return Flux.error(new RuntimeException("无权访问该会话"));
        }

        if (images != null && !images.isEmpty()) {
            // Each file's declared content type becomes the media MIME type; a file sent without
            // one makes requireNonNull throw here, before any stream is built.
            List<Media> mediaList = images.stream()
                    .map(image -> new Media(
                            MimeType.valueOf(Objects.requireNonNull(image.getContentType())),
                            image.getResource()
                    ))
                    .toList();

            return chatClient
                    .prompt()
                    .advisors(
                            MessageChatMemoryAdvisor.builder(chatMemory).conversationId(chatId).build()
                    )
                    .user(
                            t -> t.text(message)
                                    .media(mediaList.toArray(new Media[0]))
                    )
                    .stream()
                    .content();
        }

        // Without images the same memory advisor is used, so text-only and image turns share one
        // history per chatId.
        return chatClient
                .prompt()
                .advisors(
                        MessageChatMemoryAdvisor.builder(chatMemory).conversationId(chatId).build()
                )
                .user(message)
                .stream()
                .content();
    }
}
