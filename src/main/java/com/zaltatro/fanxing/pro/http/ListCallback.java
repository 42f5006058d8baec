package com.zaltatro.fanxing.pro.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A live-service callback whose data is a JSON array: each element is read into the given class
 * and the list goes to onSuccess (empty for no data). Data that is not an array fails as a protocol
 * error.
 */
public abstract class ListCallback<T> extends DataCallback<String> {

    private final Class<T> itemClass;

    /** The type of the whole list (a List of the item class), when the caller gives it. */
    private final Type listType;

    public ListCallback(Class<T> itemClass) {
        this(itemClass, null);
    }

    /** listType is the list's full generic type, which Gson then reads the array as at once. */
    public ListCallback(Class<T> itemClass, Type listType) {
        super(String.class);
        this.itemClass = itemClass;
        this.listType = listType;
    }

    public abstract void onSuccess(List<T> list);

    @Override
    public void success(String data, long time) {
        List<T> list = new ArrayList<>();
        if (data != null && data.trim().length() > 0) {
            try {
                JsonElement element = new JsonParser().parse(data);
                if (!element.isJsonArray()) {
                    fail(-1, "data is not a list", ErrorType.protocol);
                    return;
                }
                JsonArray array = element.getAsJsonArray();
                Gson gson = new Gson();
                if (listType != null) {
                    List<T> read = gson.fromJson(array, listType);
                    if (read != null) {
                        list.addAll(read);
                    }
                } else {
                    for (JsonElement item : array) {
                        list.add(gson.fromJson(item, itemClass));
                    }
                }
            } catch (JsonParseException e) {
                fail(-1, e.getMessage(), ErrorType.protocol);
                return;
            }
        }
        onSuccess(list);
    }
}
