package com.talnorel.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Starts, on this machine's loopback, what the AI service needs and cannot have here: the MongoDB
 * replacement (mongo-java-server, in-memory), the OpenAI-compatible model stand-in, the file-service
 * replacement and the licence-server stand-in. The default ports are the ones application.yml names;
 * the tests start the same servers in-process on free ports.
 */
public class StubServers {

    static final ObjectMapper JSON = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        startMongo(Integer.getInteger("stubs.mongo.port", 27017));
        ModelStandIn.start(Integer.getInteger("stubs.model.port", 18081));
        FileServiceStandIn.start(Integer.getInteger("stubs.file.port", 18082));
        LicenseServerStandIn.start(Integer.getInteger("stubs.license.port", 18083));
        System.out.println("========== stubs ready: MongoDB, model, file service, licence server ==========");
    }

    /**
     * Starts the in-memory MongoDB wire-protocol server; port 0 takes a free port.
     */
    public static InetSocketAddress startMongo(int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("localhost", port);
        return server.getLocalAddress();
    }

    static HttpServer startHttp(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(path, handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /**
     * The platform's result body: code, msg and data.
     */
    static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    static void sendJson(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
