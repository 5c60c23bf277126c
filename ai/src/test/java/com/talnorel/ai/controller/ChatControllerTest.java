/*
 * Drives ChatController.send with a user's session in scope. It checks what reached the model,
 * whose answer reports how many messages it got, the last user text and any attachments, and what
 * was stored in the chat log.
 */
package com.talnorel.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnorel.ai.AiServiceTestBase;
import com.talnorel.ai.entity.ChatLogEntity;
import com.talnorel.ai.repository.ChatLogRepository;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

class ChatControllerTest extends AiServiceTestBase {

    @Autowired
    private ChatController chatController;

    @Autowired
    private ChatLogRepository chatLogRepository;

    private String send(String message, String chatId, List<MultipartFile> images) {
        // send returns a stream of text pieces; block waits for the whole answer and join puts it
        // back together.
        return String.join("", chatController.send(message, chatId, images).collectList().block());
    }

    @Test
    void eachTurnIsRememberedAndSentAgainAsContext() {
        String chatId = session(UUID.randomUUID().toString());
        // The message count grows by two per turn, because each earlier user and assistant record
        // is sent again: 2, then 4, then 6.
        assertEquals("Received 2 messages. Last user text: hello", send("hello", chatId, null));
        send("how are you", chatId, null);
        assertEquals("Received 6 messages. Last user text: tell me more", send("tell me more", chatId, null));

        List<ChatLogEntity> log = chatLogRepository.findByChatIdOrderByCreateTimeAsc(chatId);
        assertEquals(List.of("user", "assistant", "user", "assistant", "user", "assistant"),
                log.stream().map(ChatLogEntity::getChatRole).toList());
        assertEquals("how are you", log.get(2).getContent());
        // The stored assistant reply of the second turn shows the 4 messages it was answered from.
        assertEquals("Received 4 messages. Last user text: how are you", log.get(3).getContent());
    }

    @Test
    void imagesReachTheModelWithTheText() {
        List<MultipartFile> images = List.of(
                new MockMultipartFile("images", "a.png", "image/png", new byte[68]),
                new MockMultipartFile("images", "b.jpg", "image/jpeg", new byte[1200]));
        // Each image reaches the model after the text, with its content type and byte count of 68
        // and 1200.
        assertThat(send("what is in these?", session(UUID.randomUUID().toString()), images))
                .isEqualTo("Received 2 messages. Last user text: what is in these? "
                        + "Attachments: image/png (68 bytes), image/jpeg (1200 bytes)");
    }

    @Test
    void anotherUsersConversationIsNeitherReadNorExtended() {
        String chatId = session(UUID.randomUUID().toString());
        send("my secret", chatId, null);

        request(UUID.randomUUID().toString());
        assertThat(assertThrows(RuntimeException.class, () -> send("what did I say?", chatId, null)))
                .hasMessage("无权访问该会话");
        // Only the first send's user and assistant records remain, so the refused send stored
        // nothing.
        assertEquals(2, chatLogRepository.findByChatIdOrderByCreateTimeAsc(chatId).size());
    }
}
