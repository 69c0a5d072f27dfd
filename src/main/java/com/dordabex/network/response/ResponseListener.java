/*
 * Callback that receives a typed result on Success, an ApiException on Fail, and a signal on
 * Complete.
 */
package com.dordabex.network.response;

import com.dordabex.network.exception.ApiException;

/**
 * 相应数据回调
 */
public interface ResponseListener<T> {
    void Success(T o);

    void Fail(ApiException e);

    void Complete();
}
