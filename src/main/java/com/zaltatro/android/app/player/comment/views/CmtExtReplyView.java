package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CmtReplyEntity;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies shown under a comment of the list: one {@link CmtExtReplyLineView} a reply and,
 * below them, the entry that opens them all. A tap on a reply's nickname goes to the listener's
 * onUserClick; a tap on a reply or on the entry to its onMoreReplyClick, with the reply's index
 * (the entry's is the number of replies shown).
 */
public class CmtExtReplyView extends LinearLayout {

    /** Hears the taps on the replies. */
    public interface ReplyClickListener {
        void onUserClick(CmtReplyEntity reply);

        void onMoreReplyClick(int index);
    }

    private final List<CmtReplyEntity> replies = new ArrayList<>();
    private ReplyClickListener replyClickListener;

    public CmtExtReplyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CmtExtReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CmtExtReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /** Empties the view, for a row recycled from another comment. */
    public void reset() {
        replies.clear();
        removeAllViews();
    }

    /** One line a reply, in the given order. */
    public void setReplyData(List<CmtReplyEntity> replyList) {
        if (replyList == null) {
            return;
        }
        for (final CmtReplyEntity reply : replyList) {
            if (reply == null) {
                continue;
            }
            final int index = replies.size();
            replies.add(reply);
            CmtExtReplyLineView line = new CmtExtReplyLineView(getContext(), (Integer) null);
            line.setNickName(reply);
            line.setContent(reply);
            line.setupGodReplyWaterMark(reply);
            line.updatePadding();
            line.setOnNickNameClickListener(new CmtExtReplyLineView.NickNameClickListener() {
                @Override
                public void onNickNameClick(View v) {
                    if (replyClickListener != null) {
                        replyClickListener.onUserClick(reply);
                    }
                }
            });
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyClickListener != null) {
                        replyClickListener.onMoreReplyClick(index);
                    }
                }
            });
            addView(line);
        }
    }

    /** The entry under the replies that opens them all (e.g. "all 12 replies"); none when empty. */
    public void setAllDataEntryData(String entryText) {
        if (TextUtils.isEmpty(entryText)) {
            return;
        }
        TextView entry = new TextView(getContext());
        entry.setText(entryText);
        entry.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyClickListener != null) {
                    replyClickListener.onMoreReplyClick(replies.size());
                }
            }
        });
        addView(entry);
    }

    public void setOnClickListener(ReplyClickListener listener) {
        this.replyClickListener = listener;
    }
}
