/*
 * Collects tests for utility classes that use device services, each run against Robolectric
 * shadows or a local server. They cover AudioUtils focus requests, ClickSparer's time window,
 * DeviceUtils ids from a shadowed TelephonyManager, DispUtils conversions and screen strings under
 * fixed qualifiers, KeypadUtils reacting to global layout passes, NetUtils reachability over
 * HTTPS, and TimeCounter ticks delivered on the main looper. The HTTPS test changes the
 * process-wide default socket factory and puts it back in a finally block.
 */
package cn.renveto.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void audioFocusOnTheMusicStream() {
        // Without a stream or hint, the shadow's last request shows STREAM_MUSIC and
        // AUDIOFOCUS_GAIN.
        AudioUtils.requestAudioFocus(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audio).getLastAudioFocusRequest().streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        AudioUtils.requestAudioFocus(app, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(audio).getLastAudioFocusRequest().streamType);
        AudioUtils.abandonAudioFocus(app);
    }

    @Test
    public void clicksWithinTheWindowAreDense() throws Exception {
        // The first call in a window is not dense, a second within 500 ms is, and after a 600 ms
        // sleep the window has passed.
        assertFalse(ClickSparer.isDense(500));
        assertTrue(ClickSparer.isDense(500));
        Thread.sleep(600);
        assertFalse(ClickSparer.isDense(500));
        // The overload with no window, called right after, counts as dense, so its default window
        // covers that short gap.
        assertTrue(ClickSparer.isDense());
    }

    @Test
    public void deviceIdsPreferTheFirstImei() {
        // Reading the IMEI and MEID needs the phone-state permission on Android, so it is granted
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Only slot 1 has an IMEI at first, and getDeviceId returns it; once slot 0 is set it is
        // preferred.
        shadowOf(tm).setImei(1, "222222222222222");
        shadowOf(tm).setMeid("A0000000000001");
        assertEquals("222222222222222", DeviceUtils.getDeviceId(app));
        shadowOf(tm).setImei(0, "111111111111111");
        Map<String, String> ids = DeviceUtils.getDeviceIds(app);
        assertEquals("111111111111111", ids.get(DeviceUtils.KEY_ID_IMEI1));
        assertEquals("A0000000000001", ids.get(DeviceUtils.KEY_ID_MEID));
        assertEquals("111111111111111", DeviceUtils.getDeviceId(app));
        assertNotNull(DeviceUtils.getSn(app));
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp-xhdpi")
    public void displayConversionsAndScreenInfo() {
        // The qualifiers give density 2, so 10 dp is 20 px and 10.3 sp is 20.6, rounded to 21 with
        // a font scale of 1.
        assertEquals(20, DispUtils.dp2px(app, 10));
        assertEquals(21, DispUtils.sp2px(app, 10.3f));
        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        assertTrue(DispUtils.getTextWidth(paint, "wide text") > DispUtils.getTextWidth(paint, "w"));
        String info = DispUtils.getScreenInfo(app);
        // w400dp-h600dp at density 2 is 800x1200 px; the string starts with height x width and
        // ends with the width in dp.
        assertTrue(info, info.startsWith("resolution : 1200x800\n"));
        assertTrue(info, info.endsWith("screenWidth : 400.0dp\n"));
        assertTrue(DispUtils.getRealScreenInfo(app).contains("density    : 2.0\n"));
    }

    @Test
    public void keypadFollowsTheCoveredBottom() throws Throwable {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Boolean> changes = new ArrayList<>();
        KeypadUtils keypad = new KeypadUtils(activity);
        keypad.setListener(changes::add);
        View decor = activity.getWindow().getDecorView();
        // The first layout pass, with the display at full height, reports not showing, and the
        // fallback 300 comes back because no height has been measured yet.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(keypad.isShowing());
        assertEquals(300, keypad.getKeypadHeight(300));

        // The keyboard leaves a smaller visible frame, which Robolectric takes from the display.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getRootView().getHeight() - 700);
        // The display is 700 px shorter than the root view, so the visible frame loses 700 px,
        // which is taken as the keypad height.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(keypad.isShowing());
        assertEquals(700, keypad.getKeypadHeight(300));

        // Hidden again: not showing, while the last height is kept.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getRootView().getHeight());
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(keypad.isShowing());
        assertEquals(700, keypad.getKeypadHeight(300));
        // The listener is called on each pass, the first false included.
        assertEquals("[false, true, false]", changes.toString());
    }

    @Test
    public void reachableOnlyOnHttps200() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        // The first response is a 200 by default, the second a 503.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(503));
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Trusts the server's certificate process-wide so HttpsURLConnection can complete the
        // handshake; restored in finally.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        try {
            String url = server.url("/").toString();
            // The first call takes the 200 and the second the 503; the plain http URL, a stopped
            // server and a string that is no URL all give false.
            assertTrue(NetUtils.isAvailable(url));
            assertFalse(NetUtils.isAvailable(url));
            assertFalse(NetUtils.isAvailable(url.replace("https:", "http:")));
            server.shutdown();
            assertFalse(NetUtils.isAvailable(url));
            assertFalse(NetUtils.isAvailable("not a url"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        }
    }

    @Test
    public void counterTicksOnTheMainThreadUntilReleased() throws Exception {
        TimeCounter counter = new TimeCounter();
        List<Long> ticks = new ArrayList<>();
        // start returns true when it begins; a second start while running returns false, and its
        // callback never adds -1.
        assertTrue(counter.start(0, 20, (c, time) -> ticks.add(time)));
        assertFalse(counter.start(0, 20, (c, time) -> ticks.add(-1L)));
        Thread.sleep(200);
        // Ticks are posted to the main looper, so none run until it is idled, even after 200 ms.
        assertTrue(ticks.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the paused looper runs the queued ticks at once, more than one of them.
        assertTrue(ticks.size() > 1);
        assertTrue(ticks.get(0) >= 0);

        // After release no further tick reaches the list, even after waiting and idling, and start
        // returns false.
        counter.release();
        int seen = ticks.size();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen, ticks.size());
        assertFalse(counter.start(0, 20, (c, time) -> ticks.add(-1L)));
    }
}
