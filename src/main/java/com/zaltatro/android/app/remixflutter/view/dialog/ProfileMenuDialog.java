/*
 * Builds the profile overflow menu and reports the chosen action to a listener. Settings (tag 0)
 * and the about entry (tag 3) are always shown. Edit profile (tag 1) and the musician homepage
 * entry (tag 2) appear only when their flags are true, so two to four rows can be visible while
 * each tag keeps a fixed meaning. Clicks are recorded and then forwarded by tag before the dialog
 * closes.
 */
package com.zaltatro.android.app.remixflutter.view.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtil;

public class ProfileMenuDialog extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * action is the tapped row's tag, not its position in the menu.
     */
    public interface OnProfileMenuSelectListener {
        void onSelected(int action);
    }

    private OnProfileMenuSelectListener listener;
    private boolean canEditProfile;
    private boolean showHomepageEntry;

    public ProfileMenuDialog(Context context, boolean canEditProfile, boolean showHomepageEntry) {
        super(context);
        this.canEditProfile = canEditProfile;
        this.showHomepageEntry = showHomepageEntry;
        FlutterContainerFragment.suspendFlutterCallbacks();

        // Vertical container for the rows; each row is added at full width and 48dp high.
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.kd, null);

        // 设置
        LinearLayout settings = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
        ((ImageView) settings.findViewById(R.id.icon)).setImageBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.fcn));
        ((TextView) settings.findViewById(R.id.text)).setText("设置");
        settings.setTag(0);
        settings.setOnClickListener(this);
        ll.addView(settings, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 48)));

        // 编辑个人资料
        if (canEditProfile) {
            // Example: canEditProfile false and showHomepageEntry true gives rows tagged 0, 2, 3.
            LinearLayout edit = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
            ((ImageView) edit.findViewById(R.id.icon)).setImageBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.fcf));
            ((TextView) edit.findViewById(R.id.text)).setText("编辑个人资料");
            edit.setTag(1);
            edit.setOnClickListener(this);
            ll.addView(edit, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 48)));
        }

        // 我的音乐人主页
        if (showHomepageEntry) {
            LinearLayout musician = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
            ((ImageView) musician.findViewById(R.id.icon)).setImageBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.fca));
            ((TextView) musician.findViewById(R.id.text)).setText("我的音乐人主页");
            musician.setTag(2);
            musician.setOnClickListener(this);
            ll.addView(musician, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 48)));
        }

        // 关于迷思音乐
        LinearLayout about = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
        ((ImageView) about.findViewById(R.id.icon)).setImageBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.fc8));
        ((TextView) about.findViewById(R.id.text)).setText("关于迷思音乐");
        // The about row keeps tag 3 whichever optional rows come before it.
        about.setTag(3);
        about.setOnClickListener(this);
        ll.addView(about, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 48)));

        // The base dialog's title, divider and buttons are hidden so only the rows are shown.
        goneTitleArea();
        goneBodyDivider();
        this.goneButtonArea();
        addBodyView(ll);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drag bar is hidden after super.onCreate has built the base layout, and only if it is
        // found.
        View dragBar = this.findViewById(R.id.b63);
        if (dragBar != null) {
            dragBar.setVisibility(View.GONE);
        }
    }

    /**
     * A tag outside 0 to 3 notifies nothing. The dialog closes whether or not a listener is set.
     */
    public void onMenuItemClick(View v) {
        if (this.listener != null) {
            int tag = (Integer) v.getTag();
            if (tag == 0) {
                this.listener.onSelected(0);
            } else if (1 == tag) {
                this.listener.onSelected(1);
            } else if (2 == tag) {
                this.listener.onSelected(2);
            } else if (3 == tag) {
                this.listener.onSelected(3);
            }
        }
        this.dismiss();
    }

    public void setOnSelectListener(OnProfileMenuSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the selection still reaches the listener.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onMenuItemClick(v);
    }
}
