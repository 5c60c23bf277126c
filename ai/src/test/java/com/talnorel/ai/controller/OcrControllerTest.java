/*
 * Integration tests that call OcrController as a Spring bean through upload, streamed recognition,
 * re-recognition, preview, deletion and statistics. They check the AjaxResult messages and also
 * what lands in the repositories and the ai_ocr_result table. Every test starts with an upload
 * whose returned fileId and chatId key all later calls. Recognition replies are predictable
 * because the expected text matches what ModelStandIn.reply builds from the request. One test
 * swaps the service's chatClient for a blank model and restores it afterwards.
 */
package com.talnorel.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnorel.ai.AiServiceTestBase;
import com.talnorel.ai.entity.ChatEntity;
import com.talnorel.ai.entity.OcrFileEntity;
import com.talnorel.ai.entity.OcrResultEntity;
import com.talnorel.ai.repository.ChatRepository;
import com.talnorel.ai.repository.OcrResultRepository;
import com.talnorel.ai.service.IOcrService;
import com.talnorel.common.core.web.domain.AjaxResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.messages.AssistantMessage;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.ai.chat.model.ChatResponse;
import org.springframework.ai.chat.model.Generation;
import org.springframework.ai.chat.prompt.Prompt;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import reactor.core.publisher.Flux;

class OcrControllerTest extends AiServiceTestBase {

    private static final String PROMPT_REPLY = "Received 2 messages. Last user text: "
            + "只识别图片中的文字，不要有任何理解和解释。尽可能与图片中的文字布局一致。 Attachments: ";

    @Autowired
    private OcrController ocrController;

    @Autowired
    private IOcrService ocrService;

    @Autowired
    private ChatRepository chatRepository;

    @Autowired
    private OcrResultRepository ocrResultRepository;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Uploads size zero bytes under the given name and MIME type and fails the test unless the
     * success message comes back. It returns the response data, whose fileId, chatId and fileUrl
     * later calls reuse. A null chatId makes the controller open a new chat.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> upload(String name, String type, int size, String chatId) {
        AjaxResult result = ocrController.uploadFile(new MockMultipartFile("file", name, type, new byte[size]), chatId);
        assertEquals("上传成功", result.getMsg());
        return (Map<String, Object>) result.getData();
    }

    private String recognize(Map<String, Object> file) {
        return String.join("", ocrController.recognizeText(Map.of("fileId", (String) file.get("fileId"),
                "chatId", (String) file.get("chatId"))).collectList().block());
    }

    private Map<?, ?> data(AjaxResult result) {
        return (Map<?, ?>) result.getData();
    }

    @Test
    void uploadStoresTheFileAndOpensAnOcrChatWhenNoneIsGiven() {
        Map<String, Object> png = upload("scan.png", "image/png", 68, null);
        String chatId = (String) png.get("chatId");
        ChatEntity chat = chatRepository.findById(chatId).orElseThrow();
        assertEquals("ocr", chat.getChatType());
        assertThat((String) png.get("fileUrl")).startsWith("http://localhost:").endsWith("/scan.png");

        Map<String, Object> pdf = upload("report.pdf", "application/pdf", 300, chatId);
        assertEquals(chatId, pdf.get("chatId"));
        assertEquals(2, ((List<?>) ocrController.getFiles(chatId).getData()).size());
    }

    @Test
    void uploadRefusesEmptyUnsupportedAndUnknownChat() {
        assertEquals("文件不能为空",
                ocrController.uploadFile(new MockMultipartFile("file", "e.png", "image/png", new byte[0]), null).getMsg());
        assertEquals("不支持的文件类型",
                ocrController.uploadFile(new MockMultipartFile("file", "a.txt", "text/plain", new byte[5]), null).getMsg());
        assertEquals("会话不存在",
                ocrController.uploadFile(new MockMultipartFile("file", "a.png", "image/png", new byte[5]), "no-chat").getMsg());
    }

    @Test
    void recognitionStreamsTheTextAndKeepsTheResult() {
        Map<String, Object> file = upload("scan.png", "image/png", 68, null);
        String fileId = (String) file.get("fileId");
        assertEquals(PROMPT_REPLY + "image/png (68 bytes)", recognize(file));

        // The streamed text is also stored: getOcrResult returns it, checkOcrResult reports it and
        // the file entity's hasResult flag is set.
        assertEquals(PROMPT_REPLY + "image/png (68 bytes)", data(ocrController.getOcrResult(fileId)).get("content"));
        assertEquals(true, data(ocrController.checkOcrResult(fileId)).get("hasResult"));
        OcrFileEntity stored = (OcrFileEntity) ((List<?>) ocrController.getFiles((String) file.get("chatId")).getData()).get(0);
        assertEquals(true, stored.getHasResult());
    }

    @Test
    void recognitionRefusesAFileOfAnotherChat() {
        Map<String, Object> file = upload("scan.png", "image/png", 10, null);
        Map<String, String> wrongChat = Map.of("fileId", (String) file.get("fileId"), "chatId", "another-chat");
        // The lambda holds both the call and blockLast, so the test passes whether the controller
        // throws at once or emits the error into the Flux. blockLast rethrows a RuntimeException
        // signal with its message intact.
        assertEquals("会话ID不匹配", assertThrows(RuntimeException.class,
                () -> ocrController.recognizeText(wrongChat).blockLast()).getMessage());
        assertEquals("会话ID不匹配", assertThrows(RuntimeException.class,
                () -> ocrController.reRecognizeText(wrongChat).blockLast()).getMessage());
    }

