/*
 * Boots the application once, against local HTTP servers and a MongoDB started in the static
 * initializer, and wires it to them through dynamic properties. Subclasses put a request in scope
 * with request or session before calling a controller bean. clearRequest drops that request after
 * each test, so no user carries over.
 */
package com.talnorel.ai;

import com.sun.net.httpserver.HttpServer;
import com.talnorel.ai.controller.HistoryController;
import com.talnorel.ai.entity.ChatEntity;
import com.talnorel.common.security.utils.SecurityUtils;
import com.talnorel.stubs.FileServiceStandIn;
import com.talnorel.stubs.LicenseServerStandIn;
import com.talnorel.stubs.ModelStandIn;
import com.talnorel.stubs.StubServers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Starts the stand-ins in-process on free ports, once for all tests, and the application against them
 * and PostgreSQL. Tests call the controllers as beans, with a request in scope where one is read.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AiServiceTestBase {

    /**
     * The property names and URLs that wire the application to the servers; ServiceTest also
     * passes them to main as command-line arguments.
     */
    protected static final Map<String, String> STUB_PROPERTIES;

    /**
     * Kept so that a test can stop the licence server and check the refusal when it cannot be
     * reached. The server stays stopped for the rest of the JVM.
     */
    protected static final HttpServer LICENSE_SERVER;

    static {
        try {
            // Port 0 lets the system pick a free port, which is read back through getAddress.
            HttpServer model = ModelStandIn.start(0);
            HttpServer files = FileServiceStandIn.start(0);
            LICENSE_SERVER = LicenseServerStandIn.start(0);
            STUB_PROPERTIES = Map.of(
                    "spring.data.mongodb.uri", "mongodb://localhost:" + StubServers.startMongo(0).getPort() + "/iiot_ai",
                    "spring.ai.openai.base-url", "http://localhost:" + model.getAddress().getPort(),
                    "spring.cloud.openfeign.client.config.remoteFileService.url",
                    "http://localhost:" + files.getAddress().getPort(),
                    "license.server-url", "http://localhost:" + LICENSE_SERVER.getAddress().getPort());
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new UncheckedIOException(e);
        }
    }

    @Autowired
    private HistoryController historyController;

    @DynamicPropertySource
    static void stubProperties(DynamicPropertyRegistry registry) {
        STUB_PROPERTIES.forEach((name, value) -> registry.add(name, () -> value));
        // create-drop builds the schema at startup and drops it at shutdown.
        registry.add("spring.jpa.hibernate.ddl-auto", () -> "create-drop");
    }

    /**
     * Puts a request in scope, from the gateway's user-id header and the given parameters.
     */
    protected static void request(String userId, String... nameValues) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (userId != null) {
            request.addHeader(SecurityUtils.USER_ID_HEADER, userId);
        }
        // nameValues must come in name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            request.addParameter(nameValues[i], nameValues[i + 1]);
        }
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    /**
     * Adds a chat session for the user, as the history page does, and leaves that user's request in scope.
     */
    protected String session(String userId) {
        // The request goes in scope first, so the controller has one to read, and it stays there
        // for the caller's later calls.
        request(userId);
        ChatEntity chat = new ChatEntity();
        chat.setChatType("chat");
        return ((ChatEntity) historyController.add(chat).getData()).getId();
    }

    @AfterEach
    void clearRequest() {
        // RequestContextHolder keeps the request per thread, so without this reset one test's user
        // would still be in scope for the next test on that thread.
        RequestContextHolder.resetRequestAttributes();
    }
}
