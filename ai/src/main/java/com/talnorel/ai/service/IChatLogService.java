package com.talnorel.ai.service;

import com.talnorel.ai.entity.ChatLogEntity;
import com.talnorel.common.core.web.page.PageDomain;

import java.util.List;

import org.springframework.data.domain.Page;

/**
 * Chat log service. The delete methods report how many ids were requested, not how many documents
 * were actually removed, and return 0 on any failure.
 */
public interface IChatLogService {
    public ChatLogEntity selectById(String id);

    /**
     * A null createTime is filled with the current time before saving.
     */
    public ChatLogEntity insert(ChatLogEntity chatLogEntity);

    public ChatLogEntity update(ChatLogEntity chatLogEntity);

    public int deleteByIds(List<String> ids);

    public int deleteById(String id);

    /**
     * 根据对话ID分页查询聊天记录，按创建时间倒序排列
     * 
     * @param chatId 对话ID
     * @param pageDomain 分页参数
     * @return 聊天记录分页列表
     */
    public Page<ChatLogEntity> selectByChatId(String chatId, PageDomain pageDomain);

    /**
     * 根据对话ID删除所有聊天记录
     * 
     * @param chatId 对话ID
     * @return 删除的记录数
     */
    public long deleteByChatId(String chatId);

    /**
     * 根据对话ID获取对话日志列表，按创建时间升序排列
     * 
     * @param chatId 对话ID
     * @return 对话日志列表
     */
    public List<ChatLogEntity> selectByChatIdOrderByTime(String chatId);

    /**
     * 根据对话ID查询聊天记录，支持按时间过滤
     * 
     * @param chatId 对话ID
     * @param beforeTime 查询此时间之前的记录（null表示从最新开始）
     * @param limit 限制条数
     * @return 聊天记录列表（按创建时间倒序）
     */
    public List<ChatLogEntity> selectByChatId(String chatId, String beforeTime, int limit);
}
