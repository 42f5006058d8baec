/*
 * Holds one menu entry's id, position, flags, display state and a lazily created Intent, and is
 * also the click listener for the entry's view. A click is first reported to DataCollector and
 * then passed to the ItemClickListener together with this item, so the receiver can read the id or
 * tag to decide what to do.
 */
package com.zaltatro.android.app.player.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;

/**
 * 菜单项
 */
public class MenuItem2 implements View.OnClickListener {

    public static interface ItemClickListener {
        void onItemClick(View view, MenuItem2 item);
    }

    private int itemId;
    private String label;
    private int position;
    private String subtitle;
    private Bitmap icon;
    private boolean enabled = true;
    private boolean selected = false;
    private ItemClickListener listener;
    private int flags;
    private Intent intent;

    private boolean checked = false;
    private int tag = -1;
    private int resultCode = -1;

    public MenuItem2(int itemId, int position, int flags, ItemClickListener listener) {
        super();
        this.itemId = itemId;
        this.position = position;
        this.listener = listener;
        this.flags = flags;
    }

    /**
     * Leaves flags at 0, unlike the four-argument constructor.
     */
    public MenuItem2(int itemId, int position, ItemClickListener listener) {
        super();
        this.itemId = itemId;
        this.position = position;
        this.listener = listener;
    }

    public int getItemId() {
        return itemId;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Does nothing when no listener was given, so an item built with a null listener ignores
     * clicks.
     */
    public void performClick(View view) {
        if (listener != null) {
            listener.onItemClick(view, this);
        }
    }

    public int getFlags() {
        return flags;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Returns this so the tag can be set in the same expression that constructs the item.
     */
    public MenuItem2 setTag(int tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Creates an empty Intent on first access and returns that same instance afterwards, so
     * callers can fill it in place and never receive null.
     */
    public Intent getIntent() {
        if (intent == null) {
            intent = new Intent();
        }
        return intent;
    }

    @Override
    public void onClick(View v) {
        // Tracking errors of any kind are swallowed, so a failure in data collection cannot stop
        // the listener from running.
        try{
            DataCollector.getInstance().trackClick(v);
        }catch(Throwable e){}
        performClick(v);
    }
}
