package com.lorroto.anime.couple.wallpaper2020;

import android.support.v4.content.FileProvider;

/**
 * The app's file provider, declared in the manifest with the authority "<package>.provider".
 */
public class FileProviderWrapper extends FileProvider {
}
