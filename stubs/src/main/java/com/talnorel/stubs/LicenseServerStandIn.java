package com.talnorel.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's licence server. It always refuses: whatever module is asked for, the
 * answer is a failure result whose data is false. No licence can be granted on this machine.
 */
public class LicenseServerStandIn {

    public static HttpServer start(int port) throws IOException {
        return StubServers.startHttp(port, "/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", 500);
            body.put("msg", "licence refused: " + exchange.getRequestURI().getQuery());
            body.put("data", false);
            StubServers.sendJson(exchange, body);
        });
    }
}
