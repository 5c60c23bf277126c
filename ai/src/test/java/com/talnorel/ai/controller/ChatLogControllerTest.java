/*
 * Checks ChatLogController through its bean. It covers adding, reading, editing and deleting
 * records, reading a chat's log newest first before a given time, and clearing a chat. It also
 * checks that every read or change of another user's chat is refused. Each test first makes a
 * session for a fresh user id, which leaves that user's request in scope.
 */
package com.talnorel.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnorel.ai.AiServiceTestBase;
import com.talnorel.ai.entity.ChatLogEntity;
import com.talnorel.common.core.web.domain.AjaxResult;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ChatLogControllerTest extends AiServiceTestBase {

    @Autowired
    private ChatLogController chatLogController;

    /**
     * A null createTime is filled in by the controller, as the first test checks.
     */
    private ChatLogEntity add(String chatId, String role, String content, String createTime) {
        ChatLogEntity entity = new ChatLogEntity();
        entity.setChatId(chatId);
        entity.setChatRole(role);
        entity.setContent(content);
        entity.setCreateTime(createTime);
        return (ChatLogEntity) chatLogController.add(entity).getData();
    }

    private List<String> contents(String chatId, String beforeTime, int limit) {
        // With a null beforeTime there is no upper time bound, and limit caps the number of rows
        // returned.
        return chatLogController.getByChatId(chatId, beforeTime, limit).getRows().stream()
                .map(row -> ((ChatLogEntity) row).getContent()).toList();
    }

    @Test
    void recordsAreAddedReadEditedAndDeleted() {
        String chatId = session(UUID.randomUUID().toString());
        ChatLogEntity first = add(chatId, "user", "hello", null);
        ChatLogEntity second = add(chatId, "assistant", "hi", null);
        ChatLogEntity third = add(chatId, "user", "bye", null);
        // A generated createTime has millisecond precision, in the form year-month-day
        // hours:minutes:seconds.millis.
        assertThat(first.getCreateTime()).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}");
        assertEquals("hello", ((ChatLogEntity) chatLogController.getInfo(first.getId()).getData()).getContent());

        ChatLogEntity edit = new ChatLogEntity();
        edit.setId(first.getId());
        edit.setContent("hello again");
        // Fields left null in the edit keep their stored values, so role, chat id and createTime
        // survive an edit of the content only.
        ChatLogEntity edited = (ChatLogEntity) chatLogController.edit(edit).getData();
        assertEquals("hello again", edited.getContent());
        assertEquals("user", edited.getChatRole());
        assertEquals(chatId, edited.getChatId());
        assertEquals(first.getCreateTime(), edited.getCreateTime());

        assertEquals(AjaxResult.SUCCESS, chatLogController.remove(first.getId()).getCode());
        // A deleted record reads back as null data rather than as an error.
        assertNull(chatLogController.getInfo(first.getId()).getData());
        assertEquals("删除成功", chatLogController.removeBatch(List.of(second.getId(), third.getId())).getMsg());
        assertThat(contents(chatId, null, 20)).isEmpty();
    }

    @Test
    void editNeedsAnExistingId() {
        // A missing id throws instead of returning an error result.
        assertEquals("ID不能为空", assertThrows(RuntimeException.class,
                () -> chatLogController.edit(new ChatLogEntity())).getMessage());
        ChatLogEntity unknown = new ChatLogEntity();
        unknown.setId("000000000000000000000000");
        assertThat(assertThrows(RuntimeException.class, () -> chatLogController.edit(unknown)).getMessage())
                .startsWith("记录不存在");
    }

    @Test
    void aChatsLogComesNewestFirstBeforeTheGivenTime() {
        String userId = UUID.randomUUID().toString();
        String otherChatId = session(userId);
        String chatId = session(userId);
        add(chatId, "user", "one", "2026-01-05 09:05:00.000");
        add(chatId, "assistant", "two", "2026-01-05 10:00:00.000");
        add(chatId, "user", "three", "2026-01-05 10:30:00.000");
        add(chatId, "assistant", "four", "2026-01-06 08:00:00.000");
        // The other chat's record falls between this chat's timestamps, and it must never appear
        // in this chat's results.
        add(otherChatId, "user", "other chat", "2026-01-05 10:10:00.000");

        // With no time bound and limit 2, the newest two records come back, newest first.
        assertEquals(List.of("four", "three"), contents(chatId, null, 2));
        // beforeTime is exclusive: the third record's time returns only the two earlier records.
        assertEquals(List.of("two", "one"), contents(chatId, "2026-01-05 10:30:00.000", 20));
        // The second record's time leaves only the first record.
        assertEquals(List.of("one"), contents(chatId, "2026-01-05 10:00:00.000", 20));
    }

    @Test
    void clearingAChatRemovesOnlyItsLog() {
        String userId = UUID.randomUUID().toString();
        String otherChatId = session(userId);
        String chatId = session(userId);
        add(chatId, "user", "a", null);
        add(chatId, "assistant", "b", null);
        add(otherChatId, "user", "kept", null);

        // The success message reports how many records were removed, here the chat's 2.
        assertEquals("删除成功，共删除2条记录", chatLogController.removeByChatId(chatId).getMsg());
        assertThat(contents(chatId, null, 20)).isEmpty();
        assertEquals(List.of("kept"), contents(otherChatId, null, 20));
        // Clearing a chat that has no records left reports failure.
        assertEquals("删除失败", chatLogController.removeByChatId(chatId).getMsg());
    }

    @Test
    void anotherUsersLogIsNeitherShownNorChanged() {
        String userId = UUID.randomUUID().toString();
        String chatId = session(userId);
        // The next session call switches the request in scope to another user, and the rest of the
        // test runs as that user.
        ChatLogEntity mine = add(chatId, "user", "private", null);

        String othersChatId = session(UUID.randomUUID().toString());
        ChatLogEntity theirs = add(othersChatId, "user", "theirs", null);
        // Reads of another user's records come back empty rather than refused.
        assertNull(chatLogController.getInfo(mine.getId()).getData());
        assertThat(contents(chatId, null, 20)).isEmpty();
        ChatLogEntity injected = new ChatLogEntity();
        injected.setChatId(chatId);
        injected.setContent("injected");
        // add and edit return this refusal as an error result, whereas ChatController.send throws
        // it.
        assertEquals("无权访问该会话", chatLogController.add(injected).getMsg());
        injected.setId(theirs.getId());
        // Moving one's own record into another user's chat is refused.
        assertEquals("无权访问该会话", chatLogController.edit(injected).getMsg());
        injected.setId(mine.getId());
        injected.setChatId(null);
        // With a null chat id, editing another user's record is still refused.
        assertEquals("无权访问该会话", chatLogController.edit(injected).getMsg());
        assertEquals("删除失败", chatLogController.remove(mine.getId()).getMsg());
        // A batch that holds even one record of another user reports failure.
        assertEquals("删除失败", chatLogController.removeBatch(List.of(theirs.getId(), mine.getId())).getMsg());
        assertEquals("删除失败", chatLogController.removeByChatId(chatId).getMsg());

        request(userId);
        // Back as the owner, the record is still there and unchanged by the refused calls.
        assertEquals(List.of("private"), contents(chatId, null, 20));
    }
}
