package com.talnorel.common.swagger.annotation;

import com.talnorel.common.swagger.config.SwaggerConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Turns on the service's API docs (springdoc-openapi, at /v3/api-docs and /swagger-ui.html).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(SwaggerConfig.class)
public @interface EnableCustomSwagger2 {
}
