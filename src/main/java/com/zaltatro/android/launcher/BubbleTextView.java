package com.zaltatro.android.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * A shortcut on the home screen: its icon above its title, the item it opens as its tag. Its
 * title follows the skin unless told not to; a disabled shortcut shows dimmed.
 */
public class BubbleTextView extends TextView {

    private boolean needSkin = true;
    private int container = -100;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine(true);
    }

    /**
     * Shows the item: its title, its icon (drawn from the shortcut when the item has none yet)
     * and the item as the tag. With animate the change fades in.
     */
    public void applyItemInfo(ItemInfo info, boolean animate) {
        Bitmap icon = info.getIcon();
        if (icon == null) {
            icon = info.createBitmap();
            info.setIcon(icon);
        }
        IconDrawable drawable = new IconDrawable(getResources(), icon);
        drawable.setFilterBitmap(true);
        int size = Launcher.getInstance(getContext()).getDeviceProfile() != null
                ? Launcher.getInstance(getContext()).getDeviceProfile().iconSizePx : icon.getWidth();
        drawable.setBounds(0, 0, size, size);
        setCompoundDrawables(null, drawable, null, null);
        setText(info.title);
        setTag(info);
        container = (int) info.container;
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        }
        updateSkin();
    }

    /** The icon above the title. */
    public Drawable getIcon() {
        return getCompoundDrawables()[1];
    }

    /** Puts the drawable above the title, keeping the bounds of the icon it replaces. */
    public void setIcon(Drawable icon) {
        Drawable old = getIcon();
        if (icon != null && old != null && icon.getBounds().isEmpty()) {
            icon.setBounds(old.getBounds());
        }
        setCompoundDrawables(null, icon, null, null);
    }

    public void setNeedSkin(boolean needSkin) {
        this.needSkin = needSkin;
        updateSkin();
    }

    /** Enables or disables the shortcut; a disabled one is shown at half alpha. */
    public void setEnable(boolean enabled) {
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    /** The container the shortcut now sits in: -100 the desk row, -101 the hot seats. */
    public void setContainer(int container) {
        this.container = container;
    }

    public int getContainer() {
        return container;
    }

    /** Colours the title with the skin: the primary text on the desk row, the secondary one in the hot seats. */
    public void updateSkin() {
        if (!needSkin) {
            return;
        }
        setTextColor(SkinManager2.getInstance().getColor(
                container == -101 ? SkinColorType.SECONDARY_TEXT : SkinColorType.PRIMARY_TEXT));
    }
}
