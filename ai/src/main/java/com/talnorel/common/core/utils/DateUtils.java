/*
 * Gives the current time as a new java.util.Date on every call.
 */
package com.talnorel.common.core.utils;

import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtils {

    public static Date getNowDate() {
        return new Date();
    }
}
