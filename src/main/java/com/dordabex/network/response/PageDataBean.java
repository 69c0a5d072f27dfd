/*
 * Holds one page's list. getData's cast is unchecked, so a wrong element type fails only when an
 * element is used.
 */
package com.dordabex.network.response;

import java.util.List;

/**
 * 分页数据
 */
public class PageDataBean<T> {
    private List<T> data;

    @SuppressWarnings("unchecked")
    public <E> List<E> getData() {
        return (List<E>) data;
    }
}
