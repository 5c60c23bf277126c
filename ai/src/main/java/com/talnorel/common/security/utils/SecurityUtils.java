/*
 * Reads the user id header from the request bound to the current thread.
 */
package com.talnorel.common.security.utils;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The signed-in user, as the gateway hands it on in a request header.
 */
public class SecurityUtils {

    public static final String USER_ID_HEADER = "user_id";

    public static String getUserId() {
        // Returns null when the header is absent, and throws IllegalStateException outside a
        // request.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest()
                .getHeader(USER_ID_HEADER);
    }
}
