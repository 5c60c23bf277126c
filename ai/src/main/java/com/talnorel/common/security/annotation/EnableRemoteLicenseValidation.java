package com.talnorel.common.security.annotation;

import com.talnorel.common.security.license.RemoteLicenseValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Every request to the service's API asks the licence server whether the module may run, and is
 * refused unless the answer is yes.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(RemoteLicenseValidator.class)
public @interface EnableRemoteLicenseValidation {

    /**
     * The module's code at the licence server.
     */
    String moduleCode();
}
