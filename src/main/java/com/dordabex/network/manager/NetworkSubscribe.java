/*
 * Runs an Observable on the RxJava io scheduler and delivers its callbacks on the Android main
 * thread, forwarding each one to a ResponseListener. subscribe treats every element as a
 * ResponseData and routes it by its code. subscribeT hands every element to Success without a
 * check, so it suits responses not wrapped in ResponseData. In both, stream errors reach Fail
 * after ApiException.handleException converts them, and normal completion calls Complete.
 */
package com.dordabex.network.manager;

import android.content.Context;

import com.dordabex.network.exception.ApiException;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NetworkSubscribe<T> {
    private Context mContext = null;

    public NetworkSubscribe() {
    }

    public NetworkSubscribe(Context context) {
        this.mContext = context;
    }

    public void subscribe(Observable o, final ResponseListener responseListener) {
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull T o) {
                        // The element is cast without a check, so subscribe must only be given
                        // Observables whose elements are ResponseData.
                        ResponseData data = (ResponseData) o;
                        int code = data.getCode();
                        String msg = data.getMsg();
                        // 200 marks a successful response from the server
                        if (code == 200) {
                            responseListener.Success(o);
                        } else {
                            // Any code other than 200, including other 2xx values, goes to Fail,
                            // and Complete still follows when the stream then ends normally.
                            responseListener.Fail(new ApiException(code,msg));
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        responseListener.Fail(ApiException.handleException(e));
                    }

                    @Override
                    public void onComplete() {

                        // RxJava ends a stream with either onError or onComplete, never both, so a
                        // listener gets Complete only when no transport or parsing error occurred.
                        responseListener.Complete();
                    }
                });
    }
    
    public void subscribeT(Observable o, final ResponseListener responseListener) {
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull T o) {
                        responseListener.Success(o);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        responseListener.Fail(ApiException.handleException(e));
                    }

                    @Override
                    public void onComplete() {

                        responseListener.Complete();
                    }
                });
    }
}
