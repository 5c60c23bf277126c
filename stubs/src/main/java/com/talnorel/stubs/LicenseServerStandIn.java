package com.talnorel.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/**
 * Stand-in for the platform's licence server. It always refuses: whatever module is asked for, the
 * answer is a failure result whose data is false. No licence can be granted on this machine.
 */
public class LicenseServerStandIn {

    public static HttpServer start(int port) throws IOException {
        return StubServers.startHttp(port, "/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            StubServers.sendJson(exchange,
                    StubServers.result(500, "licence refused: " + exchange.getRequestURI().getQuery(), false));
        });
    }
}
