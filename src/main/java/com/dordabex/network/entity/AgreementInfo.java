/*
 * Holds the agreement text that the server returns under the key content.
 */
package com.dordabex.network.entity;

public class AgreementInfo {
    private String content;

    public String getContent() {
        return content;
    }
}
