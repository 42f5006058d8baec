/*
 * Shows a single comment's detail page on CommentDetailFragment, with a CommentUserHolder header
 * that follows the list's scroll, shows the first adapter entry and gets first chance at key
 * presses. The first comment load attaches a one-shot adapter observer that, when the arguments
 * ask for it, scrolls to position 2 once more than two items exist. The header entry is rebound
 * after each load and when the list becomes ready. onDestroyView detaches the observer and
 * releases the holder.
 */
package com.zaltatro.android.app.player.comment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.event.CommentRefreshEvent;
import com.zaltatro.android.app.common.comment.helper.CommentManager;
import com.zaltatro.android.app.player.comment.diversion.CommentUserHolder;
import com.zaltatro.android.common.utils.LocationUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

@FragmentId(id = 563764625)
public class CommentNewDetailFragment extends CommentDetailFragment implements ScrollableHelper.ScrollableContainer {
    private boolean firstLoad = true;
    private boolean showDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.baa, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The holder must exist before list callbacks arrive, since onListScroll,
        // updateHeaderComment and the refresh event use it without a null check.
        localListenIcon = new CommentUserHolder(this, editMode);
        localListenIcon.setupView(view);
        showDivider = LocationUtil.isDarkIcon();
    }

    @Override
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (DebugLog.enabled)
        DebugLog.d("CommentNewDetailFragment", "onScroll-->firstVisibleItem="+firstVisibleItem+" visibleItemCount="+visibleItemCount+" viewTop="+view.getTop()+" getScrollY="+getScrollY(view));
        // Offsets are passed only while the first or second row is at the top; e.g. a first child
        // with top -120 gives updateOffset(-120).
        if (firstVisibleItem <= 1){
            localListenIcon.updateOffset(getScrollY(view));
        }
    }

    @Override
    protected void onCommentItem(CommentEntity commentEntity, boolean isHot) {
        super.onCommentItem(commentEntity, isHot);
    }

    @Override
    public void onDataLoaded(boolean headerLoadSuccess, String songTitle) {
        // An expanded holder registers its play-state receiver before the base class handles the
        // loaded data.
        if (localListenIcon != null && localListenIcon.isExpanded()){
            localListenIcon.registerPlayStateReceiver();
        }
        super.onDataLoaded(headerLoadSuccess, songTitle);
    }

    @Override
    public void onCommentsLoaded(CommentResult result, int requestId) {
        // firstLoad limits the observer registration to the first load that has an adapter, so it
        // is never added twice.
        if (adapter != null && firstLoad){
            firstLoad = false;
            adapter.registerDataSetObserver(adapterObserver);
        }
        super.onCommentsLoaded(result, requestId);
        // Runs after the base handled the result so the header binds the current first entry.
        updateHeaderComment();
    }

    @Override
    protected void onListReady() {
        super.onListReady();
        updateHeaderComment();
    }

    private void updateHeaderComment(){
        // Binds entry 0 with the shared exposure tracker and popup helper; nothing is bound while
        // the adapter is missing or empty.
        if (adapter != null && adapter.getCount() > 0){
            CommentEntity commentEntity = adapter.getEntityAt(0);
            localListenIcon.bind(commentEntity, exposureTracker, popupHelper);
        }
    }

    // scrolls to the first comment once the list has loaded, then detaches itself
    DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // A count of 2 keeps the observer attached; at 3 or more it scrolls row 2 to the top
            // over 250 ms when show_first_item is positive, and detaches either way.
            if (adapter != null && adapter.getCount() > 2){
                if (getArguments().getInt("show_first_item") > 0){
                    listView.smoothScrollToPositionFromTop(2, 0, 250);
                }
                adapter.unregisterDataSetObserver(adapterObserver);
            }
        }
    };

    private int getScrollY(AbsListView view){
        // Returns the first visible child's top edge, 0 or negative as the list scrolls up, and 0
        // when no child is laid out.
        View c = view.getChildAt(0);
        if (c == null){
            return 0;
        }
        return c.getTop();
    }

    @Override
    protected void onPageEmpty() {
    }

    @Override
    protected void onPrepareView() {
    }

    @Override
    public View getScrollableView(){
        // ScrollableHelper uses songItemContent as this container's scrollable view.
        return songItemContent;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void showKtvOpusEntry() {
    }

    @Override
    public void onEventMainThread(CommentRefreshEvent event) {
        localListenIcon.updateNewTip(CommentManager.getInstance().getUpdateItem());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        boolean divider = showDivider;
        if (adapter != null && adapterObserver != null){
            try {
                adapter.unregisterDataSetObserver(adapterObserver);
            } catch (IllegalStateException e) {
                // the observer already detached itself or was never attached
            }
            // Nulling the field means a repeated onDestroyView skips the unregister step.
            adapterObserver = null;
        }
        if (localListenIcon != null){
            localListenIcon.release();
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public int getStatusBarActionType() {
        // Same rule as the main fragment: light, pure-colour and custom skins use type 1.
        if (SkinUtils.isLightSkin() || SkinUtils.isPureColorSkin() || SkinUtils.isCustomSkin()) {
            return 1;
        }
        return super.getStatusBarActionType();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The holder sees each key first; the base class gets it only when the holder does not
        // consume it.
        if (localListenIcon != null && localListenIcon.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
