package com.zaltatro.android.skin.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.model.DownloadTask2;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme preview of the skin preview page, built inside the page's preview container: the
 * theme's preview picture (a fling moves through the page's theme list), its name, a close button
 * and the apply button, whose text follows the theme's state. A click on the button hands the
 * theme to the page's PreviewListener, which checks and applies it.
 */
public class SkinPreviewWidget {

    /** Where the previewed theme comes from. */
    public enum PreviewType {
        ONLINE,
        LOCAL
    }

    public interface PreviewListener {
        void onApplyClick(ThemeItem item, PreviewType type, boolean retry);

        void onClose();
    }

    private final DelegateFragment fragment;
    private final Activity activity;
    private final View container;
    private final ImageView previewImage;
    private final TextView nameText;
    private final TextView applyButton;

    private PreviewListener previewListener;
    private ThemeItem themeItem;
    private PreviewType previewType = PreviewType.ONLINE;
    private int previewSource;
    private boolean autoUpdate;
    private boolean active;
    private final ArrayList<ThemeItem> themeList = new ArrayList<>();

    public SkinPreviewWidget(DelegateFragment fragment, Activity activity, View container) {
        this.fragment = fragment;
        this.activity = activity;
        this.container = container;

        previewImage = new ImageView(activity);
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        nameText = new TextView(activity);
        nameText.setTextColor(Color.WHITE);
        applyButton = new TextView(activity);
        applyButton.setTextColor(Color.WHITE);
        applyButton.setBackgroundColor(Color.parseColor("#FF2F8FE8"));
        applyButton.setGravity(Gravity.CENTER);
        TextView closeButton = new TextView(activity);
        closeButton.setText("\u00d7");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(24);

        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            group.addView(previewImage, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            closeParams.setMargins(pad, pad, pad, pad);
            group.addView(closeButton, closeParams);
            FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            nameParams.bottomMargin = pad * 5;
            group.addView(nameText, nameParams);
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, pad * 3, Gravity.BOTTOM);
            buttonParams.setMargins(pad, pad, pad, pad);
            group.addView(applyButton, buttonParams);
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewListener != null) {
                    previewListener.onClose();
                }
            }
        });
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showNeighbour(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        previewImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    public void setPreviewListener(PreviewListener listener) {
        this.previewListener = listener;
    }

    /** True from the first theme shown until release. */
    public boolean isActive() {
        return active;
    }

    public ThemeItem getThemeItem() {
        return themeItem;
    }

    /**
     * Shows a theme: its name, its button and, with loadPreview, its preview picture. With
     * addToList the theme joins the theme list when the list lacks it.
     */
    public void setThemeItem(ThemeItem item, boolean addToList, boolean loadPreview) {
        themeItem = item;
        active = true;
        if (item == null) {
            return;
        }
        if (addToList && !themeList.contains(item)) {
            themeList.add(item);
        }
        nameText.setText(item.getThemeName());
        if (loadPreview && item.getPreviewUrl() != null) {
            Glide.with(fragment).load(item.getPreviewUrl()).into(previewImage);
        }
        refreshButton(false);
    }

    /** The themes a fling moves through; the theme shown stays in it. */
    public void setThemeList(ArrayList<ThemeItem> list) {
        themeList.clear();
        if (list != null) {
            themeList.addAll(list);
        }
        if (themeItem != null && !themeList.contains(themeItem)) {
            themeList.add(0, themeItem);
        }
    }

    private void showNeighbour(int step) {
        int index = themeList.indexOf(themeItem);
        int next = index + step;
        if (index < 0 || next < 0 || next >= themeList.size()) {
            return;
        }
        setThemeItem(themeList.get(next), false, true);
    }

    public void setPreviewType(PreviewType type) {
        if (type != null) {
            previewType = type;
        }
    }

    public void setPreviewSource(int previewSource) {
        this.previewSource = previewSource;
    }

    public int getPreviewSource() {
        return previewSource;
    }

    /** With autoUpdate a theme that waits for an update is updated as soon as it is shown. */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
        if (autoUpdate && themeItem != null && previewListener != null
                && (themeItem.getState() == ThemeState.UPDATE || themeItem.getState() == ThemeState.UPDATE_USING)) {
            previewListener.onApplyClick(themeItem, previewType, false);
        }
    }

    /** Redraws the button from the theme's state. */
    public void refreshButton(boolean animate) {
        setButtonState(themeItem == null ? ThemeState.DOWNLOAD : themeItem.getState());
    }

    /**
     * After a sign-in, sign-out or purchase: the button is redrawn, and a paid theme shows which
     * membership it needs.
     */
    public void refreshPrivilege(boolean userChanged) {
        refreshButton(false);
        if (themeItem != null && themeItem.isPrivilegeTheme()) {
            String need = themeItem.isMusicPackageTheme() ? "\u97f3\u4e50\u5305" : "VIP";
            nameText.setText(themeItem.getThemeName() + " (" + need + ")");
        }
    }

    /** Shows a state on the button, whatever the theme's own state. */
    public void setButtonState(ThemeState state) {
        String text;
        switch (state) {
            case DOWNLOADING:
                text = "\u4e0b\u8f7d\u4e2d";
                break;
            case USE:
                text = "\u4f7f\u7528";
                break;
            case USING:
                text = "\u4f7f\u7528\u4e2d";
                break;
            case UPDATE:
            case UPDATE_USING:
                text = "\u66f4\u65b0";
                break;
            default:
                text = "\u4e0b\u8f7d\u5e76\u4f7f\u7528";
                break;
        }
        applyButton.setText(text);
        applyButton.setEnabled(state != ThemeState.USING && state != ThemeState.DOWNLOADING);
    }

    private void onButtonClick() {
        if (themeItem == null || previewListener == null) {
            return;
        }
        ThemeState state = themeItem.getState();
        if (state == ThemeState.USING || state == ThemeState.DOWNLOADING) {
            return;
        }
        previewListener.onApplyClick(themeItem, previewType, false);
    }

    /** Applies the theme once more after a failed apply; false when there is nothing to retry. */
    public boolean retryApply() {
        if (!active || themeItem == null || previewListener == null || themeItem.getState() == ThemeState.USING) {
            return false;
        }
        previewListener.onApplyClick(themeItem, previewType, true);
        return true;
    }

    /** Marks the button DOWNLOADING while the downloader holds a task for the theme shown. */
    public void updateDownloadTasks(List<DownloadTask2> tasks) {
        if (themeItem == null || tasks == null) {
            return;
        }
        for (DownloadTask2 task : tasks) {
            if (task.getThemeId() == themeItem.getThemeId()) {
                setButtonState(ThemeState.DOWNLOADING);
                return;
            }
        }
        refreshButton(false);
    }

    public void setBackground(Bitmap bitmap) {
        container.setBackgroundDrawable(bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap));
    }

    public void relayout() {
        container.requestLayout();
    }

    public void release() {
        active = false;
        previewListener = null;
    }
}
