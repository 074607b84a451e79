/*
 * A Parcelable with no fields: writeToParcel writes nothing and createFromParcel reads nothing, so
 * each item rebuilt from a parcel is a fresh, empty instance.
 */
package com.lorroto.anime.couple.wallpaper2020;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio item as the player's broadcasts carry it.
 */
public class AudioItem implements Parcelable {
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
