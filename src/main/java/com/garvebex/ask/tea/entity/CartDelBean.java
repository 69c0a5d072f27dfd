/*
 * Holds a type and a list of taste ids, with setters only and no getters.
 */
package com.garvebex.ask.tea.entity;

import java.util.List;

public class CartDelBean {
    private String type;
    private List<String> tasteIds;

    public void setType(String type) {
        this.type = type;
    }

    public void setTasteIds(List<String> tasteIds) {
        this.tasteIds = tasteIds;
    }
}
