/*
 * Holds the shared base for the cards shown at the head of a user center, where each card can
 * belong to a guest or to the signed-in user's own center. The constructor inflates the layout and
 * then runs initBase, findViews and initListItemView in that order. Subclasses fetch their data in
 * loadData and then report the outcome through loadResult, loadEmpty or loadFail. Each of these
 * sets the load state and notifies a weakly held GuestItemCallback. Rx subscriptions added to the
 * shared list are cancelled together by release.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.UserCenterInfoItemTitleView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Subscription;

public abstract class BaseGuestHeadDelegate implements INotObfuscateEntity {

    /**
     * Values for mLoadStatus, which starts at LOADING and is changed only by loadResult, loadEmpty
     * and loadFail, so it never returns to LOADING once a result arrives.
     */
    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int EMPTY = 2;
    public static final int FAIL = 3;
    protected Context context;
    protected ArrayList<Subscription> subscriptions;
    /**
     * 无数据
     */
    protected View emptyView;
    protected TextView emptyTextView;
    protected Button emptyButton;
    public long mUserId;
    protected boolean guestMode = true;// 游客还是自己的个人中心，默认是游客模式
    protected boolean autoLoad = false;
    private int mLoadStatus = LOADING;
    protected ViewGroup rootView;
    protected UserCenterInfoItemTitleView itemTitleView;
    /**
     * Held weakly so this card does not keep its listener alive; once the listener is collected,
     * results still update mLoadStatus but nobody is notified.
     */
    private WeakReference<GuestItemCallback> onGuestDelegateItemCall;
    protected OnLoadDataListener loadDataListener = null;
    protected DelegateFragment fragment;
    protected LinearLayoutManager layoutManager;
    protected KgDataRecylerView kgRecyclerView;
    /**
     * Cached pixel sizes where 0 means not yet computed, so a computed value of 0 would be
     * recomputed on every call.
     */
    private int rightSpace, leftSpace, mMusicPhotoItemWidth, mBigWidth, mSamllWidth;
    private boolean released;


    public BaseGuestHeadDelegate(Context context, int layoutId, long userId) {
        this.context = context;
        mUserId = userId;
        // Fixed at construction; isGuest checks again against the current valid user id each time
        // it is called.
        guestMode = (UserPrefs.getValidUserId() != userId);
        // Inflated without a parent, so rootView has no layout params until a container adds it.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        subscriptions = new ArrayList<>();
        // An empty listener makes the root clickable, so taps on blank areas of the card are
        // consumed instead of reaching views behind it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // These hooks run inside the constructor, so subclass overrides execute before the
        // subclass's field initializers and constructor body. findViews must run before
        // initListItemView and before any call to the empty-view methods.
        initBase();
        findViews();
        initListItemView();
    }


    /**
     * For example, with a 1080 px screen and dip2px(36) giving 108 px, the result is 972 / 3.0857,
     * about 315 px.
     */
    private float getMinWidth() {
        //小view之间总间隔是36dp
        return (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(36)) / 3.0857f;
    }


    protected int getSamllWidth() {
        if (mSamllWidth == 0)
            mSamllWidth = (int) getMinWidth();
        return mSamllWidth;
    }

    protected int getMusicPhotoItemWidth() {
        if (mMusicPhotoItemWidth == 0) {
            mMusicPhotoItemWidth = DisplayUtils.dip2px(144f);
        }
        return mMusicPhotoItemWidth;
    }

    protected int getBigWidth() {
        // Two small widths plus a 7dp gap: with the 315 px example and 21 px for 7dp, this is 630
        // + 21 = 651 px.
        if (mBigWidth == 0)
            mBigWidth = (int) (2 * getMinWidth() + DisplayUtils.dip2px(7f));
        return mBigWidth;
    }

    /**
     * Clears only the big and small widths, so the next getter call recomputes them from the
     * current screen width; the music photo width stays cached.
     */
    public void resetmWidth() {
        mBigWidth = 0;
        mSamllWidth = 0;
    }


    public void initListItemView() {
        itemTitleView = (UserCenterInfoItemTitleView) findViewById(R.id.jkf);
        kgRecyclerView = (KgDataRecylerView) findViewById(R.id.jnh);
        // Layouts that lack this list leave layoutManager and kgRecyclerView null, and no
        // decoration is added.
        if (kgRecyclerView != null) {
            layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            kgRecyclerView.setLayoutManager(layoutManager);
            rightSpace = DisplayUtils.dip2px(7f);
            leftSpace = DisplayUtils.dip2px(15f);
            kgRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only the item at adapter position 0 gets the larger left inset; every item,
                    // the last included, gets the right gap.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.left = leftSpace;
                    }
                    outRect.right = rightSpace;
                }
            });
        }
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    protected void initBase() {

    }

    public void findViews() {
        emptyView = rootView.findViewById(R.id.jlf);
        emptyTextView = (TextView) rootView.findViewById(R.id.jli);
        emptyButton = (Button) rootView.findViewById(R.id.jlj);
    }

    /**
     * Requires findViews to have found all three empty views, or this throws. Each call replaces
     * the button's listener, so repeated calls do not stack handlers.
     */
    public void showEmptyItemView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyTextView.setText(getEmptyText());
        emptyButton.setText(getEmptyBtnTxt());
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so that a failure there cannot stop
                // onEmptyBtnClick from running.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onEmptyBtnClick();
            }
        });
    }

    public String getEmptyText() {
        return "";
    }

    public String getEmptyBtnTxt() {
        return "";
    }

    public abstract void loadData(long userId);

    public void onEmptyBtnClick() {

    }

    public void hideEmptyItemView() {
        emptyView.setVisibility(View.GONE);
    }

    public void onShow() {

    }

    public void hideSelf() {

    }

    protected void onChildViewBound(int position, View childView) {
    }

    public boolean isNeedLoadData() {
        return true;
    }

    public OnLoadDataListener getLoadDataListener() {
        return loadDataListener;
    }

    public void setLoadDataListener(OnLoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    public void expose() {

    }

    /**
     * The flag is set before unsubscribing so that isReleased already reports true while the
     * cancellations run.
     */
    public void release() {
        released = true;
        unsubscribe();
    }

    protected void unsubscribe() {
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        // The list is emptied so a later release or unsubscribe does not visit old subscriptions
        // again; new ones can still be added afterwards.
        subscriptions.clear();
    }

    public boolean isReleased() {
        return released;
    }

    public View getRootView() {
        return rootView;
    }

    public void reportAsync(final String name, final String key, final String value) {
        // The write runs on a background executor while getPreferenceValue reads on the caller's
        // thread, so a read made right after this call may not see the new value yet.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KeyValueStore.open(context, name).put(key, value);
            }
        });
    }

    public String getPreferenceValue(String name, String key) {
        return KeyValueStore.open(context, name).get(key);
    }

    protected void loadResult(int postType, boolean userCache, boolean keepInLoadingState) {
        mLoadStatus = SUCCESS;
        // The state is stored before the callback is looked up, so isSuccess is already true
        // inside onLoadResult.
        GuestItemCallback call = (onGuestDelegateItemCall != null ? onGuestDelegateItemCall.get() : null);
        if (call != null)
            call.onLoadResult(postType, userCache, keepInLoadingState, this);
    }

    protected void loadEmpty(int postType) {
        mLoadStatus = EMPTY;
        GuestItemCallback call = (onGuestDelegateItemCall != null ? onGuestDelegateItemCall.get() : null);
        if (call != null)
            call.onLoadEmpty(postType);
    }

    public void loadFail(int postType) {
        mLoadStatus = FAIL;
        GuestItemCallback call = (onGuestDelegateItemCall != null ? onGuestDelegateItemCall.get() : null);
        if (call != null)
            call.onLoadFail(postType);
    }

    public boolean isLoading() {
        return mLoadStatus == LOADING;
    }

    public boolean isSuccess() {
        return mLoadStatus == SUCCESS;
    }

    public boolean isFail() {
        return mLoadStatus == FAIL;
    }

    public boolean isEmpty() {
        return mLoadStatus == EMPTY;
    }

    public boolean isGuest(long userId) {
        return (userId != UserPrefs.getValidUserId());
    }

    public void setOnGuestDelegateItemCall(GuestItemCallback call) {
        // Each call replaces any earlier callback; only one is held at a time.
        onGuestDelegateItemCall = new WeakReference<>(call);
    }

    /**
     * 更新数据的回调
     */
    public interface OnLoadDataListener {
        void onDataLoaded(boolean isFavor, Object list, Object eventFrom);
    }

    public interface GuestItemCallback {

        void onLoadResult(int from, boolean userCache, boolean keepInLoadingState, BaseGuestHeadDelegate delegate);

        void onLoadEmpty(int from);

        void onLoadFail(int from);
    }

    public <T extends View> T findViewById(int id) {
        // Returns null when there is no root view or the id is not positive. The cast is
        // unchecked, so a wrong target type fails only where the result is used.
        if (rootView != null && id > 0)
            return (T) rootView.findViewById(id);
        return null;
    }

    public void initTitle(String title, String subTitle, View.OnClickListener listener) {
        // A layout without the title view makes this a no-op.
        if (itemTitleView == null)
            return;
        itemTitleView.setRightLayoutVisible(true);
        itemTitleView.getTitleView().setText(title);
        itemTitleView.getRightTextView().setText(subTitle);
        itemTitleView.setRightLayoutClickListener(listener);
    }

}
