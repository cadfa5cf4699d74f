package com.dradenex.principlecenteredleadership;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Prefers ARGB_8888 when decoding images.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(f_2 builder) {
        // Favors image quality over memory: ARGB_8888 uses four bytes per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
