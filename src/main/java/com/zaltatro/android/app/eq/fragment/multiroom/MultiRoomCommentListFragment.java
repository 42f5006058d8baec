/*
 * Multi-room comment list screen that adds an underlined help label and a video entry, and opens a
 * guest party screen when a MultiRoomItem event arrives. If no valid user is logged in, the party
 * number is held in pendingPartyNumber, pendingLogin is set and the login screen starts. A
 * broadcast receiver, registered from onCreate to onDestroy, finishes the navigation on login
 * success or drops the pending state on cancel. openVideo pauses playback before showing the video
 * fragment.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EqSupport;
import com.zaltatro.android.app.eq.comment.EqCommentsListFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

@FragmentId(value = 142206382)
public class MultiRoomCommentListFragment extends EqCommentsListFragment {

    /**
     * Set only when a login is started from onEventMainThread. The receiver ignores broadcasts
     * while this is false, so logins started elsewhere do not navigate.
     */
    private boolean pendingLogin;
    private String pendingPartyNumber;
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!pendingLogin) return;
            if ("com.zaltatro.android.user_login_success".equals(intent.getAction())) {
                // A success broadcast without a valid user returns before the reset below, so the
                // pending state survives for a later broadcast.
                if (!UserPrefs.hasValidUser()) return;
                // An empty party number opens the guest screen with no arguments.
                if (TextUtils.isEmpty(pendingPartyNumber)) {
                    startFragment(MultiRoomGuestFragment.class, null);
                } else {
                    Bundle args = new Bundle();
                    args.putString("key_party_number", pendingPartyNumber);
                    args.putString("key_party_from", "好友分享");
                    startFragment(MultiRoomGuestFragment.class, args);
                }
            } else if ("action_login_activity_cancel".equals(intent.getAction())) {
                // login cancelled: only the pending state below is cleared
            }
            // Reached after a handled success or a cancel. Clearing the state here means one login
            // leads to at most one navigation.
            pendingLogin = false;
            pendingPartyNumber = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.zaltatro.android.user_login_success");
        filter.addAction("action_login_activity_cancel");
        BroadcastHelper.registerReceiver(loginReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ct6, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView useHelpBtn = (TextView) view.findViewById(R.id.mmw);
        SpannableString spannable = new SpannableString("怎么玩");
        // Underlines characters 0 to 3, the whole three-character label; the end index must follow
        // the label's length.
        spannable.setSpan(new UnderlineSpan(), 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        useHelpBtn.setText(spannable);
        view.findViewById(R.id.msv).setOnClickListener(new MultiRoomCommentListFragment$1(this));
    }

    final void openVideo() {
        // Pauses only when something is playing, so the video does not start over the music.
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }
        Bundle bundle = new Bundle();
        bundle.putString("arg_multiroom_video_from", "评论页");
        startFragment(MultiRoomVideoFragment.class, bundle);
    }

    public void onEventMainThread(MultiRoomItem item) {
        // Ignores the event unless this fragment is the current one, so an instance that is not on
        // top does not navigate.
        if (getCurrentFragment() != this) return;
        EqSupport.checkAndRun(getContext(), new Runnable() {
            @Override
            public void run() {
                if (!UserPrefs.hasValidUser()) {
                    pendingLogin = true;
                    pendingPartyNumber = item.label;
                    KGSystemUtil.startLoginFragment(getContext(), false, "其他");
                    return;
                }
                Bundle args = new Bundle();
                args.putString("key_party_number", item.label);
                args.putString("key_party_from", "好友分享");
                startFragment(MultiRoomGuestFragment.class, args);
            }
        }, new Runnable() {
            // The second runnable does nothing.
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(loginReceiver);
    }
}
