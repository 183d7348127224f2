package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Feedback to the user (kind 22): a short tone for a good scan or answer, a longer tone with a
 * vibration for an error or a warning. The tones play on the notification stream, which the
 * volume keys control on the screens that called resume().
 */
public final class UserFeedback {
    public final Object host;
    public final int kind;

    public UserFeedback(final Object host, final int kind) {
        this.host = host;
        this.kind = kind;
    }

    // Called when a screen is entered or resumed.
    public void resume() {
        if (host instanceof Activity) {
            ((Activity) host).setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        }
    }

    public void notifySuccess() {
        playTone(ToneGenerator.TONE_PROP_ACK, 150);
    }

    public void notifyError() {
        playTone(ToneGenerator.TONE_SUP_ERROR, 600);
        vibrate(500);
    }

    public void notifyWarning() {
        playTone(ToneGenerator.TONE_PROP_PROMPT, 400);
        vibrate(250);
    }

    public void playTone(final int tone, final int durationMs) {
        final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        generator.startTone(tone, durationMs);
        // The generator holds a native player; it is released once the tone has played.
        new Handler(Looper.getMainLooper()).postDelayed(generator::release, durationMs + 100L);
    }

    public void vibrate(final long durationMs) {
        final Vibrator vibrator = (Vibrator) ((Context) host).getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(durationMs);
        }
    }
}
