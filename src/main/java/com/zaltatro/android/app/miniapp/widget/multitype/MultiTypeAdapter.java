package com.zaltatro.android.app.miniapp.widget.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter that hands each item to the ItemViewBinder registered for its class.
 * The view type is the binder's index in the TypePool plus the resolver's type.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<?> items;
    private final TypePool typePool;

    public MultiTypeAdapter() {
        this(Collections.emptyList());
    }

    public MultiTypeAdapter(List<?> items) {
        this(items, new MultiTypePool());
    }

    public MultiTypeAdapter(List<?> items, TypePool typePool) {
        this.items = Checks.requireNonNull(items);
        this.typePool = Checks.requireNonNull(typePool);
    }

    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        typePool.unregister(clazz);
        binder.adapter = this;
        typePool.register(clazz, binder, new ConstantTypeResolver<T>());
    }

    public void setItems(List<?> items) {
        this.items = Checks.requireNonNull(items);
    }

    public List<?> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        Object item = items.get(position);
        int index = typePool.indexOfClass(item.getClass());
        if (index == -1) {
            throw new IllegalStateException("No ItemViewBinder registered for " + item.getClass().getName());
        }
        TypeResolver<Object> resolver = (TypeResolver<Object>) typePool.getTypeResolver(index);
        return index + resolver.getItemType(position, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typePool.getItemBinder(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        binderOf(holder).onBindViewHolder(holder, items.get(position), payloads);
    }

    @Override
    public long getItemId(int position) {
        Object item = items.get(position);
        return rawBinder(getItemViewType(position)).getItemId(item);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        binderOf(holder).onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return binderOf(holder).onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        binderOf(holder).onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        binderOf(holder).onViewDetachedFromWindow(holder);
    }

    private ItemViewBinder<Object, RecyclerView.ViewHolder> binderOf(RecyclerView.ViewHolder holder) {
        return rawBinder(holder.getItemViewType());
    }

    @SuppressWarnings("unchecked")
    private ItemViewBinder<Object, RecyclerView.ViewHolder> rawBinder(int viewType) {
        return (ItemViewBinder<Object, RecyclerView.ViewHolder>) typePool.getItemBinder(viewType);
    }
}
