/*
 * Holds the page number and size that BaseController.getPageInfo fills from the request.
 */
package com.talnorel.common.core.web.page;

import lombok.Getter;
import lombok.Setter;

/**
 * Paging parameters; pageNum starts at 1.
 */
@Getter
@Setter
public class PageDomain {

    private Integer pageNum;

    private Integer pageSize;
}
