package com.zaltatro.common.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    /**
     * The items of a list handed over as one object (an intent's serializable extra) that are of
     * the given type, as a list of that type; an empty list when the object is no list.
     */
    public static <T> List<T> castList(Object object, Class<T> type) {
        List<T> result = new java.util.ArrayList<>();
        if (object instanceof Collection) {
            for (Object item : (Collection<?>) object) {
                if (type.isInstance(item)) {
                    result.add(type.cast(item));
                }
            }
        }
        return result;
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Null and empty both give 0.
     */
    public static int sizeOf(Collection collection) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        return collection.size();
    }

    /**
     * Returns null for a null or empty list or an out-of-range index; a stored null element is
     * indistinguishable.
     */
    public static <T> T getItem(List<T> list, int i) {
        if (isEmpty(list) || i < 0 || i >= list.size()) {
            return null;
        }
        return list.get(i);
    }

    /** Whether the list holds a position i (the element there may be null). */
    public static boolean hasItemAt(List<?> list, int i) {
        return list != null && i >= 0 && i < list.size();
    }

    public static boolean isNotEmpty(Collection collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Map map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean hasItems(Collection collection) {
        return isNotEmpty(collection);
    }

    public static boolean a(Collection collection) {
        return isEmpty(collection);
    }

    /** True for text that holds more than white space. */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** Turns one element into what join writes for it. */
    public interface ElementFormatter<T> {
        Object format(T element);
    }

    /** The formatted elements, separator between them; "" for null or empty. */
    public static <T> String join(String separator, Collection<T> items, ElementFormatter<? super T> formatter) {
        if (isEmpty(items)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<T> it = items.iterator();
        while (it.hasNext()) {
            T item = it.next();
            sb.append(formatter == null ? item : formatter.format(item));
            if (it.hasNext() && separator != null) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
