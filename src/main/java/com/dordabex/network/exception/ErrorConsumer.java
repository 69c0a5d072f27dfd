/*
 * RxJava error callback: it passes an ApiException through unchanged, converts any other Throwable
 * with ApiException.handleException, then calls error.
 */
package com.dordabex.network.exception;

import io.reactivex.functions.Consumer;

public abstract class ErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable e) throws Exception {
        error((e instanceof ApiException) ? ((ApiException) e)
                : ApiException.handleException(e));
    }

    protected abstract void error(ApiException e);
}
