/*
 * Binds one AI-read work ("opus") card in a user's work lists, with a cover, an audit note or
 * label, a title, an author, a view count and an owner-only action button. bind compares the
 * item's user id with the logged-in user's id and checks whether the host fragment is a collect
 * list, and these two flags decide which of the action, audit and tag areas are visible. Clicks
 * are passed back to the host fragment through the view objects: the content area is tagged with
 * the OpusItem, and the avatar, nickname and action views are tagged with the KGAIOpusData. Which
 * fragment method runs depends only on the fragment's runtime type.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.aiRead.usercenter.AbsAIRadioUserCollectListFragment;
import com.zaltatro.android.aiRead.usercenter.AbsAIRadioUserDeleteListFragment;
import com.zaltatro.android.aiRead.usercenter.AbsAIRadioUserListFragment;
import com.zaltatro.android.aiRead.widget.AiSecondaryIconText;
import com.zaltatro.android.aiRead.widget.KGHeightAdaptiveImageView;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.OpusItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class OpusCardHolder extends AudioBookBaseViewHolder {

    private View itemView;
    private DelegateFragment fragment;
    private Context context;
    private ViewGroup contentContainer;//内容区域
    private KGHeightAdaptiveImageView coverImage;//封面图

    private ViewGroup auditContainer;//过审文本容器
    private TextView auditView;
    private ViewGroup tagContainer;//标签容器
    private TextView labelView;
    private TextView titleView;
    private View actionView;//操作区域

    private ImageView avatarView;
    private TextView nicknameView;
    private AiSecondaryIconText viewCountView;

    private OpusItem model;
    private KGAIOpusData opus;
    /**
     * True when the bound item belongs to the current user, meaning the owner is viewing their own
     * work, rather than meaning that someone is logged in at all.
     */
    private boolean isLoggedIn = false;
    private boolean isCollectList = false;


    public OpusCardHolder(View view, DelegateFragment fragment) {
        super(view, fragment);
        this.itemView = view;
        this.fragment = fragment;
        context = this.itemView.getContext();

        contentContainer = (ViewGroup) view.findViewById(R.id.ggx);
        coverImage = (KGHeightAdaptiveImageView) view.findViewById(R.id.ggy);
        tagContainer = (ViewGroup) view.findViewById(R.id.gh1);
        auditView = (TextView) view.findViewById(R.id.gh0);
        auditContainer = (ViewGroup) view.findViewById(R.id.ggz);
        labelView = (TextView) view.findViewById(R.id.gh2);
        titleView = (TextView) view.findViewById(R.id.gh3);
        actionView = view.findViewById(R.id.gh6);
        avatarView = (ImageView) view.findViewById(R.id.gh4);
        nicknameView = (TextView) view.findViewById(R.id.e7k);
        viewCountView = (AiSecondaryIconText) view.findViewById(R.id.gh5);
        viewCountView.setPressAlpha(1f);
        // Both containers start hidden; bind then sets each branch's visibility explicitly, so
        // recycled cards do not keep stale state.
        tagContainer.setVisibility(View.GONE);
        auditContainer.setVisibility(View.GONE);
    }

    @Override
    public void bind(RadioItem radioItem, int position) {
        super.bind(radioItem, position);

        model = (OpusItem) radioItem;
        opus = model.getOpusData();
        model.getOpusList().indexOf(opus);
        // The user ids are compared with ==, which for primitive ids compares values.
        isLoggedIn = model.getUserId() == UserPrefs.getUserId();

        // Worked out again on every bind from the fragment type, so that the owner's action button
        // stays hidden inside collect lists.
        if (fragment instanceof AbsAIRadioUserCollectListFragment) {
            isCollectList = true;
        } else {
            isCollectList = false;
        }

        // The cover's height follows the image's own width-to-height ratio, so cards in a
        // staggered list can have different heights.
        coverImage.setRatio(opus.getImg_width(), opus.getImg_height());
        Glide.with(KGCommonApplication.getContext())
                .load(opus.getImg_url())
                .placeholder((Drawable) null)
                .into(coverImage);

        contentContainer.setTag(model);
        // The action button appears only when both hold: the viewer owns the work and the list is
        // not a collect list.
        actionView.setVisibility(isLoggedIn && !isCollectList
                ? View.VISIBLE : View.GONE);
        String auditTxt = opus.getAuditTxt();
        // There are three cases: an owner with audit text sees the audit note; a non-owner sees
        // the label tag if one exists; an owner with no audit text sees neither.
        if (isLoggedIn && !TextUtils.isEmpty(auditTxt)) {
            auditContainer.setVisibility(View.VISIBLE);
            auditView.setText(auditTxt);
            tagContainer.setVisibility(View.GONE);
        } else if (!isLoggedIn) {
            auditContainer.setVisibility(View.GONE);
            String label = opus.getLabel_name();
            if (TextUtils.isEmpty(label)) {
                tagContainer.setVisibility(View.GONE);
            } else {
                tagContainer.setVisibility(View.VISIBLE);
                labelView.setText(opus.getLabel_name());
            }
        } else {
            auditContainer.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
        }

        titleView.setText(opus.getTitle());
        Glide.with(KGCommonApplication.getContext())
                .load(opus.getUser_pic())
                .placeholder(R.drawable.e72)
                .into(avatarView);
        nicknameView.setText(opus.getNickname());
        viewCountView.setText(StringUtils.formatCount(opus.getView_count()));

        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // The type checks run in order and only the first match is called, so a fragment
                // that matches several types gets only the first handler.
                if (fragment != null) {
                    if (fragment instanceof AbsAIRadioUserDeleteListFragment) {
                        ((AbsAIRadioUserDeleteListFragment) fragment).onOpusItemClick(v);
                    } else if (fragment instanceof AbsAIRadioUserListFragment) {
                        ((AbsAIRadioUserListFragment) fragment).onOpusClick(v);
                    } else if (fragment instanceof AbsAIRadioUserCollectListFragment) {
                        ((AbsAIRadioUserCollectListFragment) fragment).onOpusClick(v);
                    }

                    // Reported for any non-null fragment, even when none of the types above
                    // matched.
                    StatisticsReporter.onTrace(EasyTraceKeys.AI_RADIO_OPUS_CLICK);
                }
            }
        });

        // The click handlers in the host fragment read the work back from these tags.
        avatarView.setTag(opus);
        nicknameView.setTag(opus);
        actionView.setTag(opus);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // The false flag is passed to onDeleteClick here; UserDeleteItemHolder passes true
                // for its own delete button.
                if (fragment instanceof AbsAIRadioUserDeleteListFragment) {
                    ((AbsAIRadioUserDeleteListFragment) fragment).onDeleteClick(v, false);
                }
            }
        });
    }
}
