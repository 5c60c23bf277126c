package com.talnorel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Small working replacement for the platform's file service, keeping files in memory.
 * POST /upload takes the multipart part "file" and answers R with a SysFile (name, url);
 * GET /download?fileUrl= answers R with the same bytes (base64 in JSON), and an unknown url is
 * refused; GET on a file's url serves its bytes for preview.
 */
public class FileServiceStandIn {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        return StubServers.startHttp(port, "/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/upload")) {
                upload(exchange);
            } else if (path.equals("/download")) {
                String query = exchange.getRequestURI().getRawQuery();
                String fileUrl = URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
                byte[] bytes = FILES.get(fileUrl);
                StubServers.sendJson(exchange, bytes == null ? StubServers.result(500, "file not found: " + fileUrl, null)
                        : StubServers.result(200, null, Base64.getEncoder().encodeToString(bytes)));
            } else {
                byte[] bytes = FILES.get("http://localhost:" + exchange.getLocalAddress().getPort() + path);
                exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                if (bytes != null) {
                    exchange.getResponseBody().write(bytes);
                }
                exchange.close();
            }
        });
    }

    /**
     * Reads the part named "file" out of a multipart/form-data body.
     */
    private static void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        byte[] body = exchange.getRequestBody().readAllBytes();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) {
                continue;
            }
            String headers = new String(part.substring(0, headerEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            int nameStart = headers.indexOf("filename=\"") + 10;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String url = "http://localhost:" + exchange.getLocalAddress().getPort() + "/files/" + UUID.randomUUID()
                    + "/" + name.replaceAll("[^\\w.-]", "_");
            FILES.put(url, content);
            Map<String, Object> sysFile = new LinkedHashMap<>();
            sysFile.put("name", name);
            sysFile.put("url", url);
            StubServers.sendJson(exchange, StubServers.result(200, null, sysFile));
            return;
        }
        StubServers.sendJson(exchange, StubServers.result(500, "no part named file", null));
    }
}