    @Test
    void blankModelOutputIsNotStored() {
        Map<String, Object> file = upload("blank.png", "image/png", 10, null);
        // call throws, so this also proves recognition uses only the streaming path. stream yields
        // a single generation of whitespace.
        ChatModel blankModel = new ChatModel() {
            @Override
            public ChatResponse call(Prompt prompt) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Flux<ChatResponse> stream(Prompt prompt) {
                return Flux.just(new ChatResponse(List.of(new Generation(new AssistantMessage("  \n")))));
            }
        };
        Object target = AopTestUtils.getTargetObject(ocrService);
        Object chatClient = ReflectionTestUtils.getField(target, "chatClient");
        ReflectionTestUtils.setField(target, "chatClient", ChatClient.create(blankModel));
        try {
            assertEquals("  \n", recognize(file));
        } finally {
            ReflectionTestUtils.setField(target, "chatClient", chatClient);
        }
        // Whitespace is streamed back unchanged but never stored: hasResult stays false and
        // getOcrResult's data is an empty map.
        assertEquals(false, data(ocrController.checkOcrResult((String) file.get("fileId"))).get("hasResult"));
        assertThat(data(ocrController.getOcrResult((String) file.get("fileId")))).isEmpty();
    }

    @Test
    void reRecognitionReplacesTheOldResult() {
        Map<String, Object> file = upload("scan.png", "image/png", 20, null);
        String fileId = (String) file.get("fileId");
        // This first result is the one that re-recognition must replace.
        recognize(file);
        String reply = String.join("", ocrController.reRecognizeText(Map.of("fileId", fileId,
                "chatId", (String) file.get("chatId"))).collectList().block());

        assertEquals(PROMPT_REPLY + "image/png (20 bytes)", reply);
        assertEquals(reply, data(ocrController.getOcrResult(fileId)).get("result"));
        // The old row stays in the table: the file has two rows, with del_flag 0 and 2, while
        // getOcrResult returns only the new reply. ORDER BY makes the list comparison independent
        // of insertion order.
        assertEquals(List.of("0", "2"), jdbcTemplate.queryForList(
                "SELECT del_flag FROM ai_ocr_result WHERE file_id = ? ORDER BY del_flag", String.class, fileId));
    }

    @Test
    void previewGivesTheStoredUrl() {
        Map<String, Object> file = upload("scan.png", "image/png", 20, null);
        Map<?, ?> preview = data(ocrController.getPreviewUrl((String) file.get("fileId")));
        assertEquals(file.get("fileUrl"), preview.get("previewUrl"));
        assertEquals("scan.png", preview.get("fileName"));
        assertEquals("image/png", preview.get("fileType"));
        assertEquals("文件不存在", ocrController.getPreviewUrl("no-file").getMsg());
    }

    @Test
    void deletingAFileRemovesItAndItsResult() {
        Map<String, Object> file = upload("scan.png", "image/png", 20, null);
        String fileId = (String) file.get("fileId");
        recognize(file);

        assertEquals("删除成功", ocrController.deleteFile(fileId).getMsg());
        assertThat((List<?>) ocrController.getFiles((String) file.get("chatId")).getData()).isEmpty();
        assertEquals(false, data(ocrController.checkOcrResult(fileId)).get("hasResult"));
        // Deleting the same id a second time reports the file missing.
        assertEquals("文件不存在", ocrController.deleteFile(fileId).getMsg());
    }

    @Test
    void clearingAChatsResultsKeepsItsFiles() {
        Map<String, Object> file = upload("scan.png", "image/png", 20, null);
        String chatId = (String) file.get("chatId");
        recognize(file);
        recognize(upload("report.pdf", "application/pdf", 30, chatId));

        // Results of both files are dropped, but the files stay listed with hasResult false and
        // count as unprocessed.
        assertEquals("批量删除成功", ocrController.deleteOcrResults(chatId).getMsg());
        List<?> files = (List<?>) ocrController.getFiles(chatId).getData();
        assertEquals(2, files.size());
        assertThat(files).allMatch(f -> !((OcrFileEntity) f).getHasResult());
        assertEquals(0, data(ocrController.getOcrStatistics(chatId)).get("processedFiles"));
    }

    @Test
    void statisticsCountProcessedAndPendingFilesAndAverageTheTimes() {
        Map<String, Object> first = upload("a.png", "image/png", 10, null);
        String chatId = (String) first.get("chatId");
        Map<String, Object> second = upload("b.png", "image/png", 20, chatId);
        upload("c.pdf", "application/pdf", 30, chatId);
        recognize(first);
        recognize(second);
        // Measured times vary, so they are overwritten with 2.0 and 4.0, with the identity check
        // choosing per map. The average is (2.0 + 4.0) / 2 = 3.0, and the unrecognised c.pdf is
        // left out.
        for (Map<String, Object> file : List.of(first, second)) {
            OcrResultEntity result = ocrResultRepository.findByFileId((String) file.get("fileId")).orElseThrow();
            result.setRecognitionTime(file == first ? 2.0 : 4.0);
            ocrResultRepository.save(result);
        }

        Map<?, ?> statistics = data(ocrController.getOcrStatistics(chatId));
        assertEquals(3, statistics.get("totalFiles"));
        assertEquals(2, statistics.get("processedFiles"));
        assertEquals(1, statistics.get("pendingFiles"));
        // Sizes add to 10 + 20 + 30 = 60 and come back as a Long, hence 60L. Two recognised files
        // out of three give 2 processed and 1 pending.
        assertEquals(60L, statistics.get("totalSize"));
        assertEquals(3.0, statistics.get("avgRecognitionTime"));
        assertEquals(chatId, statistics.get("chatId"));
    }
}
