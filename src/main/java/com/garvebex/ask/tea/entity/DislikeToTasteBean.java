/*
 * Same shape as DislikeToProductBean: type, reason and referred id, fixed by the constructor, with
 * no getters or setters.
 */
package com.garvebex.ask.tea.entity;

public class DislikeToTasteBean {
    private String type;
    private String disLikeContent;   //不喜欢的原因
    private int refId;

    public DislikeToTasteBean(String type, String disLikeContent, int refId) {
        this.type = type;
        this.disLikeContent = disLikeContent;
        this.refId = refId;
    }
}
