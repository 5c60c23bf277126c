/*
 * Registers itself as a Spring MVC interceptor. Before each request outside the docs paths, it
 * makes one GET to the licence server with the module code. The request is then either let
 * through, or answered with a 403 JSON error and stopped. The module code is read from the
 * importing annotation in setImportMetadata, and the RestClient is bound to the server URL when
 * the bean is built.
 */
package com.talnorel.common.security.license;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnorel.common.core.domain.R;
import com.talnorel.common.core.web.domain.AjaxResult;
import com.talnorel.common.security.annotation.EnableRemoteLicenseValidation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClient;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The licence gate that {@link EnableRemoteLicenseValidation} brings in: before a request reaches a
 * controller, the licence server (license.server-url) is asked whether the module may run. A refusal,
 * an answer that is not a clear yes, or a server that cannot be reached refuses the request with 403.
 * The API docs stay readable.
 */
public class RemoteLicenseValidator implements ImportAware, WebMvcConfigurer, HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(RemoteLicenseValidator.class);

    private final RestClient restClient;

    private final ObjectMapper objectMapper;

    private String moduleCode;

    public RemoteLicenseValidator(RestClient.Builder restClientBuilder, ObjectMapper objectMapper,
                                  @Value("${license.server-url}") String serverUrl) {
        this.restClient = restClientBuilder.baseUrl(serverUrl).build();
        this.objectMapper = objectMapper;
    }

    @Override
    public void setImportMetadata(AnnotationMetadata importMetadata) {
        // Spring passes the metadata of the class that carries @EnableRemoteLicenseValidation, so
        // the moduleCode attribute is read from that annotation.
        moduleCode = (String) importMetadata.getAnnotationAttributes(EnableRemoteLicenseValidation.class.getName())
                .get("moduleCode");
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Excluding the springdoc and Swagger UI paths keeps the API docs reachable without a
        // licence.
        registry.addInterceptor(this).excludePathPatterns("/v3/api-docs/**", "/swagger-ui/**", "/swagger-ui.html");
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws IOException {
        // Nothing is cached: every request makes its own call to the licence server.
        String refusal = refusal();
        if (refusal == null) {
            return true;
        }
        log.warn("Licence check for module {} refused {} {}: {}", moduleCode, request.getMethod(),
                request.getRequestURI(), refusal);
        // The HTTP status is 403, while the JSON body's code is AjaxResult.ERROR, which is 500.
        response.setStatus(HttpStatus.FORBIDDEN.value());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding("UTF-8");
        objectMapper.writeValue(response.getWriter(), AjaxResult.error("模块 " + moduleCode + " 未获授权: " + refusal));
        // Returning false ends handling here, so the controller never runs.
        return false;
    }

    /**
     * Null when the licence server answers a clear yes, else why the module may not run.
     */
    private String refusal() {
        try {
            // retrieve() throws on a 4xx or 5xx status, so an HTTP error answer also ends up in
            // the catch.
            R<?> answer = restClient.get().uri("/license/validate?moduleCode={moduleCode}", moduleCode)
                    .retrieve().body(R.class);
            if (answer == null) {
                return "the licence server gave no answer";
            }
            // Only code 200 with data that reads as Boolean true passes. For example, code 200
            // with data false, or code 500, both give the refused reason with the server's
            // message.
            if (answer.getCode() == R.SUCCESS && Boolean.TRUE.equals(answer.getData())) {
                return null;
            }
            return "the licence server refused: " + answer.getMsg();
        } catch (Exception e) {
            // Any failure, such as a refused connection or a body that cannot be read as R,
            // refuses the request.
            return "the licence server cannot be reached: " + e.getMessage();
        }
    }
}
