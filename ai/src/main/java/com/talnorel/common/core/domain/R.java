package com.talnorel.common.core.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * The body that the platform's remote services answer: code 200 on success, a message and the data.
 */
@Getter
@Setter
public class R<T> {

    public static final int SUCCESS = 200;

    public static final int FAIL = 500;

    private int code;

    private String msg;

    private T data;

    public static <T> R<T> fail(String msg) {
        R<T> r = new R<>();
        r.setCode(FAIL);
        r.setMsg(msg);
        return r;
    }
}
