/*
 * Holds direct references to the views of a comment row's two support controls (a left and a right
 * icon-with-text pair, each in its own layout), plus a shared container and one extra view. They
 * are looked up once, so binding code can reuse them without searching the row again.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.common.comment.widget.CommentSupportIcon;
import com.zaltatro.android.app.common.comment.widget.CommentSupportText;
import com.zaltatro.android.remix.R;

/**
 * @des 点赞图标和文字
 */

public class CommentSupportHolder {

    public ViewGroup container = null;
    public LinearLayout leftLayout = null;
    public CommentSupportIcon leftIcon = null;
    public CommentSupportText leftText = null;

    public LinearLayout rightLayout = null;
    public CommentSupportIcon rightIcon = null;
    public CommentSupportText rightText = null;

    public View extraView = null;

    /**
     * isMoreItem chooses between two sets of view ids, so the same holder serves two row layouts.
     * A null itemView returns early and leaves every field null, which callers must allow for.
     */
    public CommentSupportHolder(View itemView, boolean isMoreItem) {
        if (itemView == null) {
            return;
        }

        container = (ViewGroup) itemView.findViewById(R.id.bdr);
        leftLayout = (LinearLayout) itemView.findViewById(isMoreItem ? R.id.mir : R.id.vz);
        leftIcon = (CommentSupportIcon) itemView.findViewById(isMoreItem ? R.id.mis : R.id.w1);
        leftText = (CommentSupportText) itemView.findViewById(isMoreItem ? R.id.mit : R.id.w0);

        rightLayout = (LinearLayout) itemView.findViewById(isMoreItem ? R.id.mio : R.id.iji);
        rightIcon = (CommentSupportIcon) itemView.findViewById(isMoreItem ? R.id.mip : R.id.ijj);
        rightText = (CommentSupportText) itemView.findViewById(isMoreItem ? R.id.miq : R.id.ijk);

        extraView = itemView.findViewById(isMoreItem ? R.id.miu : R.id.ijl);


    }


}
