/*
 * Glide module that sets the preferred bitmap decode format to ARGB_8888.
 */
package com.dradenex.principlecenteredleadership;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Prefers ARGB_8888 when decoding images.
 */
public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Left empty, so no components are added or replaced.
     */
    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
