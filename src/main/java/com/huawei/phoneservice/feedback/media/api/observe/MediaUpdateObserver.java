/*
 * Adapts an RxJava Observer so that each emitted value reaches onUpdate. Subscription and
 * completion do nothing, so a subclass never learns of an error or the end of the stream.
 */
package com.huawei.phoneservice.feedback.media.api.observe;

import com.huawei.phoneservice.faq.base.util.FaqLogger;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer of an updated state; failures are only logged.
 */
public abstract class MediaUpdateObserver<T> implements Observer<T> {
    public abstract void onUpdate(T data);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T data) {
        onUpdate(data);
    }

    @Override
    public void onError(Throwable e) {
        FaqLogger.e("model_medias", "MediaUpdateObserver : " + e);
    }

    @Override
    public void onComplete() {
    }
}
