/*
 * Binds the listen-book VIP bar inside a DelegateFragment's view and relays VIP changes to an
 * optional Listener. register adds a broadcast receiver for VIP-state, login and logout actions,
 * looks up the root, button and expiry text, styles the button, wires the click and subscribes to
 * EventBus. unregister undoes only the receiver and EventBus parts. A received broadcast and a
 * VipStateChangedEvent both lead to Listener.onVipInfoChanged, and a button click leads to
 * onVipButtonClick. The listener is null-checked on every call.
 */
package com.zaltatro.android.audiobook.vip;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.localmusic.staticclass.StaticBroadcastReceiver;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.event.VipStateChangedEvent;
import com.zaltatro.common.feeswitch.state.VipButtonState;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.BGC;
import com.zaltatro.common.widget.button.KGCommonButton;

import de.greenrobot.event.EventBus;

public class LBookVipDelegate implements StaticBroadcastReceiver.Listener {
    protected View rootView;
    protected KGCommonButton vipButton;
    protected TextView expireText;
    protected DelegateFragment fragment;
    private StaticBroadcastReceiver vipStateReceiver;

    private Listener listener;

    public LBookVipDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Call this only after the fragment's view exists. findView returns null otherwise, and
     * initViews would then fail on vipButton.
     */
    public void register() {
        registerReceiver();
        initViews();
        initClickListener();
        EventBus.getDefault().register(this);
    }

    /**
     * Views and the listener are left in place. Clearing the receiver field lets a later register
     * call add a fresh receiver.
     */
    public void unregister() {
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
    }

    public void setRootVisible(boolean isVisible) {
        rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void initViews() {
        rootView = findView(R.id.iwr);
        vipButton = (KGCommonButton) findView(R.id.gni);
        vipButton.setText(VipTextUtils.getOpenText(ListenBookVipUtils.hasDailyQuota()));
        expireText = (TextView) findView(R.id.iws);
        // At a screen width of 720 or below, the multi-row expiry string is used. For example, 720
        // picks the multi-row text and 1080 picks the single-row text.
        if (DisplayUtils.getScreenWidth(
                com.zaltatro.common.app.KGCommonApplication.getContext()) <= 720) {
            expireText.setText(com.zaltatro.common.R.string.kg_program_vip_local_detail_expire_txt_multi_row);
        } else {
            expireText.setText(com.zaltatro.common.R.string.kg_program_vip_local_detail_expire_txt);
        }
        refreshButtonState();
    }

    /**
     * Can be called again after a skin switch. Custom skins get an active BGC state; other skins
     * get a VipButtonState.
     */
    public void refreshButtonState() {
        if (!SkinUtils.isCustomSkin()) {
            vipButton.setButtonState(new VipButtonState());
        } else {
            AbsButtonState buttonState = new BGC();
            buttonState.setActive(true);
            vipButton.setButtonState(buttonState);
        }
    }

    /**
     * Greenrobot EventBus calls methods named onEventMainThread on the main thread.
     * LBookVipInfoRefresher posts this event together with the vip_state_change broadcast, so one
     * change can reach onVipInfoChanged twice.
     */
    public void onEventMainThread(VipStateChangedEvent event) {
        if (listener != null) {
            listener.onVipInfoChanged();
        }
    }

    private void initClickListener() {
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking errors are swallowed so that a failure there cannot keep the click from
                // reaching the listener.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {

                }
                onButtonClick(view); }
            public void onButtonClick(View view) {
                if (listener != null) listener.onVipButtonClick();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(int id) {
        // Returns null before the fragment has a view. Because the cast is unchecked, a wrong
        // target type fails only where the caller assigns the result.
        if (this.fragment == null || fragment.getView() == null) return null;
        return (T) fragment.getView().findViewById(id);
    }

    private void registerReceiver() {
        // The null check keeps at most one receiver per delegate. Login and logout are handled
        // exactly like a VIP-state change.
        if (vipStateReceiver == null) {
            vipStateReceiver = new StaticBroadcastReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.action.lbook.vip_state_change");
            intentFilter.addAction("com.zaltatro.android.user_login_success");
            intentFilter.addAction("com.zaltatro.android.user_logout");
            com.zaltatro.common.broadcast.BroadcastHelper.registerReceiver(vipStateReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        if (vipStateReceiver != null) {
            com.zaltatro.common.broadcast.BroadcastHelper.unregisterReceiver(vipStateReceiver);
            vipStateReceiver = null;
        }
    }

    /**
     * Every subscribed action is treated the same way; the action is read only for debug logging.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DebugLog.isDebug) {
            DebugLog.log("EncryptProgramBarDelegate", "action:" + action);
        }
        if (listener != null) listener.onVipInfoChanged();
    }

    public interface Listener {
        void onVipInfoChanged();

        void onVipButtonClick();
    }
}
