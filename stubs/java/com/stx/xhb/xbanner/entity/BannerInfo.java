package com.stx.xhb.xbanner.entity;

/**
 * Stand-in for XBanner's BannerInfo: one banner page, an image URL.
 */
public class BannerInfo {

    private String imageUrl;

    public BannerInfo(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
