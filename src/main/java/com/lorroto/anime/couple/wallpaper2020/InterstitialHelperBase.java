/*
 * Holds static state shared by interstitial helpers, plus a receiver for audio service broadcasts.
 * When a paused playback state arrives while captureNextItem is set, the receiver stores the
 * broadcast's audio item in lastAudioItem and clears the flag, so one request captures one item.
 */
package com.lorroto.anime.couple.wallpaper2020;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    /**
     * Set elsewhere to ask for the next paused item; the receiver resets it after one capture.
     */
    static boolean captureNextItem;
    static AudioItem lastAudioItem;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver serviceReceiver;

    public static class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Remembers the current audio item when playback is paused
         * and an item is waiting to be captured.
         *
         * @param context Context
         * @param intent Intent
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ((intent != null) && ("".equals(intent.getAction())))
            {
                String stateString = intent.getStringExtra("");

                // valueOf throws IllegalArgumentException for a string naming no PlaybackState
                // constant and NullPointerException for null.
                AudioService.PlaybackState
                        state = AudioService.PlaybackState.valueOf(stateString);

                switch(state)
                {
                    case Paused:
                        if (captureNextItem) {
                            lastAudioItem = intent.getParcelableExtra("");
                            captureNextItem = false;
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
