/*
 * Requests and releases audio focus through the system AudioManager, and does nothing when the
 * service is unavailable.
 */
package cn.renveto.lib.utils;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

public class AudioUtils {
    /**
     * Defaults to the music stream with a permanent focus gain.
     */
    public static void requestAudioFocus(@NonNull Context ctx) {
        requestAudioFocus(ctx, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void requestAudioFocus(@NonNull Context ctx, int streamType, int durationHint) {
        final AudioManager audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            // The focus listener is null, so focus changes are not reported back to the app.
            audioManager.requestAudioFocus(null, streamType, durationHint);
        }
    }

    public static void abandonAudioFocus(@NonNull Context ctx) {
        final AudioManager audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            audioManager.abandonAudioFocus(null);
        }
    }
}
