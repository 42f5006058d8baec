package com.zaltatro.android.app.miniapp.main.event;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.main.process.MessageCallback;

import java.io.Serializable;

/**
 * Builds a message between the mini-app process and the main process: its code as
 * {@code what}, its values in the data bundle, and the callback for the reply, which
 * {@link MiniAppMessageSender} registers before it sends the message.
 */
public class MessageBuilder {

    private final int what;
    private final Bundle data = new Bundle();
    private MessageCallback callback;

    private MessageBuilder(int what) {
        this.what = what;
    }

    public static MessageBuilder create(int what) {
        return new MessageBuilder(what);
    }

    public static MessageBuilder obtain(int what) { return create(what); }
    public static MessageBuilder forSync(int what) { return create(what); }
    public static MessageBuilder forAsync(int what) { return create(what); }
    public static MessageBuilder createAsync(int what) { return create(what); }

    /** Puts a value into the message's data under its own type; null puts nothing. */
    public MessageBuilder put(String key, Object value) {
        if (value == null) {
            return this;
        }
        if (value instanceof String) {
            data.putString(key, (String) value);
        } else if (value instanceof Integer) {
            data.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            data.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            data.putBoolean(key, (Boolean) value);
        } else if (value instanceof Double) {
            data.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            data.putFloat(key, (Float) value);
        } else if (value instanceof Bundle) {
            data.putBundle(key, (Bundle) value);
        } else if (value instanceof String[]) {
            data.putStringArray(key, (String[]) value);
        } else if (value instanceof long[]) {
            data.putLongArray(key, (long[]) value);
        } else if (value instanceof int[]) {
            data.putIntArray(key, (int[]) value);
        } else if (value instanceof Parcelable) {
            data.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            data.putSerializable(key, (Serializable) value);
        } else {
            data.putString(key, value.toString());
        }
        return this;
    }

    public MessageBuilder setCallback(MessageCallback callback) {
        this.callback = callback;
        return this;
    }

    public Message build() {
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        // The callback stays in this process: the sender takes it off the message and registers
        // it for the reply to this message's code.
        message.obj = callback;
        return message;
    }
}
