/*
 * Holds the playback states; broadcasts carry them as the enum constant names.
 */
package com.lorroto.anime.couple.wallpaper2020;

/**
 * The audio player's states, as its broadcasts name them.
 */
public class AudioService {
    public enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }
}
