/*
 * An immutable API result. The success and error factories pass code, message and data to the
 * constructor, and the success overloads all end in success(String, Object).
 */
package com.talnorel.common.core.web.domain;

import lombok.Getter;

/**
 * The JSON result of an API call: code 200 on success, 500 on error, a message and the data.
 */
@Getter
public class AjaxResult {

    public static final int SUCCESS = 200;

    public static final int ERROR = 500;

    private final int code;

    private final String msg;

    private final Object data;

    public AjaxResult(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static AjaxResult success() {
        return success("操作成功");
    }

    /**
     * A String argument binds to success(String) instead, because that overload is more specific,
     * and so becomes the message rather than the data.
     */
    public static AjaxResult success(Object data) {
        return success("操作成功", data);
    }

    public static AjaxResult success(String msg) {
        return success(msg, null);
    }

    public static AjaxResult success(String msg, Object data) {
        return new AjaxResult(SUCCESS, msg, data);
    }

    /**
     * Error results always carry null data.
     */
    public static AjaxResult error(String msg) {
        return new AjaxResult(ERROR, msg, null);
    }
}
