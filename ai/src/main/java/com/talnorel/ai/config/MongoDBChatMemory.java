/*
 * Stores and replays chat conversations for Spring AI's ChatMemory contract, using chat log rows
 * kept through IChatLogService. add turns each message into one row tagged with a role string. get
 * reads a conversation's rows back and rebuilds typed messages from those role strings. clear
 * drops every row of the conversation. The role strings written in add and those matched in
 * createMessageFromChatLog must stay in step, or stored turns come back as the wrong message type.
 */
package com.talnorel.ai.config;

import com.talnorel.ai.entity.ChatLogEntity;
import com.talnorel.ai.service.IChatLogService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.ai.chat.memory.ChatMemory;
import org.springframework.ai.chat.messages.AssistantMessage;
import org.springframework.ai.chat.messages.Message;
import org.springframework.ai.chat.messages.SystemMessage;
import org.springframework.ai.chat.messages.UserMessage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 聊天内存实现类，用于聊天模型的对话记忆管理
 * 采用MongoDB作为存储后端，提供持久化对话记忆功能
 */
@Component
public class MongoDBChatMemory implements ChatMemory {

    /**
     * 聊天日志服务接口，用于与MongoDB进行交互
     */
    @Autowired
    private IChatLogService chatLogService;

    /**
     * Each message is inserted on its own, so a list of three messages costs three inserts; a null
     * or empty list writes nothing.
     */
    @Override
    public void add(String conversationId, List<Message> messages) {
        if (messages != null && !messages.isEmpty()) {
            for (Message message : messages) {
                ChatLogEntity chatLogEntity = new ChatLogEntity();
                chatLogEntity.setChatId(conversationId);
                
                if (message instanceof UserMessage) {
                    chatLogEntity.setChatRole("user");
                    chatLogEntity.setContent(message.getText());
                } else if (message instanceof AssistantMessage) {
                    chatLogEntity.setChatRole("assistant");
                    chatLogEntity.setContent(message.getText());
                } else if (message instanceof SystemMessage) {
                    chatLogEntity.setChatRole("system");
                    chatLogEntity.setContent(message.getText());
                } else {
                    chatLogEntity.setChatRole("unknown");
                    chatLogEntity.setContent(message.toString());
                }
                
                chatLogService.insert(chatLogEntity);
            }
        }
    }

    @Override
    public void clear(String conversationId) {
        chatLogService.deleteByChatId(conversationId);
    }

    @Override
    public List<Message> get(String conversationId) {
        // History is rebuilt in whatever order the service returns rows, and that is the order the
        // model sees as earlier turns.
        List<ChatLogEntity> chatLogs = chatLogService.selectByChatIdOrderByTime(conversationId);
        List<Message> messages = new ArrayList<>();
        
        for (ChatLogEntity chatLog : chatLogs) {
            Message message = createMessageFromChatLog(chatLog);
            // Rows with blank content are dropped here, so the returned list can be shorter than
            // the stored rows.
            if (message != null) {
                messages.add(message);
            }
        }
        
        return messages;
    }
    
    /**
     * 根据ChatLogEntity创建对应的Message对象
     * @param chatLog 聊天日志实体
     * @return 创建的Message对象，内容为空时返回null
     */
    private Message createMessageFromChatLog(ChatLogEntity chatLog) {
        String role = chatLog.getChatRole();
        String content = chatLog.getContent();
        
        // A row whose content is null or only whitespace, such as "  ", yields null and is skipped
        // by get.
        if (content == null || content.trim().isEmpty()) {
            return null;
        }
        
        // A null role is mapped to the empty string so the switch does not throw on it, and it
        // then falls to the default branch.
        switch (role == null ? "" : role) {
            case "user":
                return new UserMessage(content);
            case "assistant":
                return new AssistantMessage(content);
            case "system":
                return new SystemMessage(content);
            default:
                // 默认作为用户消息处理
                return new UserMessage(content);
        }
    }

}
