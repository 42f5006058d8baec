/*
 * Combines a goods panel and a post-record panel into one bottom section of a guest head, placing
 * both child views side by side with equal weight. Each child reports load outcomes to an inner
 * callback, which sets a single or shared UI style based on whether the other child's view is
 * visible. The outer callback is told only when the reporting child stands alone. Load, refresh
 * and lifecycle calls fan out to the children. Exposure and the need-to-load check consult only
 * the goods panel. Routing starts only once setOnGuestDelegateItemCall has run.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class NewGuestBottomDelegate extends BaseGuestHeadDelegate {
    /**
     * Topic codes the children pass to onLoadResult, onLoadEmpty and onLoadFail to say which panel
     * is reporting.
     */
    public static final int MY_ASSET_SONG = 1;
    public static final int MY_POST_RECORD = 2;
    //单个独占ui
    public static final int UI_SINGLE = 0;
    //和另外面板共存ui
    public static final int UI_MULTIPLE = 1;
    private PostRecordDelegate postRecordDelegate;
    private NewGuestGoodDelegate guestGoodDelegate;

    /**
     * Listener supplied by the owner. It stays null until setOnGuestDelegateItemCall, so every
     * forward checks it first.
     */
    private GuestItemCallback mOuterOnGuestDelegateItemCall;

    public NewGuestBottomDelegate(DelegateFragment fragment, long playlistId, String memo, boolean self, final String nickname) {
        super(fragment.getContext(), R.layout.bim, playlistId);
        guestGoodDelegate = new NewGuestGoodDelegate(fragment.getContext(), playlistId);
        guestGoodDelegate.setGuestHeadCallback(new NewGuestGoodDelegate.GuestHeadCallback() {
            @Override
            public void onItemClick() {
                // The click is traced before navigation, so the event is recorded even if
                // navigation leaves the screen.
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CLICK_GUEST_MY_ASSETS));
                NavigationUtils.onMyAssetsTagsClick(fragment, true);
            }
        });
        guestGoodDelegate.setNickName(nickname, false);
        //发布记录
        postRecordDelegate = new PostRecordDelegate(fragment, playlistId, memo, self);

        // Both views get weight 1, so space left after wrapping is split evenly. Index 0 puts the
        // goods panel before the post-record panel.
        rootView.addView(guestGoodDelegate.getRootView(), 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rootView.addView(postRecordDelegate.getRootView(), 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }


    /**
     * Both children receive this callback instead of the outer one, so their results are
     * arbitrated here first.
     */
    private GuestItemCallback mInnerOnGuestDelegateItemCall = new GuestItemCallback() {

        @Override
        public void onLoadResult(int topicType, boolean hasData, boolean addToEnd, BaseGuestHeadDelegate instance) {
            if (topicType == MY_ASSET_SONG) {
                // If the post-record panel is also showing, both switch to the shared style and
                // the outer listener is not told. Otherwise the goods panel takes the single style
                // and the outer listener is notified, with this coordinator as the instance.
                if (postRecordDelegate.getRootView().getVisibility() == View.VISIBLE) {
                    guestGoodDelegate.changeUIStyle(UI_MULTIPLE);
                    postRecordDelegate.changeUIStyle(UI_MULTIPLE);
                } else {
                    guestGoodDelegate.changeUIStyle(UI_SINGLE);
                    if (mOuterOnGuestDelegateItemCall != null) {
                        mOuterOnGuestDelegateItemCall.onLoadResult(MY_ASSET_SONG, hasData, addToEnd, NewGuestBottomDelegate.this);
                    }
                }
            } else if (topicType == MY_POST_RECORD) {
                // Mirror of the goods branch, keyed on whether the goods panel is visible.
                if (guestGoodDelegate.getRootView().getVisibility() == View.VISIBLE) {
                    guestGoodDelegate.changeUIStyle(UI_MULTIPLE);
                    postRecordDelegate.changeUIStyle(UI_MULTIPLE);
                } else {
                    postRecordDelegate.changeUIStyle(UI_SINGLE);
                    if (mOuterOnGuestDelegateItemCall != null) {
                        mOuterOnGuestDelegateItemCall.onLoadResult(MY_ASSET_SONG, hasData, addToEnd, NewGuestBottomDelegate.this);
                    }
                }
            }
        }

        @Override
        public void onLoadEmpty(int topicType) {
            if (topicType == MY_ASSET_SONG) {
                // An empty result reaches the outer listener only if the other panel is hidden.
                // While one panel still shows content, the section is not treated as empty.
                if (postRecordDelegate.getRootView().getVisibility() != View.VISIBLE && mOuterOnGuestDelegateItemCall != null) {
                    mOuterOnGuestDelegateItemCall.onLoadEmpty(MY_ASSET_SONG);
                }
            } else if (topicType == MY_POST_RECORD) {
                if (guestGoodDelegate.getRootView().getVisibility() != View.VISIBLE && mOuterOnGuestDelegateItemCall != null) {
                    mOuterOnGuestDelegateItemCall.onLoadEmpty(MY_ASSET_SONG);
                }
            }
        }

        @Override
        public void onLoadFail(int topicType) {
            // The visibility rule matches onLoadEmpty. Failures are only passed on for the goods
            // panel's topic.
            if (topicType == MY_ASSET_SONG) {
                if (postRecordDelegate.getRootView().getVisibility() != View.VISIBLE && mOuterOnGuestDelegateItemCall != null) {
                    mOuterOnGuestDelegateItemCall.onLoadFail(MY_ASSET_SONG);
                }
            }
        }
    };

    @Override
    public void setOnGuestDelegateItemCall(GuestItemCallback call) {
        // The outer listener is stored first, so results arriving right after the children are
        // wired already find it.
        mOuterOnGuestDelegateItemCall = call;
        if (guestGoodDelegate != null) {
            guestGoodDelegate.setOnGuestDelegateItemCall(mInnerOnGuestDelegateItemCall);
        }
        if (postRecordDelegate != null) {
            postRecordDelegate.setOnGuestDelegateItemCall(mInnerOnGuestDelegateItemCall);
        }
    }

    public void loadLocalData(long code) {
        if (guestGoodDelegate != null) {
            guestGoodDelegate.loadLocalData(code);
        }
        if (postRecordDelegate != null) {
            postRecordDelegate.loadLocalData(code);
        }
    }

    /**
     * Reloads only the post-record panel's local data. The goods panel is left untouched.
     */
    public void refreshPostRecordData(long playlistId) {
        if (postRecordDelegate != null) {
            postRecordDelegate.loadLocalData(playlistId);
        }
    }

    @Override
    public void loadData(long playlistId) {
        if (guestGoodDelegate != null) {
            guestGoodDelegate.loadData(playlistId);
        }
        if (postRecordDelegate != null) {
            postRecordDelegate.loadData(playlistId);
        }
    }

    @Override
    public void expose() {
        if (guestGoodDelegate != null) {
            guestGoodDelegate.expose();
        }
    }

    @Override
    public boolean isNeedLoadData() {
        // Whether to load is decided by the goods panel alone.
        if (guestGoodDelegate != null) {
            return guestGoodDelegate.isNeedLoadData();
        }
        return false;
    }

    @Override
    public void release() {
        // The base release runs first, then each child releases its own resources.
        super.release();
        if (guestGoodDelegate != null) {
            guestGoodDelegate.release();
        }
        if (postRecordDelegate != null) {
            postRecordDelegate.release();
        }
    }

    @Override
    public boolean isLoading() {

        // True while either child is still loading. Both fields are set in the constructor, so no
        // null check is made here.
        return guestGoodDelegate.isLoading() || postRecordDelegate.isLoading();
    }

    @Override
    public boolean isSuccess() {

        // Success needs only one child to succeed.
        return guestGoodDelegate.isSuccess() || postRecordDelegate.isSuccess();
    }

    @Override
    public boolean isFail() {
        // Failure needs both children to fail. For example, goods failed while posts succeeded
        // gives false.
        return guestGoodDelegate.isFail() && postRecordDelegate.isFail();
    }

    @Override
    public boolean isEmpty() {
        // Empty only when both are empty. For example, goods empty with three posts gives false.
        return guestGoodDelegate.isEmpty() && postRecordDelegate.isEmpty();
    }

    public void setMultiPlaylistTotalCount(int count) {
        if (postRecordDelegate != null) {
            postRecordDelegate.refreshCountFromMulti(count);
        }
    }

    public void decreaseMultiPlaylistCount() {
        if (postRecordDelegate != null) {
            // Passes one less than the post panel's current total, so a total of 5 becomes 4.
            postRecordDelegate.refreshCount(postRecordDelegate.mTotalPostCount - 1);
        }
    }

    public void refreshPostRecordCount(int count) {
        if (postRecordDelegate != null) {
            postRecordDelegate.refreshCount(count);
        }
    }

    @Override
    public void onShow() {
        // The base onShow runs before each child is notified.
        super.onShow();
        if (guestGoodDelegate != null) {
            guestGoodDelegate.onShow();
        }
        if (postRecordDelegate != null) {
            postRecordDelegate.onShow();
        }
    }
}
