package com.BrariTra.george_wassouf_2020;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(final GlideBuilder builder) {
        // PREFER_ARGB_8888 asks for full 32-bit colour with alpha when images are decoded.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
