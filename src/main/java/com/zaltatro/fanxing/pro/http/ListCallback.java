package com.zaltatro.fanxing.pro.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * A live-service callback whose data is a JSON array: each element is read into the given class
 * and the list goes to onSuccess (empty for no data). Data that is not an array fails as a protocol
 * error.
 */
public abstract class ListCallback<T> extends DataCallback<String> {

    private final Class<T> itemClass;

    public ListCallback(Class<T> itemClass) {
        super(String.class);
        this.itemClass = itemClass;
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
                for (JsonElement item : array) {
                    list.add(gson.fromJson(item, itemClass));
                }
            } catch (JsonParseException e) {
                fail(-1, e.getMessage(), ErrorType.protocol);
                return;
            }
        }
        onSuccess(list);
    }
}
