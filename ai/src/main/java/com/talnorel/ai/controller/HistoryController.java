/*
 * Serves the current user's chat sessions through IHistoryService: reading one by id, paging the
 * user's list by chat type, creating, editing and deleting. mayAccess gates every id-based call.
 * Writes stamp the session with the user id from SecurityUtils rather than taking it from the
 * request body.
 */
package com.talnorel.ai.controller;

import com.talnorel.ai.entity.ChatEntity;
import com.talnorel.ai.service.IHistoryService;
import com.talnorel.common.core.web.controller.BaseController;
import com.talnorel.common.core.web.domain.AjaxResult;
import com.talnorel.common.core.web.page.PageDomain;
import com.talnorel.common.core.web.page.TableDataInfo;
import com.talnorel.common.security.utils.SecurityUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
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
 * 聊天记录控制器
 * 负责处理与聊天历史记录相关的HTTP请求
 */
@RestController
@RequestMapping("/history")
public class HistoryController extends BaseController {

    @Autowired
    private IHistoryService historyService;



    /**
     * 根据主键获取聊天记录详细信息
     */
    @GetMapping("/info/{id}")
    public AjaxResult getInfo(@PathVariable("id") String id) {
        // Denied and missing sessions both answer success with null data.
        return AjaxResult.success(mayAccess(id) ? historyService.selectById(id) : null);
    }

    /**
     * 分页查询当前用户的聊天记录列表
     * @param chatType 聊天类型
     * @return 分页数据
     */
    @GetMapping("/user")
    public TableDataInfo user(@RequestParam(value = "chatType", defaultValue = "chat") String chatType) {
        // Paging values come from the current request through the base controller; only the
        // logged-in user's sessions are queried, and chatType defaults to "chat".
        PageDomain pageDomain = getPageInfo();
        String userId = SecurityUtils.getUserId();
        Page<ChatEntity> list = historyService.selectByUserId(userId, chatType, pageDomain);
        return getDataTable(list);
    }

    /**
     * 新增聊天记录
     */
    @PostMapping
    public AjaxResult add(@RequestBody ChatEntity chatEntity) {
        // The owner is overwritten with the current user, so a userId sent in the body is ignored.
        chatEntity.setUserId(SecurityUtils.getUserId());
        ChatEntity result = historyService.insert(chatEntity);
        return AjaxResult.success(result);
    }

    /**
     * 修改聊天记录
     */
    @PutMapping
    public AjaxResult edit(@RequestBody ChatEntity chatEntity) {
        if (!mayAccess(chatEntity.getId())) {
            return AjaxResult.error("无权访问该会话");
        }
        // Set after the access check, so an edit always leaves the session owned by the current
        // user.
        chatEntity.setUserId(SecurityUtils.getUserId());
        ChatEntity result = historyService.update(chatEntity);
        return AjaxResult.success(result);
    }

    /**
     * 删除聊天记录
     */
    @DeleteMapping("/{id}")
    public AjaxResult remove(@PathVariable("id") String id) {
        int result = mayAccess(id) ? historyService.deleteById(id) : 0;
        return result > 0 ? AjaxResult.success() : AjaxResult.error("删除失败");
    }

    /**
     * 批量删除聊天记录
     */
    @DeleteMapping("/batch")
    public AjaxResult removeBatch(@RequestBody List<String> ids) {
        // Any one id failing mayAccess cancels the whole batch, returning failure with nothing
        // deleted.
        int result = ids.stream().allMatch(this::mayAccess) ? historyService.deleteByIds(ids) : 0;
        return result > 0 ? AjaxResult.success("删除成功") : AjaxResult.error("删除失败");
    }

    /**
     * Whether the session is absent, or the current user's: another user's session is not touched.
     */
    private boolean mayAccess(String id) {
        // Ownership is asked first; selectById runs only when the user is not the owner, so a null
        // there means the id matches no session and access is allowed.
        return id == null || historyService.isOwner(id, SecurityUtils.getUserId())
                || historyService.selectById(id) == null;
    }
}
