/*
 * Confirmation dialog for one AppItem: it shows the item's icon and name, with a close button and
 * two action buttons. The constructor relies on BaseFeeDialog using getLayoutId. It registers this
 * object as the click listener for the three button ids and fills in the item's views. Each click
 * is first reported to DataCollector, then handleClick dismisses the dialog. For the two action
 * ids it also forwards the item to the ActionListener. The listener is read only at click time, so
 * setListener may be called after construction.
 */
package com.zaltatro.android.app.minigame.invite;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.proxy.MiniAppTaskEvent;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;

import de.greenrobot.event.EventBus;

public class InviteGameDialog extends BaseFeeDialog implements View.OnClickListener {

    /**
     * Touches outside are ignored, so the dialog closes only through its buttons.
     */
    public InviteGameDialog(Context context, AppItem item) {
        super(context, R.style.ew);
        this.item = item;
        setCanceledOnTouchOutside(false);
        bindListeners(context);
        bindItem(item);
    }

    /**
     * Stays null until setListener is called; while it is null, the action buttons only dismiss
     * the dialog.
     */
    private ActionListener listener;
    private AppItem item;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks run after dismissAndNotify, so the dialog has already been asked to close
     * when they fire.
     */
    public interface ActionListener {
        void onPrimaryAction(AppItem item);

        void onSecondaryAction(AppItem item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.byg;
    }

    @Override
    public void onClick(View v) {
        // Collector failures are swallowed, so tracking cannot stop the click from being handled.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
            //防止Collect挂掉
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        int id = v.getId();
        // b64 only closes the dialog; kyy and kyz close it and then call the primary or secondary
        // callback.
        if (id == R.id.b64) {
            dismissAndNotify();
        } else if (id == R.id.kyy) {
            dismissAndNotify();
            if (listener != null) {
                listener.onPrimaryAction(item);
            }
        } else if (id == R.id.kyz) {
            dismissAndNotify();
            if (listener != null) {
                listener.onSecondaryAction(item);
            }
        }
    }

    private void bindListeners(Context context) {
        findViewById(R.id.b64).setOnClickListener(this);
        findViewById(R.id.kyy).setOnClickListener(this);
        findViewById(R.id.kyz).setOnClickListener(this);
    }

    /**
     * Any exception here, such as a missing view or a null item, is only printed, and the dialog
     * keeps its unfilled views.
     */
    private void bindItem(AppItem item) {
        try {
            ImageView iv = (ImageView) findViewById(com.zaltatro.common.R.id.kg_dialog_invite_game_icon);
            TextView desc = (TextView) findViewById(com.zaltatro.common.R.id.kg_dialog_invite_game_name);
            Window window = getWindow();
            if (null != window) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                // Dims the content behind the dialog to 40 percent.
                wlp.dimAmount = 0.4f;
                window.setAttributes(wlp);
            }
            desc.setText(item.label);
            // The same default icon is used while loading and on failure.
            Glide.with(getContext()).load(item.iconUrl).placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center).error(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mContext is cast to Activity, so the dialog must be built with an Activity. If that Activity
     * is finishing, neither the event nor the dismiss happens. Outside the main task, a
     * MiniAppTaskEvent carrying the current task is posted before the dialog closes.
     */
    private void dismissAndNotify() {
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            if (!FragmentLauncher.isInMainTask()) {
                EventBus.getDefault().post(new MiniAppTaskEvent(FragmentLauncher.getCurrentTask()));
            }
            dismiss();
        }
    }
}
