/*
 * Base adapter for song lists that opens a per-row "more" dialog and queues rows for insertion
 * into playback. A row's more button, or onItemClick, calls showMoreDialog, which refreshes one
 * shared menu for that song (download, favourite, comments, go-hot entries) and hands it to the
 * dialog builder; taps on the dialog's items go to the CommentListCallback together with
 * currentPosition. A row's select button goes through SongSelectClickListener, which appends the
 * position to pendingPositions and starts an animation; when SongSelectCallback sees it end, it
 * sends message 1 to batchPlayHandler, which inserts each queued in-range song and empties the
 * queue. Subclasses override shouldShowPayState to show a subtitle instead of fee info.
 */
package com.zaltatro.android.audiobook;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractSongListAdapter<T extends KGSong> extends BaseRecyclerAdapter<T> {
    /**
     * Sent as the source of the trace event logged on each more-button click.
     */
    protected String source;
    protected boolean supportsMenu = true;

    /**
     * When true, showMoreDialog reports a repeat tap on currentPosition as sameSelection to the
     * comment helper, and updateSelectionState animates that row; updateSelectionState always
     * resets it to false.
     */
    private boolean selectionMode = false;
    /** The list shows check boxes to pick rows for a batch action instead of the row buttons. */
    private boolean editMode = false;

    public boolean isEditMode() {
        return editMode;
    }

    /** Turns the check boxes on or off; the rows show it on their next bind. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
    /**
     * Row whose more dialog was last built, -1 before the first one; dialog item taps are reported
     * against it.
     */
    private int currentPosition = -1;
    private CommentListCallback menuDelegate;

    /**
     * One menu reused for every row: showMoreDialog rewrites its item states per song, and a null
     * or empty menu stops the dialog from opening.
     */
    private Menu menu;
    private ListMoreDialog.ListMoreAdapter moreDialogBuilder;

    /**
     * Listener for a row's more button; the view's plain tag must hold the row position as an
     * Integer.
     */
    protected View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Click tracking is best effort: any error from it is swallowed so the dialog still
            // opens.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onMoreClick(v);

        }

        public void onMoreClick(View v) {
            // Unboxing throws if the tag was never set or is not an Integer.
            int pos = (Integer) v.getTag();
            showMoreDialog(pos);
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(context, EasyTraceEvent.MORE_CLICK).setSource(source));
        }
    };
    protected View.OnClickListener onSelectClickListener = new SongSelectClickListener(this);
    /**
     * Positions queued by SongSelectClickListener and drained by batchPlayHandler; package-private
     * so the listener can append to it. A position queued twice is inserted twice.
     */
    List<Integer> pendingPositions = new ArrayList<>();
    /**
     * Only message code 1 triggers work; any other code is ignored.
     */
    protected Handler batchPlayHandler = new SafeHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                batchPlayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // One Initiator, keyed by the fragment's page, is shared by every
                        // insertion in this batch.
                        Initiator initiator = Initiator.create(fragment.getPageKey());
                        Integer pos;
                        for (Iterator<Integer> i = pendingPositions.iterator(); i.hasNext(); ) {
                            pos = i.next();
                            // Positions outside the current data are skipped, not inserted.
                            if (pos.intValue() >= 0 &&
                                    pos < getDatas().size()) {
                                KGSong song = getDatas().get(pos);
                                song.sourceType = (1017);
                                PlaybackServiceUtil.insertPlay(context, song, false, initiator, fragment.getContext().getMusicFeesDelegate());
                            }
                        }
                        // Every position queued by now, including ones added after message 1 was
                        // sent, is consumed by this run and then dropped.
                        pendingPositions.clear();
                    }
                });


        }
    };
    protected DelegateFragment fragment;
    protected Context context;
    protected int position;
    public LayoutInflater inflater;
    private CommentHelper commentHelper = null;
    private CommentMenuHelper commentFeedHelper = null;

    private ListMoreDialog moreDialog;

    /**
     * Context and the layout inflater are taken from the fragment, so build this while the
     * fragment is attached to an activity. The more dialog is built once here and reused for every
     * row, with its item taps routed to onMoreMenuItemClick.
     */
    public AbstractSongListAdapter(DelegateFragment fragment, CommentListCallback delegate, Menu m) {
        this.context = (Context) fragment.getActivity();
        this.fragment = (new WeakReference<DelegateFragment>(fragment)).get();
        this.position = 0;
        this.inflater = this.fragment.getLayoutInflater(null);
        this.moreDialogBuilder = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View v) {
                onMoreMenuItemClick(item, v);
            }
        });
        this.moreDialog = new ListMoreDialog(this.context, moreDialogBuilder);
        menuDelegate = delegate;
        menu = m;
    }

    /**
     * Reports the tapped item with currentPosition, the row whose dialog showMoreDialog last
     * built.
     */
    private void onMoreMenuItemClick(MenuItem item, View v) {
        menuDelegate.onMenuItemClick(item, currentPosition,v);
    }

    public void onItemClick(int pos) {
        showMoreDialog(pos);
    }

    /**
     * prepareMoreMenu on the fragment runs first in every case, but nothing is shown when pos is
     * outside the data, the menu is null or empty, or the row holds null. Menu states are set on
     * this.menu before it is handed to moreDialogBuilder and notified, and currentPosition is
     * updated before show so item taps refer to this row.
     */
    public void showMoreDialog(int pos) {
        fragment.prepareMoreMenu();
        // Computed before currentPosition is updated, so it compares with the previously shown
        // row.
        boolean sameSelection = (pos == currentPosition && selectionMode);
        if (pos >= 0 &&
                pos < getDatas().size() &&
                this.menu != null &&
                this.menu.size() >= 1) {
            KGSong song = getDatas().get(pos);
            if (song == null) {
                return;
            }
            if (song != null) {
                // menu is reassigned to the helper's return value, so every later step works on
                // that returned menu.
                this.menu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(song), menu, song.getDownloadFlag());
                NetMusicMenuHelper.updateFavItem(
                        FavTagHelper.isFav(song.getHash(), song.getMixId()), menu);
            }

            KGSystemUtil.removeSingleBuyMenuItem(this.menu);

            updateCommentState(sameSelection, song.getHash());
            GoHotCountManager.showGoHotMenu(false, this.moreDialogBuilder, menu, song.getMixId());
            moreDialogBuilder.setMenu(this.menu);
            moreDialogBuilder.notifyDataSetChanged();
            currentPosition = pos;

            // Rows with feed type 1 get extra comment-feed preparation on the builder, after the
            // menu was set and notified.
            if (song.getFeedType() == 1) {
                showCommentFeed(song);
            }
            moreDialog.setTitleText(song.getDisplayName());
            moreDialog.setProgramMode(true);

            // By default the dialog shows fee info and the song's info text; subclasses returning
            // true show the subtitle in the title area instead.
            if(!shouldShowPayState()){
                moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(song), song.getInfoText(), song.getDisplayName());
                moreDialog.setInfoAndNotify(FeeInfoFactory.buildFeeStatisticsEntity(song), false);
            }else{
                moreDialog.updateTitles(true, song.getSubTitle(), song.getDisplayName());
            }

            moreDialog.show();
        }
    }

    /**
     * The comment helper is created on first use and kept for the adapter's lifetime.
     */
    private void updateCommentState(boolean sameSelection, String hash) {
        if (commentHelper == null) {
            commentHelper = new CommentHelper();
        }
        commentHelper.updateCommentMenu(sameSelection, moreDialogBuilder, menu, hash);
    }

    /**
     * Animates the last-shown row only while selectionMode is on and a row has been shown; a null
     * callback passes -1 instead of that row. Afterwards selection mode is always off and
     * currentPosition gets a rebind with payload false.
     */
    public void updateSelectionState(AnimationHelper.AnimationCallback animationCallback, boolean select) {
        if (selectionMode && this.currentPosition >= 0) {
            KGRecyclerView view = fragment.getRecyclerViewDelegate().getRecyclerView();
            AnimationHelper.animateItem(-1, animationCallback == null ? -1 : this.currentPosition, view, true, select, animationCallback);
        }

        selectionMode = false;
        notifyItemChanged(currentPosition, false);
    }

    /**
     * Ends selection mode with select set to false.
     */
    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback animationCallback) {
        updateSelectionState(animationCallback, false);
    }

    /**
     * Returns every index of mDatas in order: 3 rows give {0, 1, 2}, an empty list gives an empty
     * array.
     */
    @Override
    public int[] getSelectedIds() {
        int[] positions = new int[mDatas.size()];

        for(int i = 0; i < mDatas.size(); ++i) {
            positions[i] = i;
        }

        return positions;
    }

    /**
     * Does nothing while the dialog builder is null; the feed helper is created on first use and
     * reused.
     */
    private void showCommentFeed(KGSong song){
        if(moreDialogBuilder == null)
            return;

        if (commentFeedHelper == null) {
            commentFeedHelper = new CommentMenuHelper();
        }
        commentFeedHelper.prepareMenuForSong(moreDialogBuilder, this.menu, song);

    }

    /**
     * Hook for subclasses: returning true makes showMoreDialog show the subtitle title instead of
     * fee info.
     */
    protected boolean shouldShowPayState(){
        return false;
    }
}
