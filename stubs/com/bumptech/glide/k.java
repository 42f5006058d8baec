package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.load.b.a.c_2;

/**
 * Stand-in for Glide 3.7.0's {@link RequestManager} under its obfuscated name: wraps the real one.
 * a(model) = load(model), a(String, boolean) = load of the url (the flag named a source the modified loader
 * kept apart; here the plain load), a(int) = onTrimMemory, b() = pauseRequests, c() = resumeRequests,
 * a() = the bitmap pool of Glide; load(model) as a(model) for callers that mix the real name in.
 */
public class k {
    final RequestManager manager;
    private final Context context;

    k(RequestManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public <T> d_2<T> a(T model) {
        return new d_2<T>(manager.load(model));
    }

    public <T> d_2<T> load(T model) {
        return a(model);
    }

    public d_2<String> a(String url, boolean flag) {
        return a(url);
    }

    public void a(int level) {
        manager.onTrimMemory(level);
    }

    public void b() {
        manager.pauseRequests();
    }

    public void c() {
        manager.resumeRequests();
    }

    public c_2 a() {
        return new c_2(Glide.get(context).getBitmapPool());
    }
}
