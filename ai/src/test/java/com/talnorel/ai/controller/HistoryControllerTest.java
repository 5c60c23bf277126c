/*
 * Checks HistoryController through its bean. It covers listing a user's sessions of one type in
 * pages, newest first, and adding, reading, editing and soft-deleting sessions. It also checks
 * that another user's session is refused. Paging travels as request parameters, and JdbcTemplate
 * reads the table directly to see soft-deleted rows.
 */
package com.talnorel.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnorel.ai.AiServiceTestBase;
import com.talnorel.ai.entity.ChatEntity;
import com.talnorel.common.core.web.page.TableDataInfo;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class HistoryControllerTest extends AiServiceTestBase {

    @Autowired
    private HistoryController historyController;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private ChatEntity add(String userId, String title, String chatType) {
        // The session goes to the user whose request is in scope, and that request stays in scope
        // for the caller.
        request(userId);
        ChatEntity chat = new ChatEntity();
        chat.setTitle(title);
        chat.setChatType(chatType);
        return (ChatEntity) historyController.add(chat).getData();
    }

    private List<String> titles(TableDataInfo table) {
        return table.getRows().stream().map(row -> ((ChatEntity) row).getTitle()).toList();
    }

    private TableDataInfo page(String userId, String chatType, String pageNum, String pageSize) {
        // pageNum and pageSize go in as text, as they would arrive from a query string.
        request(userId, "pageNum", pageNum, "pageSize", pageSize);
        return historyController.user(chatType);
    }

    @Test
    void theUsersSessionsArePagedNewestFirst() {
        String userId = UUID.randomUUID().toString();
        add(userId, "first", "chat");
        add(userId, "second", "chat");
        add(userId, "third", "chat");
        add(userId, "scan", "ocr");

        TableDataInfo firstPage = page(userId, "chat", "1", "2");
        // Total counts all three chat sessions although the page holds two, and the ocr session is
        // listed only under its own type.
        assertEquals(3, firstPage.getTotal());
        assertEquals(List.of("third", "second"), titles(firstPage));
        // Page 2 of size 2 holds the one remaining, oldest session.
        assertEquals(List.of("first"), titles(page(userId, "chat", "2", "2")));
        assertEquals(List.of("scan"), titles(page(userId, "ocr", "1", "10")));
    }

    @Test
    void sessionsAreAddedReadEditedAndSoftDeleted() {
        String userId = UUID.randomUUID().toString();
        ChatEntity chat = add(userId, "draft", "chat");
        ChatEntity other = add(userId, "other", "chat");
        ChatEntity third = add(userId, "third", "chat");
        assertEquals(userId, chat.getUserId());
        // New sessions start with delFlag 0, and the user id comes from the request in scope, not
        // from the body.
        assertEquals("0", chat.getDelFlag());
        assertNotNull(chat.getCreateTime());

        ChatEntity edit = new ChatEntity();
        edit.setId(chat.getId());
        edit.setTitle("final");
        // Only the title is set, yet the read-back keeps the user id and type, so null fields in
        // the edit leave stored values alone.
        historyController.edit(edit);
        ChatEntity read = (ChatEntity) historyController.getInfo(chat.getId()).getData();
        assertEquals("final", read.getTitle());
        assertEquals(userId, read.getUserId());
        assertEquals("chat", read.getChatType());

        assertEquals(200, historyController.remove(chat.getId()).getCode());
        assertNull(historyController.getInfo(chat.getId()).getData());
        // Removal only marks the row with delFlag 2; the row stays in ai_chat but is hidden from
        // getInfo and from listings.
        assertEquals("2", jdbcTemplate.queryForObject("SELECT del_flag FROM ai_chat WHERE id = ?", String.class, chat.getId()));
        assertEquals("删除成功", historyController.removeBatch(List.of(other.getId(), third.getId())).getMsg());
        assertEquals(0, page(userId, "chat", "1", "10").getTotal());
        // All three removed sessions remain as rows marked 2.
        assertEquals(3, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ai_chat WHERE user_id = ? AND del_flag = '2'",
                Integer.class, userId));
    }

    @Test
    void editNeedsAnExistingSession() {
        request(UUID.randomUUID().toString());
        // An edit without an id throws rather than returning an error result.
        assertEquals("ID不能为空", assertThrows(RuntimeException.class,
                () -> historyController.edit(new ChatEntity())).getMessage());
        ChatEntity unknown = new ChatEntity();
        unknown.setId("no-such-session");
        assertThat(assertThrows(RuntimeException.class, () -> historyController.edit(unknown)).getMessage())
                .isEqualTo("记录不存在，ID: no-such-session");
    }

    @Test
    void anotherUsersSessionsAreNotListed() {
        String userId = UUID.randomUUID().toString();
        add(userId, "mine", "chat");
        add(UUID.randomUUID().toString(), "theirs", "chat");

        assertEquals(List.of("mine"), titles(page(userId, "chat", "1", "10")));
    }

    @Test
    void anotherUsersSessionIsNeitherShownNorChanged() {
        String userId = UUID.randomUUID().toString();
        ChatEntity chat = add(userId, "mine", "chat");

        String otherUserId = UUID.randomUUID().toString();
        request(otherUserId);
        // Another user's session reads as null data, as if it did not exist.
        assertNull(historyController.getInfo(chat.getId()).getData());
        ChatEntity edit = new ChatEntity();
        edit.setId(chat.getId());
        edit.setTitle("taken");
        edit.setUserId(otherUserId);
        // The edit is refused even though the body's userId is set to the caller.
        assertEquals("无权访问该会话", historyController.edit(edit).getMsg());
        assertEquals("删除失败", historyController.remove(chat.getId()).getMsg());
        assertEquals("删除失败", historyController.removeBatch(List.of(chat.getId())).getMsg());

        request(userId);
        // The owner sends the very same edit, including the other user's userId.
        historyController.edit(edit);
        ChatEntity read = (ChatEntity) historyController.getInfo(chat.getId()).getData();
        assertEquals("taken", read.getTitle());
        // The title changes but the owner stays, so a userId in the edit body does not move a
        // session to another user.
        assertEquals(userId, read.getUserId());
    }
}
