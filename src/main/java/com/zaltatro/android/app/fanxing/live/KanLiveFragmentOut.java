/*
 * Hosts a KanMainFragment as a child fragment and decides when to show it. onViewCreated registers
 * with EventBus and builds the child from the caller's arguments plus extra flags. For two
 * splash-ad sources the child is added after 4000 ms; for any other source it is added at once. A
 * LiveRoomStateEvent saying the user is not in a room can end that wait early. showKanMainFragment
 * hides the container, turns the playing bar on and adds the child only if it is not already
 * added. Lifecycle and skin callbacks are passed on to the child, and the ClassifyAlertManager
 * from-out flag is set in onCreate and cleared in onDestroy.
 */
package com.zaltatro.android.app.fanxing.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.fanxing.KanMainFragment;
import com.zaltatro.android.app.fanxing.live.head.ClassifyAlertManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.fanxing.abtest.RegulationManager;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.event.LiveRoomStateEvent;
import com.zaltatro.fanxing.follow.settings.FollowSwitches;
import com.zaltatro.fanxing.ums.UmsAgent;

@FragmentId(value = 380782325)
public class KanLiveFragmentOut extends DelegateFragment
{
    private KanMainFragment mainFragment;
    private View container;
    /**
     * Main-looper handler that holds the delayed show. onDestroyView and the event handler clear
     * its pending callbacks.
     */
    private Handler handler;
    /**
     * Set to true by the first call to showKanMainFragment; the event handler checks it.
     */
    private boolean mainShown;
    private boolean playingBarVisible;

    public KanLiveFragmentOut()
    {
        handler = new Handler(Looper.getMainLooper());
        mainShown = false;
        playingBarVisible = false;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        ClassifyAlertManager.getInstance().setFromOut(true);
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Unregistered in onDestroyView, so event delivery lasts as long as the view.
        de.greenrobot.event.EventBus.getDefault().register(this);
        mainFragment = new KanMainFragment();
        Bundle bundle1 = getArguments();
        // Reuses the caller's arguments bundle when there is one, so the flags below are written
        // into that same bundle.
        if (bundle1 == null)
        {
            bundle1 = new Bundle();
        }
        bundle1.putBoolean("IS_FROM_OUT", true);
        if (shouldInitToFollow())
        {
            bundle1.putBoolean("IS_INIT_TO_FOLLOW", true);
        }
        mainFragment.setArguments(bundle1);
        String s = bundle1.getString("source");
        if (TextUtils.equals(s, "fx_click_ting_splash_adsense") || TextUtils.equals(s, "fx_click_ting_startsplash_adsense"))
        {
            // Coming from a splash ad: keep the container visible and show the main fragment later
            setContainerVisible(true);
            handler.postDelayed(new Runnable() {

                public void run()
                {
                    // The fragment may be gone after the delay, so isAlive decides whether the
                    // child is added.
                    if (isAlive())
                    {
                        showKanMainFragment();
                    }
                }
            }, 4000L);
        } else
        {
            showKanMainFragment();
        }
        UmsAgent.onEventWithId(getActivity(), "fx_splendid_tab_entry");
        UmsAgent.onEventWithId(getActivity(), "fx_enter_live_tab_or_splendid_tab");
        // The empty-string default makes a missing source fail the match quietly.
        if (TextUtils.equals(bundle1.getString("source", ""), "fx_ting_recommend_enter_room"))
        {
            UmsAgent.onEventWithId(getActivity(), "fx_ting_newlive_recommend_show");
        }
    }

    private boolean shouldInitToFollow()
    {
        // All three must hold: FollowSwitches has a retry count, the follow switch is off, and the
        // remote INIT_TO_FOLLOW_SWITCH is on, with false as its default.
        return FollowSwitches.hasRetryCount() && !FollowSwitches.isEnabled() && RegulationManager.getInstance().isEnabled(FanxingKeys.INIT_TO_FOLLOW_SWITCH, false);
    }

    public void onNewBundle(Bundle bundle)
    {
        super.onNewBundle(bundle);
        if (mainFragment != null)
        {
            mainFragment.onNewBundle(bundle);
        }
    }

    public android.view.View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.akw, viewgroup, false);
        container = view.findViewById(R.id.c75);
        return view;
    }

    private void showKanMainFragment()
    {
        mainShown = true;
        setContainerVisible(false);
        setPlayingBarVisible(true);
        // The isAdded check keeps a second call from adding the same fragment twice.
        if (mainFragment != null && !mainFragment.isAdded())
        {
            FragmentTransaction fragmenttransaction = getChildFragmentManager().beginTransaction();
            fragmenttransaction.add(R.id.c4p, mainFragment, KanMainFragment.class.getSimpleName());
            // commitAllowingStateLoss lets the add go through even if it runs after the state is
            // saved, for example from the delayed callback.
            fragmenttransaction.commitAllowingStateLoss();
        }
    }

    public KanMainFragment getMainFragment()
    {
        return mainFragment;
    }

    public void onEventMainThread(LiveRoomStateEvent liveroomstateevent)
    {
        // This only acts before the main fragment is shown. It drops the pending delayed show so
        // showKanMainFragment runs once.
        if (!mainShown && liveroomstateevent != null && !liveroomstateevent.isInRoom && isAlive() && handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            showKanMainFragment();
        }
    }

    private void setContainerVisible(boolean flag)
    {
        if (container != null)
        {
            View view = container;
            int i;
            if (flag)
            {
                // 0 is View.VISIBLE and 8 is View.GONE.
                i = 0;
            } else
            {
                i = 8;
            }
            view.setVisibility(i);
        }
    }

    private void setPlayingBarVisible(boolean flag)
    {
        // The flag is stored even when there is no delegate, so hasPlayingBar still reports the
        // last requested value.
        playingBarVisible = flag;
        if (getDelegate() != null)
        {
            getDelegate().setPlayingBarShown(flag);
        }
    }

    public boolean hasPlayingBar()
    {
        return playingBarVisible;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        if (handler != null)
        {
            // Drops any pending delayed show so it cannot run after the view is gone.
            handler.removeCallbacksAndMessages(null);
        }
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void onDestroy()
    {
        super.onDestroy();
        ClassifyAlertManager.getInstance().setFromOut(false);
    }

    protected void onSkinAllChanged()
    {
        super.onSkinAllChanged();
        if (mainFragment != null)
        {
            mainFragment.onUpdateSkin();
        }
    }

    public void onFragmentPause()
    {
        super.onFragmentPause();
        // Passed on only after the child is added, so nothing is sent to it during the splash
        // wait.
        if (mainFragment != null && mainFragment.isAdded())
        {
            mainFragment.onFragmentPause();
        }
    }

    public void onFragmentResume()
    {
        super.onFragmentResume();
        if (mainFragment != null && mainFragment.isAdded())
        {
            mainFragment.onFragmentResume();
        }
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }
}
