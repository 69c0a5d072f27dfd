/*
 * One goods category, held as id, name and parentId. It is Serializable, and id and name have
 * setters, so one can be built outside Gson.
 */
package com.dordabex.network.entity;

import java.io.Serializable;

public class GoodsTypeInfo implements Serializable {
    private int id;
    private String name;
    private int parentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }
}
