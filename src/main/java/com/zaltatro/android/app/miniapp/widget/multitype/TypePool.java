/*
 * Contract for a registry that links an item class to a binder and a type resolver, and looks both
 * up by the integer index that indexOfClass returns.
 */
package com.zaltatro.android.app.miniapp.widget.multitype;

public interface TypePool {

    <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> viewDelegate,
                      TypeResolver<T> itemType);

    boolean unregister(Class<?> clazz);

    int indexOfClass(Class<?> clazz);

    ItemViewBinder<?, ?> getItemBinder(int type);

    TypeResolver<?> getTypeResolver(int type);

}
