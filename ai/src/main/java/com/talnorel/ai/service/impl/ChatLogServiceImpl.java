/*
 * Stores chat log messages in MongoDB, using the Spring Data repository for plain reads, saves and
 * deletes, and MongoTemplate for partial updates and time-bounded queries. createTime is kept as a
 * string in the form yyyy-MM-dd HH:mm:ss.SSS and is set on insert when absent. Every sort and the
 * beforeTime filter compare that string, so lexical order matches time order only while every
 * stored value uses that fixed-width, zero-padded format.
 */
package com.talnorel.ai.service.impl;

import com.talnorel.ai.entity.ChatLogEntity;
import com.talnorel.ai.repository.ChatLogRepository;
import com.talnorel.ai.service.IChatLogService;
import com.talnorel.common.core.web.page.PageDomain;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class ChatLogServiceImpl implements IChatLogService {
    @Autowired
    private ChatLogRepository chatLogRepository;
    
    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public ChatLogEntity selectById(String id) {
        return chatLogRepository.findById(id).orElse(null);
    }

    @Override
    public ChatLogEntity insert(ChatLogEntity chatLogEntity) {
        // Only a null createTime is filled in; a value the caller supplies is kept as is, whatever
        // its format.
        if(Objects.isNull(chatLogEntity.getCreateTime())){
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
            // Millisecond precision lets two logs written within the same second still sort apart,
            // unless they share the same millisecond.
            chatLogEntity.setCreateTime(LocalDateTime.now().format(formatter));
        }

        return chatLogRepository.save(chatLogEntity);
    }

    @Override
    public ChatLogEntity update(ChatLogEntity chatLogEntity) {
        // 验证ID是否存在
        if (chatLogEntity.getId() == null) {
            // Both checks run before any write, so an unknown or missing id raises an exception
            // instead of letting updateFirst match nothing.
            throw new RuntimeException("ID不能为空");
        }
        
        // 先检查记录是否存在
        if (!chatLogRepository.existsById(chatLogEntity.getId())) {
            throw new RuntimeException("记录不存在，ID: " + chatLogEntity.getId());
        }
        
        // 使用 MongoDB 的原子操作更新
        Query query = new Query(Criteria.where("id").is(chatLogEntity.getId()));
        // A $set is added only for non-null fields, so nulls in the argument leave stored values
        // untouched and no field can be cleared through this method. The document is then read
        // back by id, so the result carries every stored field and not just the ones passed in.
        Update update = new Update();
        
        // 只更新非null字段
        if (chatLogEntity.getChatId() != null) {
            update.set("chatId", chatLogEntity.getChatId());
        }
        if (chatLogEntity.getChatRole() != null) {
            update.set("chatRole", chatLogEntity.getChatRole());
        }
        if (chatLogEntity.getContent() != null) {
            update.set("content", chatLogEntity.getContent());
        }
        if (chatLogEntity.getCreateTime() != null) {
            update.set("createTime", chatLogEntity.getCreateTime());
        }
        
        // 执行更新
        mongoTemplate.updateFirst(query, update, ChatLogEntity.class);
        
        // 返回更新后的实体
        return chatLogRepository.findById(chatLogEntity.getId()).orElse(null);
    }

    @Override
    public int deleteByIds(List<String> ids) {
        // ids.size() is reported whenever no exception is thrown, even for ids that matched
        // nothing or appear twice; any exception is swallowed and reported as 0.
        try {
            chatLogRepository.deleteAllById(ids);
            return ids.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int deleteById(String id) {
        try {
            // Returns 1 unless the call throws; any exception maps to 0.
            chatLogRepository.deleteById(id);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    @Override
    public Page<ChatLogEntity> selectByChatId(String chatId, PageDomain pageDomain) {
        ChatLogEntity selectEntity = new ChatLogEntity();
        selectEntity.setChatId(chatId);
        
        // 创建分页对象，按createTime倒序排列
        Pageable pageable = PageRequest.of(pageDomain.getPageNum() - 1, pageDomain.getPageSize(), 
                                         Sort.by(Sort.Direction.DESC, "createTime"));
        
        // pageNum is 1-based and PageRequest is 0-based, so pageNum 1 with pageSize 20 fetches the
        // newest 20 logs of the chat. A pageNum below 1 makes PageRequest.of throw.
        return chatLogRepository.findAll(Example.of(selectEntity), pageable);
    }
    
    @Override
    public long deleteByChatId(String chatId) {
        ChatLogEntity selectEntity = new ChatLogEntity();
        selectEntity.setChatId(chatId);
        
        // Every matching document is loaded first, so the returned count is the number actually
        // found; the whole set is held in memory before deletion.
        List<ChatLogEntity> deleteList = chatLogRepository.findAll(Example.of(selectEntity));
        chatLogRepository.deleteAll(deleteList);
        
        return deleteList.size();
    }

    @Override
    public List<ChatLogEntity> selectByChatIdOrderByTime(String chatId) {
        // Ascending order, unlike the paged and limited queries, which return newest first.
        return chatLogRepository.findByChatIdOrderByCreateTimeAsc(chatId);
    }

    @Override
    public List<ChatLogEntity> selectByChatId(String chatId, String beforeTime, int limit) {
        Query query = new Query();
        query.addCriteria(Criteria.where("chatId").is(chatId));
        
        // 如果指定了时间条件，添加时间过滤
        if (beforeTime != null && !beforeTime.isEmpty()) {
            // Strict less-than on the string createTime, so a log stamped exactly at beforeTime is
            // excluded; a null or empty beforeTime starts from the newest log.
            query.addCriteria(Criteria.where("createTime").lt(beforeTime));
        }
        
        // 按创建时间倒序排列，限制条数
        query.with(Sort.by(Sort.Direction.DESC, "createTime"));
        // In MongoDB a limit of 0 means no limit, so limit 0 returns every matching log.
        query.limit(limit);
        
        // The result is newest first; a caller showing messages in time order must reverse it.
        return mongoTemplate.find(query, ChatLogEntity.class);
    }
}
