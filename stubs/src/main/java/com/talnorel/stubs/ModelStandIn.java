package com.talnorel.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for an OpenAI-compatible chat model: POST /v1/chat/completions answered as a
 * stream of "data:" chunks closed by "data: [DONE]". No model runs here; the reply is computed from
 * the request: how many messages came, the last user text, and each image or file part by MIME type
 * and decoded byte count.
 */
public class ModelStandIn {

    public static HttpServer start(int port) throws IOException {
        return StubServers.startHttp(port, "/v1/chat/completions", ModelStandIn::complete);
    }

    private static void complete(HttpExchange exchange) throws IOException {
        // Every request is answered as an event stream whatever its stream field says, and no
        // Authorization header is checked. The OpenAI API instead returns one JSON completion when
        // stream is false or absent, and it rejects a missing or wrong key.
        JsonNode request = StubServers.JSON.readTree(exchange.getRequestBody());
        String reply = reply(request.path("messages"));
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream;charset=UTF-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (String piece : reply.split("(?<= )")) {
                sendChunk(out, request, Map.of("role", "assistant", "content", piece), null);
            }
            sendChunk(out, request, Map.of(), "stop");
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String reply(JsonNode messages) {
        String lastUserText = "";
        List<String> parts = new ArrayList<>();
        for (JsonNode message : messages) {
            if (!"user".equals(message.path("role").asText())) {
                continue;
            }
            JsonNode content = message.path("content");
            parts.clear();
            if (content.isTextual()) {
                lastUserText = content.asText();
                continue;
            }
            for (JsonNode part : content) {
                switch (part.path("type").asText()) {
                    case "text" -> lastUserText = part.path("text").asText();
                    case "image_url" -> parts.add(describe(part.path("image_url").path("url").asText()));
                    case "file" -> parts.add(describe(part.path("file").path("file_data").asText()));
                }
            }
        }
        StringBuilder reply = new StringBuilder("Received ").append(messages.size())
                .append(" messages. Last user text: ").append(lastUserText);
        if (!parts.isEmpty()) {
            reply.append(" Attachments: ").append(String.join(", ", parts));
        }
        return reply.toString();
    }

    /**
     * "data:image/png;base64,..." gives "image/png (68 bytes)".
     */
    private static String describe(String dataUrl) {
        int comma = dataUrl.indexOf(',');
        String mimeType = dataUrl.substring(5, dataUrl.indexOf(';'));
        return mimeType + " (" + Base64.getDecoder().decode(dataUrl.substring(comma + 1)).length + " bytes)";
    }

    private static void sendChunk(OutputStream out, JsonNode request, Map<String, Object> delta, String finishReason)
            throws IOException {
        Map<String, Object> choice = new LinkedHashMap<>();
        choice.put("index", 0);
        choice.put("delta", delta);
        choice.put("finish_reason", finishReason);
        Map<String, Object> chunk = new LinkedHashMap<>();
        // Every chunk of every reply carries this same fixed id, whereas the OpenAI API gives each
        // completion its own id.
        chunk.put("id", "chatcmpl-stand-in");
        chunk.put("object", "chat.completion.chunk");
        chunk.put("created", System.currentTimeMillis() / 1000);
        chunk.put("model", request.path("model").asText());
        chunk.put("choices", List.of(choice));
        out.write(("data: " + StubServers.JSON.writeValueAsString(chunk) + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
