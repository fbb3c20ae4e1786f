/*
 * Covers RxBus and SimpleObserver without Robolectric. The bus tests register a typed consumer,
 * post from one or several threads, and wait on a latch because delivery may happen on another
 * thread. The bus is a shared singleton, so each test unregisters its disposable. Recorder
 * subclasses SimpleObserver to capture the flag passed to onResult, and the observer test checks
 * the last value, the flag and the error message after completion or failure.
 */
package cn.renveto.lib.rxandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class RxTest {

    @Test
    public void busDeliversByEventTypeUntilUnregistered() throws Exception {
        RxBus bus = RxBus.getInstance();
        // Posted before anyone registers and absent from the final list, so the bus does not
        // replay earlier events.
        bus.post("before");
        List<Object> got = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch latch = new CountDownLatch(2);
        // Filtering by CharSequence skips the Integer 1 while both the String and the
        // StringBuilder match, so the latch counts exactly two.
        Disposable disposable = bus.register(CharSequence.class, event -> {
            got.add(event.toString());
            latch.countDown();
        });
        bus.post(1);
        bus.post("a");
        bus.post(new StringBuilder("b"));
        assertTrue(latch.await(5, TimeUnit.SECONDS));

        bus.unregister(disposable);
        bus.post("after");
        // Gives a late delivery of "after" time to appear before the list is compared.
        Thread.sleep(200);
        assertEquals(Arrays.asList("a", "b"), got);
    }

    @Test
    public void busDeliversEveryEventPostedFromSeveralThreads() throws Exception {
        RxBus bus = RxBus.getInstance();
        // Four threads each post 10000 Integers, and every one must arrive, so the latch starts at
        // 40000.
        CountDownLatch latch = new CountDownLatch(4 * 10000);
        Disposable disposable = bus.register(Integer.class, event -> latch.countDown());
        List<Thread> posters = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            Thread poster = new Thread(() -> {
                for (int i = 0; i < 10000; i++) {
                    bus.post(i);
                }
            });
            posters.add(poster);
            poster.start();
        }
        for (Thread poster : posters) {
            poster.join();
        }
        assertTrue("undelivered: " + latch.getCount(), latch.await(10, TimeUnit.SECONDS));
        bus.unregister(disposable);
    }

    static class Recorder extends SimpleObserver<Integer> {
        /**
         * Boxed so that null means onResult was never called.
         */
        Boolean success;

        @Override
        protected void onResult(boolean success) {
            this.success = success;
        }
    }

    @Test
    public void observerKeepsLastValueAndReportsOutcome() {
        Recorder done = new Recorder();
        // just(1, 2) completes synchronously, so the results are ready on the next line; the last
        // item, 2, is kept.
        Observable.just(1, 2).subscribe(done);
        assertEquals(Integer.valueOf(2), done.getResult());
        assertEquals(true, done.success);
        assertEquals("", done.getErrMsg());

        Recorder failed = new Recorder();
        // 3 arrives before the error, so the result stays 3 while the message comes from the
        // exception.
        Observable.just(3).concatWith(Observable.error(new IOException("offline"))).subscribe(failed);
        assertEquals(Integer.valueOf(3), failed.getResult());
        assertEquals(false, failed.success);
        assertEquals("offline", failed.getErrMsg());
    }
}
