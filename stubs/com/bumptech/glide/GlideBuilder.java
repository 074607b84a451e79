package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Stand-in for Glide's builder, with the shrunk field name the app sets: the decode format, which
 * a GlideModule may change.
 */
public class GlideBuilder {
    public DecodeFormat g = DecodeFormat.PREFER_RGB_565;
}
