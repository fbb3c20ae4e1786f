package cn.renveto.lib.rxandroid;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus. An event reaches only listeners registered for its class or a supertype.
 */
public class RxBus {
    private static RxBus instance;
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (RxBus.class) {
            if (null == instance) {
                instance = new RxBus();
            }
        }
        return instance;
    }

    private RxBus() {
    }

    /**
     * Listeners run on an io thread, not the poster's thread. The subscription is made on the
     * caller's thread, so every event posted after register returns is delivered. Keep the
     * returned Disposable to stop delivery.
     */
    public <T> Disposable register(Class<T> evtCls, final Listener<T> listener) {
        return bus.ofType(evtCls).observeOn(Schedulers.io())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        listener.onEvent(t);
                    }
                });
    }

    public void unregister(Disposable disposable) {
        disposable.dispose();
    }

    public void post(Object event) {
        // PublishSubject does not replay, so events posted before register are never delivered.
        bus.onNext(event);
    }

    public interface Listener<T> {
        void onEvent(T t);
    }
}
