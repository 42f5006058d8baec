/*
 * Extends the shared comment list adapter for album comments. After the base class builds each
 * row, ordinary comment rows get their avatar loaded from a url resolved by AlbumCommentImageUrls.
 * Taps on a row are tracked and passed to a listener set by the owning fragment, but only when the
 * row's tag is a CommentEntity.
 */
package com.zaltatro.android.albumsquare.square.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter2;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.widget.KGCircleAvatorImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ViewHolderUtils;

public class AlbumCommentListAdapter extends CommentListAdapter2 {
    /**
     * Receiver for row taps; it stays null until setCommentClickListener is called, and taps are
     * dropped while it is null.
     */
    private OnCommentClickListener clickListener;

    public interface OnCommentClickListener {
        void onCommentClick(CommentEntity commentEntity);
    }

    public AlbumCommentListAdapter(DelegateFragment delegateFragment, ListView listView, CommentListCallback commentCallback) {
        super(delegateFragment, listView, commentCallback);
        // Replaces the click listener the base constructor set up, so row taps go to clickListener
        // instead of the base behaviour.
        this.itemClickListener = new View.OnClickListener() {
            public void handleClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof CommentEntity) {
                    CommentEntity CommentEntity = (CommentEntity) tag;
                    if (AlbumCommentListAdapter.this.clickListener != null) {
                        AlbumCommentListAdapter.this.clickListener.onCommentClick(CommentEntity);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                // Analytics errors are swallowed so a failed tracking call never stops the tap
                // from reaching handleClick.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable th) {
                }
                handleClick(view);
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        CommentEntity item = getEntity(position);
        int viewType = getItemViewType(position);
        // Only view type 0 with a non-null entity gets the avatar step; every other row is
        // returned exactly as the base adapter built it.
        if (item != null && viewType == 0) {
            CommentEntity commentEntity = item;
            KGCircleAvatorImageView avatorImageView = (KGCircleAvatorImageView) ViewHolderUtils.findView(v, com.zaltatro.android.remix.R.id.vh);
            // Any moduleCode other than the empty string, null included, returns the row with
            // whatever avatar the base class set.
            if (!"".equals(commentEntity.moduleCode)) {
                return v;
            }
            // Relative avatar paths need a host prefix before CommentAvatarLoader can fetch them,
            // while absolute urls pass through unchanged.
            String img_url = AlbumCommentImageUrls.resolveImageUrl(item.avatarUrl);
            if (DebugLog.isDebug) {
                DebugLog.logDebug("AlbumNVCommentListAdapter", "" + img_url);
            }
            CommentAvatarLoader.loadAvatar(this.context, item.userId, img_url, avatorImageView);
        }
        return v;
    }

    public void setCommentClickListener(OnCommentClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
