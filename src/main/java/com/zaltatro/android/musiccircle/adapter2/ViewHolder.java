/*
 * Looks up the views of a dynamic row once and keeps them in public fields for the adapters. Both
 * constructors build the header and forward holders; full holders also fill the state, footer,
 * content, song, side, head, content-area, bottom and cover views, while forward-only holders stop
 * there. A null view leaves every field null, and any id absent from the layout leaves its field
 * null, so callers check fields before use.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.UserMZBottomLayout;
import com.zaltatro.android.app.common.comment.widget.MusicZoneMVContentView;
import com.zaltatro.android.app.player.comment.views.FollowView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.musiccircle.Utils.CommentSupportHolder;
import com.zaltatro.android.musiccircle.Utils.DynamicViewHolder;
import com.zaltatro.android.musiccircle.Utils.MontageViewHolder;
import com.zaltatro.android.musiccircle.Utils.SongViewHolder;
import com.zaltatro.android.musiccircle.widget.CircleEntryView;
import com.zaltatro.android.musiccircle.widget.DynamicMiniPromTweetView;
import com.zaltatro.android.musiccircle.widget.DynamicMusicTweetView;
import com.zaltatro.android.musiccircle.widget.DynamicRetweetView;
import com.zaltatro.android.musiccircle.widget.HQDynCmtView;
import com.zaltatro.android.musiccircle.widget.KtvDynamicForwardImageView;
import com.zaltatro.android.musiccircle.widget.MusicStoryAlbumView;
import com.zaltatro.android.musiccloud.ui.MZDynamicKtvForwardView;
import com.zaltatro.android.remix.R;

public class ViewHolder {

    /**
     * Builds a full holder, not the forward-only one.
     */
    public ViewHolder(View view) {
        this(view, false);
    }

    public ViewHolder(View view, boolean forForward) {
        // A null view returns before any lookup, so every field keeps its null default.
        if (view == null)
            return;

        // The field initializers below run before this body, so the null defaults never overwrite
        // what the constructor assigns.
        this.headerHolder = new DynamicViewHolder(view);
        this.forwardHolder = new ForwardHolder(view);
        // With forForward true only headerHolder and forwardHolder are set; every other field
        // stays null.
        if (forForward) {
            return;
        }
        this.stateView = (StateTextView) view.findViewById(R.id.mko);
        this.footer = view.findViewById(R.id.i3m);
        // false builds the content holder for the main row; ForwardHolder passes true for its
        // forwarded copy.
        this.contentHolder = new CommentSupportHolder(view, false);
        this.footerHolder = new SongViewHolder(view);
        this.sideHolder = new MontageViewHolder(view);

        // head
        this.headerLayout = (RelativeLayout) view.findViewById(R.id.e70);
        // Head-area views, each null when the row layout has no view with its id.
        this.avatarLayout = (AvatorPendantLayout) view.findViewById(R.id.gak);
        this.avatarImage = (ImageView) view.findViewById(R.id.vh);
        this.userNameView = (CommentUserNameTextView) view.findViewById(R.id.e7k);
        this.timeView = (TextView) view.findViewById(R.id.i3z);
        this.topicIcon = (ImageView) view.findViewById(R.id.im8);
        this.topicText = (TextView) view.findViewById(R.id.im9);
        // content
        this.mvContentView = (MusicZoneMVContentView) view.findViewById(R.id.gyd);
        this.followView = (FollowView) view.findViewById(R.id.fme);
        this.frameContainer = (FrameLayout) view.findViewById(R.id.fmd);
        // This id comes from the common library's resources, not this app's R.
        this.lineView = view.findViewById(com.zaltatro.common.R.id.line);

        // DynamicAdapter.getView calls setState on this without a null check, so rows bound there
        // need this view.
        this.bottomLayout = (UserMZBottomLayout) view.findViewById(R.id.a_p);
        this.bottomDivider = view.findViewById(R.id.i3x);

        // cover
        this.coverImage = (ImageView) view.findViewById(R.id.i3y);
        this.circleEntry = (CircleEntryView) view.findViewById(R.id.gam);
        this.picImage = (ImageView) view.findViewById(R.id.i3w);
        this.albumView = (MusicStoryAlbumView) view.findViewById(R.id.i3o);
        this.retweetView = (DynamicRetweetView) view.findViewById(R.id.gal);
        this.musicTweetView = (DynamicMusicTweetView) view.findViewById(R.id.i3p);
        this.miniPromView = (DynamicMiniPromTweetView) view.findViewById(R.id.i3q);
        this.cmtView = (HQDynCmtView) view.findViewById(R.id.i3r);
        this.countText = (TextView) view.findViewById(R.id.l9r);

    }


    /**
     * DynamicAdapter.getView sets this to true on each holder it creates; it stays false for
     * holders built elsewhere.
     */
    public boolean flagged = false;

    public StateTextView stateView = null;

    public View footer = null;

    //----------------------------- head Layout -------------------------------------------------//
    public RelativeLayout headerLayout = null;

    public AvatorPendantLayout avatarLayout = null;

    public ImageView avatarImage = null;

    public CommentUserNameTextView userNameView = null;

    public TextView timeView = null;

    public TextView contentView = null;

    public View bottomDivider = null;

    public FollowView followView = null;

    public FrameLayout frameContainer = null;

    public View lineView = null;

    public UserMZBottomLayout bottomLayout = null;

    public MusicZoneMVContentView mvContentView = null;

    /**
     * comment layout
     */
    public CommentSupportHolder contentHolder = null;

    public DynamicViewHolder headerHolder = null;

    public SongViewHolder footerHolder = null;
    /**
     * side holder
     */
    public MontageViewHolder sideHolder = null;

    public ForwardHolder forwardHolder = null;

    /**
     * cover
     */
    public ImageView coverImage = null;
    public CircleEntryView circleEntry = null;
    public ImageView picImage = null;
    public MusicStoryAlbumView albumView = null;
    public DynamicRetweetView retweetView = null;
    public DynamicMusicTweetView musicTweetView = null;
    public DynamicMiniPromTweetView miniPromView = null;
    public ImageView topicIcon = null;
    public TextView topicText = null;
    public HQDynCmtView cmtView = null;

    /**
     * Viewer count, shown by DynamicAdapter only when the count is 1 or more.
     */
    public TextView countText = null;

    /**
     * Holds the views of a forwarded item found inside the forward view; when the row has no such
     * view, every field stays null.
     */
    public static class ForwardHolder {

        public MZDynamicKtvForwardView ktvForwardView = null;
        public DynamicViewHolder headerHolder = null;
        public CommentSupportHolder contentHolder = null;
        public StateTextView stateText = null;
        public KtvDynamicForwardImageView forwardImage = null;

        public ForwardHolder(View view) {
            if (view == null) {
                return;
            }
            this.ktvForwardView = (MZDynamicKtvForwardView) view.findViewById(R.id.i41);
            // The sub-holders are built only when the forward view exists, and their lookups are
            // scoped to it rather than the whole row.
            if (this.ktvForwardView != null) {
                this.headerHolder = new DynamicViewHolder(ktvForwardView);
                // true builds the content holder for the forwarded copy, where ViewHolder passes
                // false for the main row.
                this.contentHolder = new CommentSupportHolder(ktvForwardView, true);
                this.stateText = (StateTextView) this.ktvForwardView.findViewById(R.id.mim);
                this.forwardImage = (KtvDynamicForwardImageView) this.ktvForwardView.findViewById(R.id.im0);
            }
        }
    }
}
