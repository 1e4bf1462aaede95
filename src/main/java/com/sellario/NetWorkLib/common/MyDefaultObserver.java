/*
 * Base RxJava observer that turns every failure into a single onFailed call carrying an
 * ExceptionHandler.ResponeThrowable. Subclasses supply onSuccess and onFailed. The Disposable kept
 * from onSubscribe lets onNext and onError end the subscription once a failure has been reported.
 */
package com.sellario.NetWorkLib.common;

import com.sellario.NetWorkLib.exception.ExceptionHandler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

/**
 * ================================================
 * 用于请求结果回调接口
 * <p>
 * ================================================
 */
public abstract class MyDefaultObserver<T> implements Observer<T> {

    private Disposable mDisposable;

    @Override
    public void onSubscribe(Disposable d) {
        this.mDisposable = d;
    }

    @Override
    public void onNext(T t) {
        // Only an IOException from onSuccess is caught here. It is converted, reported through
        // onFailed, and the subscription is disposed so no further items arrive; other exceptions
        // leave this method.
        try {
            onSuccess(t);
        } catch (IOException e) {
            onFailed(ExceptionHandler.handleException(e));
            if (mDisposable != null && !mDisposable.isDisposed()) { // 若已经取消订阅就不再继续发送事件
                mDisposable.dispose();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        try {
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
            }

            if (e instanceof Exception) {
                //访问获得对应的Exception
                onFailed(ExceptionHandler.handleException(e));
            } else {
                //将Throwable 和 未知错误的status code返回
                onFailed(new ExceptionHandler.ResponeThrowable(e, 1000));
            }
        } catch (Throwable throwable) {
            // If onFailed itself throws, fatal JVM errors are rethrown, and anything else is sent
            // together with the original error to the global RxJavaPlugins handler.
            Exceptions.throwIfFatal(throwable);
            RxJavaPlugins.onError(new CompositeException(e, throwable));
        }
    }

    public abstract void onFailed(ExceptionHandler.ResponeThrowable e);

    @Override
    public void onComplete() {
    }

    //成功
    public abstract void onSuccess(T t) throws IOException;
}
