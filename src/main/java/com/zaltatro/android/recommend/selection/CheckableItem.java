package com.zaltatro.android.recommend.selection;

/**
 * An item of a list that the user picks from, with whether it is picked. The flag lives beside
 * the item, so the item itself stays as the server sent it.
 */
public class CheckableItem<T> {
    public boolean checked;
    private final T data;

    public CheckableItem(T data) {
        this.data = data;
    }

    public static <T> CheckableItem<T> wrap(T data) {
        return new CheckableItem<>(data);
    }

    public T getData() {
        return data;
    }
}
