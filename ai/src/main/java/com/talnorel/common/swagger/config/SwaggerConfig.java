/*
 * Defines the OpenAPI bean that titles the API docs after spring.application.name.
 */
package com.talnorel.common.swagger.config;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;

/**
 * The API docs' description of the service, brought in by EnableCustomSwagger2.
 */
public class SwaggerConfig {

    @Bean
    public OpenAPI customOpenApi(@Value("${spring.application.name}") String applicationName) {
        // An application named x gets the title "x API" with version 1.0.0.
        return new OpenAPI().info(new Info().title(applicationName + " API").version("1.0.0"));
    }
}
