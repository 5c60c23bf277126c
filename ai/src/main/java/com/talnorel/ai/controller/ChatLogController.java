/*
 * Exposes CRUD endpoints for single chat log rows, guarded so the current user reaches only rows
 * in sessions they own. ownsChat asks IHistoryService whether a chatId belongs to the user given
 * by SecurityUtils. mayAccessLog loads a row by id and applies ownsChat to its chatId, letting
 * through ids that match no row. Each endpoint runs one of these checks before touching
 * IChatLogService. When the check fails, the endpoint falls back to null, an empty list, zero or
 * an error.
 */
package com.talnorel.ai.controller;

import com.talnorel.ai.entity.ChatLogEntity;
import com.talnorel.ai.service.IChatLogService;
import com.talnorel.ai.service.IHistoryService;
import com.talnorel.common.core.web.controller.BaseController;
import com.talnorel.common.core.web.domain.AjaxResult;
import com.talnorel.common.core.web.page.TableDataInfo;
import com.talnorel.common.security.utils.SecurityUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 聊天记录Controller层
 * 提供聊天记录CRUD操作的RESTful API接口
 */
@RestController
@RequestMapping("/chatlog")
public class ChatLogController extends BaseController {

    @Autowired
    private IChatLogService chatLogService;

    @Autowired
    private IHistoryService historyService;


    /**
     * 根据主键获取聊天记录详细信息
     */
    @GetMapping("/info/{id}")
    public AjaxResult getInfo(@PathVariable("id") String id) {
        // A denied id and an unknown id both answer success with null data, so the caller cannot
        // tell them apart.
        return AjaxResult.success(mayAccessLog(id) ? chatLogService.selectById(id) : null);
    }

    /**
     * 新增聊天记录
     */
    @PostMapping
    public AjaxResult add(@RequestBody ChatLogEntity chatLogEntity) {
        if (!ownsChat(chatLogEntity.getChatId())) {
            return AjaxResult.error("无权访问该会话");
        }
        ChatLogEntity result = chatLogService.insert(chatLogEntity);
        return AjaxResult.success(result);
    }

    /**
     * 修改聊天记录
     */
    @PutMapping
    public AjaxResult edit(@RequestBody ChatLogEntity chatLogEntity) {
        // Both the stored row and any new chatId must belong to the user, so a row cannot be moved
        // into another user's session; a null chatId skips the second check.
        if (!mayAccessLog(chatLogEntity.getId())
                || chatLogEntity.getChatId() != null && !ownsChat(chatLogEntity.getChatId())) {
            return AjaxResult.error("无权访问该会话");
        }
        ChatLogEntity result = chatLogService.update(chatLogEntity);
        return AjaxResult.success(result);
    }

    /**
     * 删除聊天记录
     */
    @DeleteMapping("/{id}")
    public AjaxResult remove(@PathVariable("id") String id) {
        // A denied id counts as zero deleted rows and reports the same failure as a missing one.
        int result = mayAccessLog(id) ? chatLogService.deleteById(id) : 0;
        return result > 0 ? AjaxResult.success() : AjaxResult.error("删除失败");
    }

    /**
     * 批量删除聊天记录
     */
    @DeleteMapping("/batch")
    public AjaxResult removeBatch(@RequestBody List<String> ids) {
        // One foreign id blocks the whole batch: with three ids where the third lies in another
        // user's session, nothing is deleted and failure is returned.
        int result = ids.stream().allMatch(this::mayAccessLog) ? chatLogService.deleteByIds(ids) : 0;
        return result > 0 ? AjaxResult.success("删除成功") : AjaxResult.error("删除失败");
    }

    /**
     * 根据对话记录ID查询聊天记录列表
     */
    @GetMapping("/chat/{chatId}")
    public TableDataInfo getByChatId(@PathVariable("chatId") String chatId,
                                   @RequestParam(value = "beforeTime", required = false) String beforeTime,
                                   @RequestParam(value = "limit", defaultValue = "20") Integer limit) {
        // An unowned chat yields an empty page rather than an error; beforeTime and limit, 20 by
        // default, go to the service unchanged.
        List<ChatLogEntity> list =
                ownsChat(chatId) ? chatLogService.selectByChatId(chatId, beforeTime, limit) : List.of();
        return getDataTable(list);
    }

    /**
     * 根据对话记录ID删除聊天记录
     */
    @DeleteMapping("/chat/{chatId}")
    public AjaxResult removeByChatId(@PathVariable("chatId") String chatId) {
        // The success message carries the deleted count; zero, whether denied or an empty session,
        // is reported as failure.
        long result = ownsChat(chatId) ? chatLogService.deleteByChatId(chatId) : 0;
        return result > 0 ? AjaxResult.success("删除成功，共删除" + result + "条记录") : AjaxResult.error("删除失败");
    }

    /**
     * Whether the chat is a session of the current user.
     */
    private boolean ownsChat(String chatId) {
        return historyService.isOwner(chatId, SecurityUtils.getUserId());
    }

    /**
     * Whether the record is absent, or in a session of the current user.
     */
    private boolean mayAccessLog(String id) {
        // A null id skips the lookup and counts as accessible, as does an id with no stored row;
        // only an existing row in another user's session is refused.
        ChatLogEntity chatLog = id == null ? null : chatLogService.selectById(id);
        return chatLog == null || ownsChat(chatLog.getChatId());
    }
}
