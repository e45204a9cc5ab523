/*
 * Adapts an RxJava Observer to two callbacks: each emitted value goes to onSuccess and every error
 * arrives as a MediaException. Subscription and completion are ignored.
 */
package com.huawei.phoneservice.feedback.media.api.observe;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.media.api.exception.MediaException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer that hands each value to {@link #onSuccess} and every failure as a {@link MediaException}.
 */
public abstract class MediaObserver<T> implements Observer<T> {
    public abstract void onSuccess(T data);

    public abstract void onError(MediaException exception);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T data) {
        onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof MediaException) {
            onError((MediaException) e);
            return;
        }
        FaqLogger.e("model_medias", "MediaObserver : " + e);
        // Any other throwable is logged and wrapped with code -1, keeping the original as its
        // cause, so subclasses handle only one exception type.
        MediaException exception = new MediaException(-1);
        exception.initCause(e);
        onError(exception);
    }

    @Override
    public void onComplete() {
    }
}
