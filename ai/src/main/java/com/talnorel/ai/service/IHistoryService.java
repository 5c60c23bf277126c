/*
 * Contract for chat session records: lookup, insert, partial update, deletion by id or ids, an
 * ownership check, and per-user listing filtered by chat type, either as a whole list or paged.
 */
package com.talnorel.ai.service;

import com.talnorel.ai.entity.ChatEntity;
import com.talnorel.common.core.web.page.PageDomain;

import java.util.List;

import org.springframework.data.domain.Page;

public interface IHistoryService {
    public ChatEntity selectById(String id);

    public ChatEntity insert(ChatEntity chatEntity);

    public ChatEntity update(ChatEntity chatEntity);

    public int deleteByIds(List<String> ids);

    public int deleteById(String id);

    /**
     * Whether the session exists, is not deleted, and belongs to the user.
     */
    public boolean isOwner(String id, String userId);

    public List<ChatEntity> selectByUserId(String userId, String chatType);

    public Page<ChatEntity> selectByUserId(String userId, String chatType, PageDomain pageDomain);
}
