/*
 * Gives controllers the paging parameters of the current request and wraps a list or a Spring Data
 * page into a TableDataInfo with code 200. getPageInfo reads the request bound to the calling
 * thread, so it only works inside a request.
 */
package com.talnorel.common.core.web.controller;

import com.talnorel.common.core.web.domain.AjaxResult;
import com.talnorel.common.core.web.page.PageDomain;
import com.talnorel.common.core.web.page.TableDataInfo;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Base of the web controllers: paging parameters from the request, and table results.
 */
public class BaseController {

    /**
     * pageNum and pageSize from the current request, 1 and 10 when absent.
     */
    protected PageDomain getPageInfo() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // current thread.
        HttpServletRequest request =
                ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        PageDomain pageDomain = new PageDomain();
        pageDomain.setPageNum(parameter(request, "pageNum", 1));
        pageDomain.setPageSize(parameter(request, "pageSize", 10));
        return pageDomain;
    }

    private static int parameter(HttpServletRequest request, String name, int defaultValue) {
        String value = request.getParameter(name);
        // A missing or blank parameter gives the default, and surrounding spaces are trimmed, so "
        // 2 " gives 2. Text that is not a number throws NumberFormatException, and zero or
        // negative values are passed on as they are.
        return value == null || value.isBlank() ? defaultValue : Integer.parseInt(value.trim());
    }

    protected TableDataInfo getDataTable(List<?> list) {
        // Total equals the list's size, so this overload suits a list that is not paged.
        return getDataTable(list, list.size());
    }

    protected TableDataInfo getDataTable(Page<?> page) {
        // Total counts every row across all pages: a first page of 2 out of 3 rows gives 2 rows
        // and total 3.
        return getDataTable(page.getContent(), page.getTotalElements());
    }

    private static TableDataInfo getDataTable(List<?> rows, long total) {
        TableDataInfo rspData = new TableDataInfo();
        rspData.setCode(AjaxResult.SUCCESS);
        rspData.setMsg("查询成功");
        rspData.setRows(rows);
        rspData.setTotal(total);
        return rspData;
    }
}
