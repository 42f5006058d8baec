package com.zaltatro.android.app.permission.guide;

import android.content.Context;

/**
 * Keeps the Context and integer type that each guide is built with, for subclasses to read.
 */
public abstract class BasePermissionGuide implements PermissionGuide {
    protected Context context;
    protected int type;

    public BasePermissionGuide(Context context, int type) {
        this.context = context;
        this.type = type;
    }
}
