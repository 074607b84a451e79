/*
 * Drives InterstitialHelperBase.AudioServiceReceiver directly with hand-built intents and reads
 * its static fields, lastAudioItem and captureNextItem, after each one.
 */
package com.lorroto.anime.couple.wallpaper2020;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audio receiver, with the action and extra names that the code gives. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /**
     * The action and extra name are passed exactly as the receiver's code gives them; the state
     * goes in as an enum constant name.
     */
    private static void receive(String action, String state) {
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(action).putExtra("", state));
    }

    @Test
    public void pausedRecordsTheItemOnceAfterCaptureIsAsked() {
        AudioItem earlier = new AudioItem();
        InterstitialHelperBase.lastAudioItem = earlier;
        InterstitialHelperBase.captureNextItem = true;

        // Neither a Playing state nor a Paused state under another action may touch the item or
        // the capture flag.
        receive("", AudioService.PlaybackState.Playing.name());
        receive("other", AudioService.PlaybackState.Paused.name());
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);
        assertTrue(InterstitialHelperBase.captureNextItem);

        // The item is read from the same extra as the state, which holds no AudioItem here.
        receive("", AudioService.PlaybackState.Paused.name());
        assertNull(InterstitialHelperBase.lastAudioItem);
        assertFalse(InterstitialHelperBase.captureNextItem);

        // With the flag now cleared, another Paused leaves the item as set.
        InterstitialHelperBase.lastAudioItem = earlier;
        receive("", AudioService.PlaybackState.Paused.name());
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);

        // A state name with no matching constant makes the receiver throw, as Enum.valueOf does.
        assertThrows(IllegalArgumentException.class, () -> receive("", "Rewinding"));
    }
}
