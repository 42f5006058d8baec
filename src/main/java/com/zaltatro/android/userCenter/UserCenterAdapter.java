/*
 * Binds a list of user rows into list-item views. Each row is a LyricLine whose song id serves as
 * the user id. Rows arrive through setItems or appendItems, and getView reads text slots 0 to 5 of
 * each line for the name, subtitle, extra line and three optional level labels. Follow buttons
 * depend on a followStates map set by the caller and on the logged-in user id. A click on an
 * unfollowed row is passed to OnFollowClickListener rather than changing state here. Star badges
 * come from relationChecker, which builds up the results given to addRelationChecker.
 */
package com.zaltatro.android.userCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.MessageCenterUtils;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.userCenter.LyricGroup;
import com.zaltatro.common.userCenter.LyricLine;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCenterAdapter extends BaseAdapter {
    private ArrayList<LyricLine> items = new ArrayList<>();
    private HashMap<String, Bitmap> avatarCache;
    private com.zaltatro.common.userCenter.request.StarVipApi.StarVipResult relationChecker;
    private Context context;
    private Fragment fragment;
    private OnFollowClickListener followClickListener;
    private LongSparseArray<Boolean> followStates;

    /**
     * Context comes from fragment.getActivity() at construction, so the fragment must already be
     * attached. The fragment itself is kept for Glide, which ties image loads to its lifecycle.
     */
    public UserCenterAdapter(Fragment fragment) {
        context = fragment.getActivity();
        this.fragment = fragment;
        avatarCache = new HashMap<String, Bitmap>();
    }

    public void clearAvatarCache() {
        avatarCache.clear();
    }

    /**
     * Unlike setItems and appendItems, this notifies the list right away.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnFollowClickListener(OnFollowClickListener followClickListener) {
        this.followClickListener = followClickListener;
    }

    public void setFollowStates(LongSparseArray<Boolean> followStates) {
        this.followStates = followStates;
    }

    /**
     * A null group leaves the current rows in place. No notifyDataSetChanged is issued here, so
     * the caller must trigger the redraw.
     */
    public void setItems(LyricGroup grp) {
        if (grp != null) {
            items.clear();
            items.addAll(grp.getItems());
        }
    }

    public void appendItems(LyricGroup grp) {
        if (grp != null) {
            items.addAll(grp.getItems());
        }
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing, while a negative position
        // still reaches items.get.
        if (position < items.size())
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCenterViewHolder holder = null;
        // A fresh row builds its holder, whose constructor stores itself as the view tag. A
        // recycled row gets its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bj0, null);
            holder = new UserCenterViewHolder(convertView);
        } else {
            holder = (UserCenterViewHolder) convertView.getTag();
        }
        // Positions beyond the current list return the view without rebinding it.
        if (position >= items.size())
            return convertView;
        LyricLine item = items.get(position);
        // The holder keeps the bound line so that a later follow-button click knows which user it
        // belongs to.
        holder.item = item;
        com.bumptech.glide.Glide.with(fragment).load(item.getContent()).placeholder(R.drawable.e72).into(holder.avatarView);
        holder.nameView.setText(getUserName(item));
        if (item.getSpannedText(3) != null) {
            holder.subtitleView.setText(item.getSpannedText(3));
        } else {
            holder.subtitleView.setText(item.getText(3));
        }
        // The extra line uses only spanned text from slot 5. Plain text alone in that slot leaves
        // the container hidden.
        if (item.getSpannedText(5) != null) {
            holder.extraContainer.setVisibility(View.VISIBLE);
            holder.extraView.setText(item.getSpannedText(5));
        } else {
            holder.extraContainer.setVisibility(View.GONE);
        }

        // Each level pair is shown when its slot has text, with spanned text preferred. Slot 1
        // fills the first pair, slot 4 the second and slot 2 the third.
        if (item.hasText(1)) {
            holder.levelIconView1.setVisibility(View.VISIBLE);
            holder.levelTextView1.setVisibility(View.VISIBLE);
            if (item.getSpannedText(1) != null) {
                holder.levelTextView1.setText(item.getSpannedText(1));
            } else {
                holder.levelTextView1.setText(item.getText(1));
            }
        } else {
            holder.levelIconView1.setVisibility(View.GONE);
            holder.levelTextView1.setVisibility(View.GONE);
        }
        if (item.hasText(4)) {
            holder.levelIconView2.setVisibility(View.VISIBLE);
            holder.levelTextView2.setVisibility(View.VISIBLE);
            if (item.getSpannedText(4) != null) {
                holder.levelTextView2.setText(item.getSpannedText(4));
            } else {
                holder.levelTextView2.setText(item.getText(4));
            }
        } else {
            holder.levelIconView2.setVisibility(View.GONE);
            holder.levelTextView2.setVisibility(View.GONE);
        }
        if (item.hasText(2)) {
            holder.levelIconView3.setVisibility(View.VISIBLE);
            holder.levelTextView3.setVisibility(View.VISIBLE);
            if (item.getSpannedText(2) != null) {
                holder.levelTextView3.setText(item.getSpannedText(2));
            } else {
                holder.levelTextView3.setText(item.getText(2));
            }
        } else {
            holder.levelIconView3.setVisibility(View.GONE);
            holder.levelTextView3.setVisibility(View.GONE);
        }
        // Both dividers are shown if at least one of the three level slots has text. For example,
        // slot 4 alone is enough to show them.
        boolean hasInfo = item.hasText(1) || item.hasText(4) || item.hasText(2);
        ViewClickUtils.setVisible(holder.divider1, hasInfo);
        ViewClickUtils.setVisible(holder.divider2, hasInfo);

        // A badge is set only when the id is a star, TME star or actor in the collected results.
        // Otherwise, or before any results arrive, the badge is cleared so a recycled row does not
        // keep an old one.
        if (relationChecker != null) {
            boolean starVip = relationChecker.isStar(item.getSongId());
            boolean tmeStarVip = relationChecker.isTmeStar(item.getSongId());
            boolean actorStar = relationChecker.isActor(item.getSongId());
            if (starVip || tmeStarVip || actorStar) {
                MessageCenterUtils.setBadge(context, holder.nameView,
                        starVip, tmeStarVip, actorStar);
            } else {
                MessageCenterUtils.setBadge(context, holder.nameView, false);
            }
        } else {
            MessageCenterUtils.setBadge(context, holder.nameView, false);
        }

        // The last row gets a 0.5dp bottom divider and every other row gets 7dp. With 3 rows,
        // positions 0 and 1 get 7dp and position 2 gets 0.5dp.
        final int lastPosition = getCount() - 1;
        if (position == lastPosition) {
            setViewHeightDp(holder.bottomDivider, 0.5f);
        } else {
            setViewHeightDp(holder.bottomDivider, 7);
        }

        bindFollowState(holder, followStates, item.getSongId());

        try {
            // Any failure storing the id under this tag key is printed, and the row is still
            // returned.
            convertView.setTag(1879048189, item.getSongId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Prefers the slot 0 spanned text converted to a string, and otherwise uses the slot 0 plain
     * text.
     */
    private static String getUserName(LyricLine item) {
        CharSequence sp = item.getSpannedText(0);
        return sp != null ? sp.toString() : item.getText(0);
    }

    private static void bindFollowState(
            UserCenterViewHolder holder, LongSparseArray<Boolean> followStates, long userId) {

        if (holder == null) {
            return;
        }

        // No follow controls appear when no follow map has been set or when the row is the
        // logged-in user.
        boolean showAction = followStates != null && userId != UserPrefs.getValidUserId();
        ViewClickUtils.setVisible(holder.actionContainer, showAction);
        if (!showAction) {
            return;
        }

        // Ids missing from the map count as not followed, so those rows show the follow button.
        boolean followAlready = followStates.get(userId, false);

        ViewClickUtils.setVisible(holder.actionContainer, true);
        ViewClickUtils.setVisible(holder.followDisabledView, followAlready);
        ViewClickUtils.setVisible(holder.followButton, !followAlready);

        SkinSelectorTextView followSwitch = holder.followSwitch;
        // The switch, when present, is shown and reset to type 0 every time a row is bound.
        if (followSwitch != null) {
            ViewClickUtils.setVisible(followSwitch, true);
            followSwitch.setCurrType(0);
        }
    }

    /**
     * The view must already have layout params. The dp value is converted to pixels for the
     * current screen.
     */
    private void setViewHeightDp(View view, float height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = DisplayUtil.dp2px(context, height);
        view.setLayoutParams(lp);
    }

    /**
     * The first result is stored as given, and later ones are merged into that same object, so
     * badges build up across pages.
     */
    public void addRelationChecker(com.zaltatro.common.userCenter.request.StarVipApi.StarVipResult checker) {
        if (relationChecker == null)
            relationChecker = checker;
        else
            relationChecker.merge(checker);
    }

    /**
     * Scans rows in order and returns the first match's name, or null when no row has that id.
     */
    public String getNameByUserId(long userId) {
        for (LyricLine item : items) {
            if (item.getSongId() == userId)
                return getUserName(item);
        }
        return null;
    }


    /**
     * Holds one row's views, installs itself as the row tag and listens to the follow button.
     */
    private class UserCenterViewHolder  implements View.OnClickListener{
        public TextView nameView;
        public TextView subtitleView;
        public TextView extraView;
        public LinearLayout extraContainer;
        public TextView levelIconView1;
        public TextView levelIconView2;
        public TextView levelIconView3;
        public TextView levelTextView1;
        public TextView levelTextView2;
        public TextView levelTextView3;
        public View divider1;
        public View divider2;
        public KGCircularImageViewWithLabel avatarView;
        public View bottomDivider;

        public View actionContainer;
        public View followDisabledView;
        SkinSelectorTextView followSwitch;
        public View followButton;
        public LyricLine item;

        public UserCenterViewHolder(View convertView) {
            convertView.setTag(this);
            avatarView = (KGCircularImageViewWithLabel) convertView.findViewById(R.id.ajt);
            nameView = (TextView) convertView.findViewById(R.id.cjk);
            subtitleView = (TextView) convertView.findViewById(R.id.c0h);
            extraView = (TextView) convertView.findViewById(R.id.c0c);
            extraContainer = (LinearLayout) convertView.findViewById(R.id.c0d);
            levelIconView1 = (TextView) convertView.findViewById(R.id.aml);
            levelIconView2 = (TextView) convertView.findViewById(R.id.ale);
            levelIconView3 = (TextView) convertView.findViewById(R.id.pc);
            levelTextView1 = (TextView) convertView.findViewById(R.id.amk);
            levelTextView2 = (TextView) convertView.findViewById(R.id.alc);
            levelTextView3 = (TextView) convertView.findViewById(R.id.pb);
            divider1 = convertView.findViewById(R.id.dpz);
            divider2 = convertView.findViewById(R.id.ajw);
            bottomDivider = convertView.findViewById(R.id.a5k);

            actionContainer = convertView.findViewById(R.id.abr);
            // The follow-related views are looked up inside actionContainer, so that container
            // must exist in the row layout.
            followDisabledView = actionContainer.findViewById(R.id.gbi);
            followDisabledView.setBackgroundDrawable(SkinDrawableFactory.createStateStrokeDrawable(context, SkinColorType.BASIC_WIDGET_DISABLE, false));
            followSwitch = (SkinSelectorTextView) actionContainer.findViewById(R.id.l_);
            followButton = actionContainer.findViewById(R.id.c32);
            followButton.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
            followButton.setOnClickListener(this);
        }

        private void triggerFollow() {
            // A null map entry counts as not followed. Checking for null before unboxing keeps a
            // missing id from throwing.
            boolean alreadyFollow = followStates != null
                    && item != null
                    && followStates.get(item.getSongId()) != null
                    && followStates.get(item.getSongId());
            // Only a request is sent and followStates is left unchanged here. The follow button
            // stays until the map is updated and the row is bound again.
            if (followStates != null && followClickListener != null && item != null && !alreadyFollow) {
                followClickListener.onFollowRequested(item);
            }
        }

        public void onViewClick(View v) {
            if (v == followButton) {
                triggerFollow();
            }
        }

        @Override
        public void onClick(View v) {
            // Tracking failures are ignored so that the follow handling below still runs.
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().track(v);
            } catch (Throwable e) {
            }
            onViewClick(v);
        }
    }

    /**
     * Receives the bound line of a row whose follow button was clicked while that user was not yet
     * followed.
     */
    public interface OnFollowClickListener {
        void onFollowRequested(LyricLine item);
    }
}
