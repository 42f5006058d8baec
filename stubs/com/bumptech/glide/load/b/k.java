package com.bumptech.glide.load.b;

import com.bumptech.glide.load.engine.Resource;

/**
 * Stand-in for Glide 3.7.0's {@link Resource} under its obfuscated name: b() = get(), a() = getSize(),
 * c() = recycle(). {@link #of} lets a real resource be seen under this name.
 */
public interface k<Z> extends Resource<Z> {
    Z b();

    int a();

    void c();

    static <Z> k<Z> of(final Resource<Z> resource) {
        if (resource instanceof k) {
            return (k<Z>) resource;
        }
        return resource == null ? null : new k<Z>() {
            @Override public Z b() { return resource.get(); }
            @Override public int a() { return resource.getSize(); }
            @Override public void c() { resource.recycle(); }
            @Override public Z get() { return resource.get(); }
            @Override public int getSize() { return resource.getSize(); }
            @Override public void recycle() { resource.recycle(); }
        };
    }
}
