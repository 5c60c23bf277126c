/*
 * A table response body; total can exceed the number of rows when rows holds a single page.
 */
package com.talnorel.common.core.web.page;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A table's page of rows and the total number of rows.
 */
@Getter
@Setter
public class TableDataInfo {

    private int code;

    private String msg;

    private List<?> rows;

    private long total;
}
