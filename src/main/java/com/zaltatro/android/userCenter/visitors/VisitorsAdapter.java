/*
 * Backs a ListView of visitor rows, each a UserStatsEntity, binding avatar, name, sex icon, time
 * or location text, a level badge and a per-row button. The presenter fills it through
 * setFirstPage and appendPage and sets currentUserId from the guest id. Comparing that id with the
 * logged-in user picks the row layout, the text fields shown and whether the button appears. A
 * button click goes through onFollowClicked to the ItemActionListener, and a later removeVisitor
 * call drops the matching row.
 */
package com.zaltatro.android.userCenter.visitors;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.player.comment.format.CommentTextFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.visitors.presenter.VisitorsPresenterImpl.ItemActionListener;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userCenter.UserStatsEntity;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.widget.KGArcImageview;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.common.widget.button.KGCommonButton;

import java.util.ArrayList;

public class VisitorsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Created lazily by ensureList, so every method can use it without a null check; afterwards it
     * is only cleared and refilled, never replaced.
     */
    private ArrayList<UserStatsEntity> items;
    private ItemActionListener listener;
    private boolean isMinigame;

    public VisitorsAdapter(Context context) {
        this.context = context;
        this.ensureList();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the page after the existing rows without any duplicate check, so a page delivered twice
     * shows its entries twice.
     */
    public void appendPage(UserListResult result) {
        this.ensureList();
        this.items.addAll(result.getList());
        this.notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the page's list, used when page 1 arrives.
     */
    public void setFirstPage(UserListResult result) {
        this.ensureList();
        this.items.clear();
        this.items.addAll(result.getList());
        this.notifyDataSetChanged();
    }

    /**
     * Id of the user whose visitors are listed; compared with UserPrefs ids to tell the logged-in
     * user's own list from someone else's.
     */
    private long currentUserId;

    public void setCurrentUserId(long value) {
        this.currentUserId = value;
    }

    /**
     * Reads UserPrefs on every call, so a login change affects rows bound after it.
     */
    private boolean isCurrentUser() {
        return this.currentUserId == UserPrefs.getValidUserId();
    }

    private boolean isNotCurrentUser() {
        return !this.isCurrentUser();
    }

    private void ensureList() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getVisitor(position);
    }

    /**
     * Positions at or past the end give null instead of an exception; callers such as onItemClick
     * rely on that.
     */
    public UserStatsEntity getVisitor(int position) {
        if (position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions map to id 0.
        if (position < this.items.size()) {
            return this.items.get(position).hashCode();
        }
        return 0;
    }

    /**
     * When the logged-in user owns the list, the first row whose getStartTime() equals userId is
     * dropped; otherwise it is the first row whose getStartTime() equals the logged-in user's id,
     * and userId is not used. With no match, entity stays null, remove(null) changes nothing, and
     * the list is still redrawn.
     */
    public void removeVisitor(long userId) {
        UserInfo2 loginUser = UserPrefs.getLoginUserInfo();
        UserStatsEntity entity = null;
        for (UserStatsEntity item : this.items) {
            if (loginUser.userId == this.currentUserId) {
                if (item.getStartTime() == userId) {
                    entity = item;
                    break;
                }
            } else {
                if (item.getStartTime() == loginUser.userId) {
                    entity = item;
                    break;
                }
            }
        }
        this.items.remove(entity);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows give back the ViewHolder stored as their tag; new rows get a holder that
        // tags itself in its constructor.
        ViewHolder h;
        if (view == null) {
            // Outside minigame mode on the user's own list the bhq layout is inflated; other cases
            // use bhr through MiniGameUtils' inflater. The choice happens only at first inflation,
            // so a recycled row keeps its layout and the flags must be set before the list is
            // drawn.
            if (!isMinigame && !isNotCurrentUser()) {
                if (isCurrentUser())
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bhq, null);
                else
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bhr, null);
            } else {
                view = MiniGameUtils.getLayoutInflater(parent.getContext(), isMinigame)
                        .inflate(R.layout.bhr, null);
            }
            h = new ViewHolder(view);
        } else {
            h = (ViewHolder) view.getTag();
        }
        final UserStatsEntity visitor = this.getVisitor(position);
        // The value from getSubtitle() is loaded as the avatar image, with e72 shown until it
        // arrives.
        Glide.with(this.context).load(visitor.getSubtitle()).placeholder(R.drawable.e72).crossFade().into(h.avatar);
        // 小游戏需要按钮样式
        if (isMinigame && h.followButton instanceof KGCommonButton)
            ((KGCommonButton) h.followButton).setStyle(12);
        h.nameText.setText(visitor.getTitle());
        h.sexIcon.setSex(visitor.getScore());
        // On someone else's list, or in minigame mode, locationText shows the formatted
        // getEndTime(). On the own list it shows the ah8 text followed by getSummary(), or is
        // hidden when the summary is empty, and timeText gets the formatted time instead.
        if (!isCurrentUser() || isMinigame) {
            h.locationText.setVisibility(View.VISIBLE);
            h.locationText.setText(CommentTextFormatter.getInstance().formatTime(visitor.getEndTime()));
        } else {
            if (TextUtils.isEmpty(visitor.getSummary())) {
                h.locationText.setVisibility(View.GONE);
            } else {
                h.locationText.setVisibility(View.VISIBLE);
                h.locationText.setText(String.format("%s%s", this.context.getString(R.string.ah8), visitor.getSummary()));
            }
            h.timeText.setText(CommentTextFormatter.getInstance().formatTime(visitor.getEndTime()));
        }
        final UserInfo2 loginUser = UserPrefs.getLoginUserInfo();
        // The button shows when this row's visitor is the logged-in user or when the list belongs
        // to the logged-in user. A new listener is set on each bind so a recycled button acts on
        // the row now shown.
        if (visitor.getStartTime() == loginUser.userId || this.currentUserId == loginUser.userId) {
            h.followContainer.setVisibility(View.VISIBLE);
            h.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking errors are swallowed so the click still reaches onFollowClicked.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    VisitorsAdapter.this.onFollowClicked(loginUser.userId, visitor.getStartTime());
                }
            });
        } else {
            h.followContainer.setVisibility(View.GONE);
        }

        // A new CommentLevelBadge on each bind sets the level icon and its padding from four
        // values of the entity.
        new CommentLevelBadge().bindLevelIconWithPadding(h.commentLayout, h.commentIcon, visitor.getLikeTotal(),
                visitor.getFansTotal(), visitor.getRankCount(), visitor.getSVIPExtInfo());

        try {
            // Stores the visitor's getStartTime() on the row under a fixed key; the try keeps an
            // exception from setTag from stopping the row being returned.
            view.setTag(1879048189, visitor.getStartTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * startId is the logged-in user. When they own the list, the listener gets the row's id and
     * true; otherwise it gets currentUserId and false. Example: logged in as 5 on list 5, clicking
     * row 9 sends (9, true); logged in as 5 on list 7 sends (7, false). With no listener set,
     * nothing happens.
     */
    private void onFollowClicked(long startId, long endId) {
        if (this.listener != null) {
            if (startId == this.currentUserId) {
                this.listener.onItemAction(endId, true);
            } else {
                this.listener.onItemAction(this.currentUserId, false);
            }
        }
    }

    /**
     * Also makes each bind give the row button style 12 when it is a KGCommonButton.
     */
    public void setMinigame(boolean minigame) {
        isMinigame = minigame;
    }

    private static class ViewHolder {
        private KGArcImageview avatar;
        private TextView nameText;
        private KGSexImageView sexIcon;
        private View followButton;
        private TextView locationText;
        private TextView timeText;
        private ImageView commentIcon;
        private LinearLayout commentLayout;
        private View followContainer;

        /**
         * Looks up the row widgets once and stores the holder as the view tag, which getView reads
         * back for recycled rows.
         */
        public ViewHolder(View view) {
            this.avatar = view.findViewById(R.id.ajt);
            this.nameText = view.findViewById(R.id.cjk);
            this.sexIcon = view.findViewById(R.id.b8l);
            this.locationText = view.findViewById(R.id.do6);
            this.followButton = view.findViewById(R.id.brc);
            this.followContainer = view.findViewById(R.id.jq7);
            this.commentIcon = view.findViewById(R.id.j8s);
            this.commentLayout = view.findViewById(R.id.j8r);
            this.timeText = view.findViewById(R.id.jq8);
            view.setTag(this);
        }
    }

}
