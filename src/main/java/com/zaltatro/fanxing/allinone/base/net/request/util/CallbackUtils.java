package com.zaltatro.fanxing.allinone.base.net.request.util;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.allinone.base.request.HttpCallback;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/** Helpers of the live-service request callbacks: the main thread, and the type a callback expects. */
public final class CallbackUtils {
    private static volatile Handler mainHandler;

    private CallbackUtils() {
    }

    /** Runs task now when called on the main thread, else posts it there. */
    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    /**
     * The type argument T with which callbackClass (or a class it extends) implements HttpCallback,
     * e.g. String for a callback of HttpCallback&lt;String&gt;; Object when the class leaves it open.
     * An array type comes back as a GenericArrayType (byte[] reads "byte[]"), as callers test for it.
     */
    public static Type resolveType(Class<?> callbackClass) {
        Type type = findType(callbackClass);
        if (type instanceof Class && ((Class<?>) type).isArray()) {
            return new ArrayType(((Class<?>) type).getComponentType());
        }
        return type;
    }

    private static Type findType(Class<?> callbackClass) {
        for (Class<?> c = callbackClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == HttpCallback.class) {
                    Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                    return argument instanceof TypeVariable ? Object.class : argument;
                }
            }
            Type parent = c.getGenericSuperclass();
            if (parent instanceof ParameterizedType && HttpCallback.class.isAssignableFrom(c.getSuperclass())) {
                Type argument = ((ParameterizedType) parent).getActualTypeArguments()[0];
                if (!(argument instanceof TypeVariable)) {
                    return argument;
                }
            }
        }
        return Object.class;
    }

    private static final class ArrayType implements GenericArrayType {
        private final Class<?> component;

        ArrayType(Class<?> component) {
            this.component = component;
        }

        @Override
        public Type getGenericComponentType() {
            return component;
        }

        @Override
        public String toString() {
            return component.getName() + "[]";
        }
    }
}
