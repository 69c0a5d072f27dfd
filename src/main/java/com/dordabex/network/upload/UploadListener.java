/*
 * Callback that reports upload progress as the bytes sent so far against the total byte count.
 */
package com.dordabex.network.upload;

/**
 * 上传进度回调
 */

public interface UploadListener {
    void onRequestProgress(long currentBytesCount, long totalBytesCount);
}
