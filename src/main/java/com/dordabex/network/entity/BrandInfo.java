/*
 * One brand as the server sends it. The class is Serializable, so a brand can be put into an
 * Intent or Bundle. id and name have setters, so they can also be filled outside Gson; logo and
 * enable come only from parsing.
 */
package com.dordabex.network.entity;

import java.io.Serializable;

public class BrandInfo implements Serializable {
    private int id;
    private String name;
    private String logo;
    private int enable;   //0 审核中 -1 未启用 1 启用 -3 审核失败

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

    public String getLogo() {
        return logo;
    }

    public int getEnable() {
        return enable;
    }
}
