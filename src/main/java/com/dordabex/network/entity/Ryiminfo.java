/*
 * Serializable pair of IM user id and IM token strings, declared as the payload of
 * ApiService.imToken and reached through plain getters and setters.
 */
package com.dordabex.network.entity;

import java.io.Serializable;

public class Ryiminfo implements Serializable {
    private String ryImId;
    private String ryImToken;

    public String getRyImId() {
        return ryImId;
    }

    public void setRyImId(String ryImId) {
        this.ryImId = ryImId;
    }

    public String getRyImToken() {
        return ryImToken;
    }

    public void setRyImToken(String ryImToken) {
        this.ryImToken = ryImToken;
    }
}
