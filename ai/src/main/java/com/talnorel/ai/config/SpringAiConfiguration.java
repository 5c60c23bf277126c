/*
 * Configures the Spring AI chat stack: a WebClient with a larger in-memory buffer, the
 * MongoDB-backed chat memory, and a ChatClient over the OpenAI chat model with a fixed system
 * persona and a logging advisor. A post-construct hook also sets system properties that turn off
 * HTTP/2 for Reactor Netty and prints the values.
 */
package com.talnorel.ai.config;

import jakarta.annotation.PostConstruct;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.client.advisor.SimpleLoggerAdvisor;
import org.springframework.ai.chat.memory.ChatMemory;
import org.springframework.ai.openai.OpenAiChatModel;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Spring AI核心配置类
 * 配置ChatClient和ChatMemory以及默认提示词
 */
@Configuration
public class SpringAiConfiguration {

    /**
     * 配置HTTP/1.1协议支持
     */
    @PostConstruct
    public void configureHttp11() {
        // 设置系统属性，强制使用HTTP/1.1
        System.setProperty("reactor.netty.http.client.h2", "false");
        // Only code that reads these system properties after this hook runs sees the new values.
        System.setProperty("reactor.netty.http.server.h2", "false");
        
        System.setProperty("spring.webflux.multipart.streaming", "false");
        
        System.out.println("=== HTTP/1.1 Configuration Applied ===");
        System.out.println("reactor.netty.http.client.h2: " + System.getProperty("reactor.netty.http.client.h2"));
        System.out.println("reactor.netty.http.server.h2: " + System.getProperty("reactor.netty.http.server.h2"));
        System.out.println("WebClient will use HTTP/1.1 protocol");
        System.out.println("=====================================");
    }

    /**
     * 配置WebClient，增加内存缓冲区大小
     */
    @Bean
    public WebClient webClient() {
        // 10 * 1024 * 1024 = 10,485,760 bytes; a body larger than this, when buffered in memory,
        // fails to decode.
        return WebClient.builder()
                .codecs(configurer -> configurer.defaultCodecs()
                        .maxInMemorySize(10 * 1024 * 1024)) // 设置最大内存缓冲区为10MB
                .build();
    }

    /**
     * 聊天内存实现，使用MongoDB存储聊天记录
     */
    @Bean
    public ChatMemory chatMemory() {
        // Built with new, so chatLogService is filled by Spring's field injection on the returned
        // bean, not by this method.
        return new MongoDBChatMemory();
    }

    /**
     * 配置ChatClient
     * 主要配置系统默认提示词和日志顾问
     */
    @Bean
    public ChatClient chatClient(OpenAiChatModel openAiChatModel) {
        // The default system text goes with every prompt built from this client, and
        // SimpleLoggerAdvisor logs each request and response.
        return ChatClient.builder(openAiChatModel)
                .defaultSystem("你是一个热心、可爱且理性的人工智能助手呦呦。请以呦呦的身份回答问题。")
                .defaultAdvisors(
                        // 添加日志记录顾问
                        new SimpleLoggerAdvisor()
                )
                .build();
    }
}
