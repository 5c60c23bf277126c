/*
 * Checks the service as a whole. It tests that main starts the service and prints its ready line,
 * and that the API docs list the controllers' paths. It also tests that the licence gate answers a
 * refused check and an unreachable server over HTTP with 403, and that nothing is written.
 */
package com.talnorel.ai;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnorel.ai.repository.ChatLogRepository;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springdoc.webmvc.api.OpenApiWebMvcResource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;

@ExtendWith(OutputCaptureExtension.class)
class ServiceTest extends AiServiceTestBase {

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private OpenApiWebMvcResource openApiResource;

    @Autowired
    private ChatLogRepository chatLogRepository;

    @Test
    void mainStartsTheServiceAndPrintsItsReadyLine(CapturedOutput output) {
        // Starts a second application in the same JVM on a free port. It gets the same properties
        // as command-line arguments, because main does not see the test's dynamic properties.
        IIoTAiApplication.main(Stream.concat(Stream.of("--server.port=0"),
                STUB_PROPERTIES.entrySet().stream().map(e -> "--" + e.getKey() + "=" + e.getValue())).toArray(String[]::new));
        assertThat(output.getOut()).contains("IIoT-Cloud-AI AI服务启动成功");
    }

    @Test
    void apiDocsDescribeTheFourControllers() throws Exception {
        // Calls the springdoc resource directly with a mock request rather than over HTTP.
        String docs = new String(openApiResource.openapiJson(new MockHttpServletRequest(), "/v3/api-docs", Locale.ROOT),
                StandardCharsets.UTF_8);
        assertThat(docs).contains("\"/chat\"", "\"/chatlog\"", "\"/chatlog/chat/{chatId}\"", "\"/history/user\"",
                "\"/ocr/upload\"", "\"/ocr/statistics/{chatId}\"");
    }

    @Test
    void theLicenceGateRefusesTheApiWhenRefusedOrUnreachable(CapturedOutput output) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("user_id", "gate-user");
        HttpEntity<Map<String, String>> addLog = new HttpEntity<>(Map.of("chatId", "gate-chat", "content", "x"), headers);
        long logs = chatLogRepository.count();

        // The licence server refuses this check, so the POST never reaches the controller.
        ResponseEntity<Map> refused = restTemplate.exchange("/chatlog", HttpMethod.POST, addLog, Map.class);
        assertEquals(HttpStatus.FORBIDDEN, refused.getStatusCode());
        // The body code is AjaxResult.ERROR, while the HTTP status is 403.
        assertEquals(500, refused.getBody().get("code"));
        assertThat((String) refused.getBody().get("msg")).contains("模块 AI 未获授权", "refused");

        // Stopping the shared server makes the next check fail to connect. Tests that call
        // controllers as beans do not pass through the interceptor, so they never reach it.
        LICENSE_SERVER.stop(0);
        ResponseEntity<Map> unreachable = restTemplate.exchange("/history/user", HttpMethod.GET, new HttpEntity<>(headers), Map.class);
        assertEquals(HttpStatus.FORBIDDEN, unreachable.getStatusCode());
        assertThat((String) unreachable.getBody().get("msg")).contains("cannot be reached");
        // The unchanged count shows that the refused POST wrote no chat log.
        assertEquals(logs, chatLogRepository.count());
        assertThat(output.getOut()).contains("Licence check for module AI refused POST /chatlog");
    }
}
