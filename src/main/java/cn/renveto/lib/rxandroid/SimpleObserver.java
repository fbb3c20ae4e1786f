/*
 * Adapts an RxJava Observer into a single onResult(success) callback. onNext keeps only the latest
 * value, onComplete reports true, and onError stores the throwable and reports false. After that,
 * getResult, getThrowable and getErrMsg read the saved state.
 */
package cn.renveto.lib.rxandroid;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class SimpleObserver<T> implements Observer<T> {

    private T result;
    private Throwable err;

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        this.result = t;
    }

    @Override
    public void onError(Throwable e) {
        this.err = e;
        onResult(false);
    }

    @Override
    public void onComplete() {
        onResult(true);
    }

    public T getResult() {
        return result;
    }

    public Throwable getThrowable() {
        return err;
    }

    public String getErrMsg() {
        return (null != err) ? err.getMessage() : "";
    }

    protected abstract void onResult(boolean success);
}
