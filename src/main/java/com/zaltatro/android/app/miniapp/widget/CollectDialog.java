/*
 * Builds a dialog body with a title, a content line, a check box and a container, and changes
 * their texts by a type string. setTitleByType, setContentByType and updateConfirmHint each map
 * the keys "copy", "song", "album", "songSheet" and "mv" to string resources or to a
 * positive-button label. isAgreed reads the check box. These methods use view fields that are only
 * assigned in makeBodyView, so they work only after that has run. configWindow stretches the
 * window to full width with 40 dp of padding on each side.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 收藏弹窗
 */
public class CollectDialog extends BaseDialog2 {


    private TextView titleView;
    private TextView contentView;
    private CheckBox agreeBox;
    private LinearLayout container;

    /**
     * The positive label starts as 允许 and the negative as 取消; updateConfirmHint can replace the
     * positive label later.
     */
    public CollectDialog(Context context) {
        super(context);
        setTitleVisible(false);
        setPositiveHint("允许");
        setNegativeHint("取消");
        disableSkin(R.drawable.jt);
    }


    @Override
    protected View makeBodyView() {
        // This local variable hides the field of the same name, which is why the next lines assign
        // through this.contentView.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bwo, null);
        // The title id comes from the common library's R class, while the other ids come from the
        // app's R class.
        titleView = (TextView) contentView.findViewById(com.zaltatro.common.R.id.flow_tips_dialog_title);
        this.contentView = (TextView) contentView.findViewById(R.id.e08);
        agreeBox = (CheckBox) contentView.findViewById(R.id.p2);
        container = (LinearLayout) contentView.findViewById(R.id.c5c);
        return contentView;
    }

    protected boolean isUseCustomBg() {
        return true;
    }

    @Override
    protected void configWindow(Context context) {
        super.configWindow(context);
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The decor view padding leaves a 40 dp gap at each side even though the width is
        // MATCH_PARENT.
        decorView.setPadding(DisplayUtil.dpToPx(mContext, 40.0F), 0, DisplayUtil.dpToPx(mContext, 40.0F), 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }


    /**
     * agreeBox is assigned in makeBodyView, so calling this before the body is built throws
     * NullPointerException.
     */
    public boolean isAgreed() {
        return agreeBox.isChecked();
    }

    public void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContentByType(String type) {
        // Unknown types keep -1 and reach the default branch below. A null type throws
        // NullPointerException, because Java's switch on a String does not accept null.
        int realLevel = -1;
        switch (type) {
            case "copy":
                realLevel = 4;
                break;
            case "song":
                realLevel = 0;
                break;
            case "album":
                realLevel = 1;
                break;
            case "songSheet":
                realLevel = 2;
                break;
            case "mv":
                realLevel = 3;
                break;
        }
        String content = "";

        switch (realLevel) {
            case 0 /*单曲*/:
                // Only "song" hides the content view; content stays empty and is still passed to
                // setText below.
                contentView.setVisibility(View.GONE);
                break;
            case 1:
                content = getContext().getString(com.zaltatro.common.R.string.mini_app_collect_album_content);
                break;
            case 2:
                content = getContext().getString(com.zaltatro.common.R.string.mini_app_collect_song_sheet_content);
                break;
            case 3:
                content = getContext().getString(com.zaltatro.common.R.string.mini_app_collect_mv_content);
                break;
            case 4:
                content = getContext().getString(com.zaltatro.common.R.string.mini_app_collect_copy_content);
                break;
            // This branch is reached only at level -1, for example by "video", which then shows
            // the song content string.
            default:
                content = getContext().getString(com.zaltatro.common.R.string.mini_app_collect_song_content);
                break;
        }
        contentView.setText(content);
    }

    public void setTitleByType(String type) {
        // Calling equals on the literal means a null type does not throw and gets the general
        // collect title.
        if ("copy".equals(type)) {
            titleView.setText(getContext().getString(com.zaltatro.common.R.string.mini_app_copy_title));
        } else if ("song".equals(type)) {
            titleView.setText(getContext().getString(com.zaltatro.common.R.string.mini_app_collect_song_title));
        } else {
            titleView.setText(getContext().getString(com.zaltatro.common.R.string.mini_app_collect_title));
        }
    }

    public void updateConfirmHint(String type) {
        // "copy" and "song" get 确定. Every other type, including null, gets 允许, the same label the
        // constructor sets.
        if ("copy".equals(type) || "song".equals(type)) {
            setPositiveHint("确定");
        } else {
            setPositiveHint("允许");
        }
    }
}
