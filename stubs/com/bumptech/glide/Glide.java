package com.bumptech.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Glide: loads a photo from the app's assets into an ImageView. The GlideModules that
 * the manifest names fill the builder first, and the photo is decoded with the bitmap config that
 * the builder's decode format asks for.
 */
public class Glide {
    /** Filled by the manifest's modules once, on the first load. */
    private static GlideBuilder builder;
    private final Context context;
    private String assetPath;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        if (builder == null) {
            builder = configuredBuilder(context);
        }
        return new Glide(context);
    }

    private static GlideBuilder configuredBuilder(Context context) {
        GlideBuilder configured = new GlideBuilder();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    if ("GlideModule".equals(metaData.get(key))) {
                        ((GlideModule) Class.forName(key).getDeclaredConstructor().newInstance()).a(configured);
                    }
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Unable to set up a GlideModule", e);
        }
        return configured;
    }

    public Glide load(String assetPath) {
        this.assetPath = assetPath;
        return this;
    }

    public void into(ImageView view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = builder.g == DecodeFormat.PREFER_ARGB_8888
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        try (InputStream input = context.getAssets().open(assetPath)) {
            view.setImageBitmap(BitmapFactory.decodeStream(input, null, options));
        } catch (IOException e) {
            view.setImageDrawable(null);
        }
    }
}
