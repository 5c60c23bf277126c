/*
 * Starts the AI service as a Spring Boot application. The class annotations turn on remote license
 * validation for module "AI", Feign clients, shared configuration and Swagger. They scan entities
 * and components across the whole com.talnorel package tree, enable JPA auditing, and register
 * MongoDB repositories only from the ai.repository package.
 */
package com.talnorel.ai;

import com.talnorel.common.security.annotation.EnableCustomConfig;
import com.talnorel.common.security.annotation.EnableIIoTFeignClients;
import com.talnorel.common.security.annotation.EnableRemoteLicenseValidation;
import com.talnorel.common.swagger.annotation.EnableCustomSwagger2;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * The module code "AI" is the value this service hands to remote license validation.
 */
@EnableRemoteLicenseValidation(moduleCode = "AI")
@EnableIIoTFeignClients
@SpringBootApplication
@EnableCustomConfig
@EnableCustomSwagger2
@EntityScan(basePackages = "com.talnorel")
@ComponentScan(basePackages = "com.talnorel")
@EnableJpaAuditing
@EnableMongoRepositories(basePackages = "com.talnorel.ai.repository")
public class IIoTAiApplication {


    public static void main(String[] args) {
        // 启动Spring Boot应用
        SpringApplication.run(IIoTAiApplication.class, args);
        // Printed only after run returns, which happens once the context has started; a startup
        // failure throws out of run, so this banner is skipped.
        System.out.println("==========  IIoT-Cloud-AI AI服务启动成功   ==========");
    }
}
