package com.talnorel.ai.controller;

import com.talnorel.ai.entity.ChatLogEntity;
import com.talnorel.ai.service.IChatLogService;
import com.talnorel.common.core.web.controller.BaseController;
import com.talnorel.common.core.web.domain.AjaxResult;
import com.talnorel.common.core.web.page.TableDataInfo;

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


    /**
     * 根据主键获取聊天记录详细信息
     */
    @GetMapping("/info/{id}")
    public AjaxResult getInfo(@PathVariable("id") String id) {
        return AjaxResult.success(chatLogService.selectById(id));
    }

    /**
     * 新增聊天记录
     */
    @PostMapping
    public AjaxResult add(@RequestBody ChatLogEntity chatLogEntity) {
        ChatLogEntity result = chatLogService.insert(chatLogEntity);
        return AjaxResult.success(result);
    }

    /**
     * 修改聊天记录
     */
    @PutMapping
    public AjaxResult edit(@RequestBody ChatLogEntity chatLogEntity) {
        ChatLogEntity result = chatLogService.update(chatLogEntity);
        return AjaxResult.success(result);
    }

    /**
     * 删除聊天记录
     */
    @DeleteMapping("/{id}")
    public AjaxResult remove(@PathVariable("id") String id) {
        int result = chatLogService.deleteById(id);
        return result > 0 ? AjaxResult.success() : AjaxResult.error("删除失败");
    }

    /**
     * 批量删除聊天记录
     */
    @DeleteMapping("/batch")
    public AjaxResult removeBatch(@RequestBody List<String> ids) {
        int result = chatLogService.deleteByIds(ids);
        return result > 0 ? AjaxResult.success("删除成功") : AjaxResult.error("删除失败");
    }

    /**
     * 根据对话记录ID查询聊天记录列表
     */
    @GetMapping("/chat/{chatId}")
    public TableDataInfo getByChatId(@PathVariable("chatId") String chatId,
                                   @RequestParam(value = "beforeTime", required = false) String beforeTime,
                                   @RequestParam(value = "limit", defaultValue = "20") Integer limit) {
        List<ChatLogEntity> list = chatLogService.selectByChatId(chatId, beforeTime, limit);
        return getDataTable(list);
    }

    /**
     * 根据对话记录ID删除聊天记录
     */
    @DeleteMapping("/chat/{chatId}")
    public AjaxResult removeByChatId(@PathVariable("chatId") String chatId) {
        long result = chatLogService.deleteByChatId(chatId);
        return result > 0 ? AjaxResult.success("删除成功，共删除" + result + "条记录") : AjaxResult.error("删除失败");
    }
}
