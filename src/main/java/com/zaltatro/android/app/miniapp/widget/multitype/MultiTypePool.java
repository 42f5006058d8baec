/*
 * Keeps three parallel lists, so one index names a class, its binder and its resolver together.
 * register appends to all three lists and unregister removes from all three at the same index,
 * which keeps them aligned. indexOfClass returns that index, and getItemBinder and getTypeResolver
 * take it as their type argument.
 */
package com.zaltatro.android.app.miniapp.widget.multitype;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型池
 */
public class MultiTypePool implements TypePool{

    private final List<Class<?>> classes = new ArrayList<>();

    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();

    private final List<TypeResolver<?>> resolvers = new ArrayList<>();

    public MultiTypePool() {
    }

    @Override
    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> viewDelegate, TypeResolver<T> itemType) {
        Checks.requireNonNull(clazz);
        Checks.requireNonNull(viewDelegate);
        Checks.requireNonNull(itemType);

        // Duplicates are allowed. A class registered twice holds two indexes, and indexOfClass
        // returns the first.
        classes.add(clazz);
        binders.add(viewDelegate);
        resolvers.add(itemType);
    }

    @Override
    public boolean unregister(Class<?> clazz) {
        Checks.requireNonNull(clazz);
        boolean flag = false;
        // The loop runs until indexOf returns -1, so every registration of the class is removed.
        // It returns false if there was none.
        while(true){
            int index = classes.indexOf(clazz);
            if(index == -1){
                return flag;
            }
            classes.remove(index);
            binders.remove(index);
            resolvers.remove(index);
            flag = true;
        }
    }

    @Override
    public int indexOfClass(Class<?> clazz) {
        Checks.requireNonNull(clazz);
        //先寻找直接分类
        int index = classes.indexOf(clazz);
        if(index != -1) {
            return index;
        }

        //寻找可赋值的父类型
        for(int i = 0;i < classes.size();++i) {
            if(classes.get(i).isAssignableFrom(clazz)) {
                return i;
            }
        }

        //寻找不到，返回-1
        return -1;
    }

    @Override
    public ItemViewBinder<?, ?> getItemBinder(int type) {
        // An index outside the list throws IndexOutOfBoundsException, so a -1 from indexOfClass
        // must not be passed here.
        return binders.get(type);
    }

    @Override
    public TypeResolver<?> getTypeResolver(int type) {
        return resolvers.get(type);
    }
}
