package com.zaltatro.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads an object of a known class: the classes of the stream are looked up through that class's
 * loader (the app's), which the platform's default lookup may not reach.
 */
public class TypedObjectInputStream extends ObjectInputStream {
    private final Class<?> type;

    public TypedObjectInputStream(InputStream in, Class<?> type) throws IOException {
        super(in);
        this.type = type;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return Class.forName(desc.getName(), false, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            return super.resolveClass(desc);
        }
    }
}
