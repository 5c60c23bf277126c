/*
 * Manages chat session records in a JPA store, with each operation a direct ChatRepository call.
 * Inserts default delFlag to "0". Updates load the stored row and pass it with the argument to
 * copyBeanNonNull before saving the stored row. Deletions report counts taken from their inputs
 * rather than from the store. Listing by user and chat type uses query by example, and ownership
 * is decided by reading the session and comparing its userId.
 */
package com.talnorel.ai.service.impl;

import com.talnorel.ai.entity.ChatEntity;
import com.talnorel.ai.repository.ChatRepository;
import com.talnorel.ai.service.IHistoryService;
import com.talnorel.common.core.utils.bean.BeanUtils;
import com.talnorel.common.core.web.page.PageDomain;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class HistoryServiceImpl implements IHistoryService {
    @Autowired
    private ChatRepository chatRepository;

    @Override
    public ChatEntity selectById(String id) {
        return chatRepository.findById(id).orElse(null);
    }

    @Override
    public ChatEntity insert(ChatEntity chatEntity) {
        // Only a null delFlag is defaulted to "0"; a value the caller sets is kept.
        if(chatEntity.getDelFlag() == null) {
            chatEntity.setDelFlag("0");
        }
        return chatRepository.save(chatEntity);
    }

    @Override
    public ChatEntity update(ChatEntity chatEntity) {
        // 验证ID是否存在
        if (chatEntity.getId() == null) {
            throw new RuntimeException("ID不能为空");
        }
        
        // 先检查记录是否存在
        ChatEntity existingEntity = chatRepository.findById(chatEntity.getId()).orElse(null);
        if (existingEntity == null) {
            throw new RuntimeException("记录不存在，ID: " + chatEntity.getId());
        }
        
        // 使用BeanUtils的copyBeanNonNull方法，只更新非null属性
        BeanUtils.copyBeanNonNull(existingEntity, chatEntity);
        
        // 保存更新后的实体
        return chatRepository.save(existingEntity);
    }

    @Override
    public int deleteByIds(List<String> ids) {
        // The count is ids.size() on success, even for ids absent from the table; any exception
        // yields 0.
        try {
            chatRepository.deleteAllById(ids);
            return ids.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int deleteById(String id) {
        try {
            chatRepository.deleteById(id);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    @Override
    public boolean isOwner(String id, String userId) {
        // A null id, a null userId or a missing row gives false without error; only an exact
        // userId match on an existing row gives true.
        ChatEntity chat = id == null ? null : selectById(id);
        return chat != null && userId != null && userId.equals(chat.getUserId());
    }
    
    @Override
    public List<ChatEntity> selectByUserId(String userId, String chatType) {
        // 创建查询条件对象
        ChatEntity selectEntity = new ChatEntity();
        // Query by example uses the values set here; under the default matcher a null chatType is
        // left out of the criteria, so every type for the user is listed.
        selectEntity.setUserId(userId);
        selectEntity.setChatType(chatType);
        return chatRepository.findAll(Example.of(selectEntity));
    }
    
    @Override
    public Page<ChatEntity> selectByUserId(String userId, String chatType, PageDomain pageDomain) {
        ChatEntity selectEntity = new ChatEntity();
        selectEntity.setUserId(userId);
        selectEntity.setChatType(chatType);
        
        // 创建分页对象，按createTime倒序排列
        Pageable pageable = PageRequest.of(pageDomain.getPageNum() - 1, pageDomain.getPageSize(), 
                                         Sort.by(Sort.Direction.DESC, "createTime"));
        
        // pageNum is 1-based, so page 2 with size 10 maps to PageRequest page 1, which is rows 11
        // to 20, newest first by createTime.
        return chatRepository.findAll(Example.of(selectEntity), pageable);
    }
}
