package com.bumptech.glide.load;

/** Stand-in for Glide 3.7.0's {@link ResourceDecoder} under its obfuscated name. */
public interface e_2<T, Z> extends ResourceDecoder<T, Z> {
}
