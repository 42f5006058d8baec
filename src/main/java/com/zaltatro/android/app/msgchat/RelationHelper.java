package com.zaltatro.android.app.msgchat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.msgcenter.entity.RelationshipEntity;

/**
 * The bar above a chat's input bar that tells how the two users relate: while they do not
 * follow each other it offers to follow the other user (who must follow back before messages
 * go), and after a follow or a friend request it says that the answer is awaited. Relation 3 is
 * the two following each other; the bar is hidden then.
 */
public class RelationHelper {

    private static final int RELATION_MUTUAL = 3;

    private final ChatFragment fragment;
    private final int chatSource;
    private final View barView;
    private final TextView textView;
    private final TextView actionView;
    private RelationshipEntity relation;
    private boolean applied;

    public RelationHelper(ChatFragment fragment, View container, int chatSource) {
        this.fragment = fragment;
        this.chatSource = chatSource;
        LinearLayout bar = new LinearLayout(container.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        textView = new TextView(container.getContext());
        textView.setTextColor(0xFF666666);
        actionView = new TextView(container.getContext());
        actionView.setTextColor(0xFF4A90E2);
        actionView.setText("关注");
        bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(actionView);
        bar.setVisibility(View.GONE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelationHelper.this.fragment.requestFollowResult();
            }
        });
        barView = bar;
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(barView, 0);
        }
    }

    public RelationshipEntity getRelation() {
        return relation;
    }

    public void setRelation(RelationshipEntity relation) {
        this.relation = relation;
    }

    /** The relation the server answered; the bar follows it. */
    public void updateRelation(RelationshipEntity relation) {
        if (relation != null && relation.isOk()) {
            this.relation = relation;
            updateRelationType(relation.relation);
        }
    }

    /** The two users' relation became relationType. */
    public void updateRelationType(int relationType) {
        if (relation != null) {
            relation.relation = relationType;
        }
        if (relationType == RELATION_MUTUAL) {
            barView.setVisibility(View.GONE);
            return;
        }
        barView.setVisibility(View.VISIBLE);
        if (applied) {
            textView.setText("已关注对方，互相关注后才能发送消息");
            actionView.setVisibility(View.GONE);
        } else {
            textView.setText("互相关注后才能发送消息");
            actionView.setVisibility(View.VISIBLE);
        }
    }

    /** A follow or a friend request went out: the bar waits for the other user's answer. */
    public void onRelationApplied() {
        applied = true;
        updateRelationType(relation == null ? 0 : relation.relation);
    }
}
