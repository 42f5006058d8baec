/*
 * Backs a horizontal RecyclerView of at most 20 contact cards. setContacts copies entries into the
 * adapter's list and redraws; bindContact fills each card from its UserEntry and stores the user
 * id as a tag on the follow button and avatar. A click passes through clickListener to
 * onViewClick, which reads the tag back, finds the entry and calls the ContactsListener's onFollow
 * or onUnfollow. All cards share one GradientDrawable that refreshBackground recolors whenever
 * updateSkin runs.
 */
package com.zaltatro.android.userCenter.contacts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.model.UserEntry;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可能认识的人适配器，展示通讯录联系人列表
 */
public class ContactsAdapter extends RecyclerView.Adapter implements SkinAware {

    /** 上下文 */
    private Context context;
    /** 联系人数据列表 */
    private List<UserEntry> contacts = new ArrayList<>();
    /** 联系人操作监听器 */
    private ContactsSection.ContactsListener listener;

    /** 统一的点击监听器 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Tracking is wrapped so any Throwable from DataCollector is swallowed and the click still
        // reaches onViewClick.
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {}
            onViewClick(v);
        }
    };

    /** 边缘间距，控制第一个和最后一个item距离两边的留白 */
    private int edgeMargin;
    /** item间距，控制每个item之间的留白 */
    private int itemMargin;
    private GradientDrawable background;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ContactsAdapter(Context context) {
        this.context = context;
        edgeMargin = DisplayUtils.dip2px(KGApplication.getContext(), 12);
        itemMargin = DisplayUtils.dip2px(KGApplication.getContext(), 8);
        // Must run before any ViewHolder is built, since each holder puts background on its root
        // in its constructor.
        refreshBackground();
    }

    public ContactsAdapter.ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ayi, parent, false);
        return new ContactViewHolder(rootView);
    }

    public void bindContact(ContactViewHolder holder, int position) {
        // The first item gets edgeMargin (12dp) on its left and every other item gets itemMargin
        // (8dp). The last visible item also gets edgeMargin on its right.
        UserEntry contact = this.contacts.get(position);
        ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(position == 0 ? this.edgeMargin : this.itemMargin, 0,
                position == getItemCount() - 1 ? this.edgeMargin : 0, 0);
        long userId = contact.getUserId();

        // The badge shows only when getRank() is exactly 3; both branches set visibility so a
        // recycled card never keeps the last contact's badge.
        holder.verifiedBadge.setVisibility(contact.getRank() == 3 ? View.VISIBLE : View.GONE);
        holder.nameText.setText(contact.getName());
        holder.avatarImage.setContentDescription(contact.getName());
        // A non-empty getImageUrl() is shown as the remark and its container replaces the
        // subtitle; otherwise the remark is hidden and the subtitle shown.
        if (!TextUtils.isEmpty(contact.getImageUrl())) {
            holder.remarkText.setText(contact.getImageUrl());
            holder.remarkContainer.setVisibility(View.VISIBLE);
            holder.subtitleText.setVisibility(View.GONE);
        } else {
            holder.remarkContainer.setVisibility(View.GONE);
            holder.subtitleText.setVisibility(View.VISIBLE);
        }

        // The subtitle, filled from getAvatar(), is cleared when that is empty so a recycled card
        // drops the old text.
        if (!TextUtils.isEmpty(contact.getAvatar())) {
            holder.subtitleText.setText(contact.getAvatar());
        } else {
            holder.subtitleText.setText("");
        }

        // These tags are what onViewClick reads to tell which contact was clicked.
        holder.sideDivider.setTag(userId);
        holder.avatarImage.setTag(userId);
        holder.followButton.setTag(userId);
        holder.followButton.setFollowed(contact.isSelected(), false);

        // The placeholder covers the recycled view until Glide finishes loading the image from
        // getSignature().
        com.bumptech.glide.Glide.with(this.context).load(contact.getSignature()).placeholder(R.drawable.c82).into(holder.avatarImage);
    }

    public int getItemCount() {
        // Caps the rows at 20: with 35 contacts only positions 0 to 19 are bound and position 19
        // gets the right edge margin.
        return this.contacts == null ? 0 : Math.min(this.contacts.size(), 20);
    }

    public void updateSkin() {
        this.refreshBackground();
    }

    /** 设置联系人列表数据 */
    public void setContacts(List<UserEntry> contacts) {
        // The incoming list is copied, so later changes to the caller's list do not show until
        // setContacts is called again; a null argument makes addAll throw NullPointerException.
        if (this.contacts != null) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        } else {
            this.contacts = contacts;
        }
        notifyDataSetChanged();
    }

    /** 清空联系人列表 */
    public void clearContacts() {
        // Only empties the list; ContactsSection.onCloseClick hides the whole section right after
        // calling this.
        if (this.contacts != null) {
            this.contacts.clear();
        }
    }

    /** 设置操作监听器 */
    public void setListener(ContactsSection.ContactsListener listener) {
        this.listener = listener;
    }

    /** 更新联系人关注状态 */
    public void updateFollowState(long userId, boolean isSelected) {
        // Updates only the first entry with a matching id; the list is redrawn even when nothing
        // matched.
        if (this.contacts != null && this.contacts.size() > 0) {
            for (UserEntry contact : this.contacts) {
                if (contact.getUserId() == userId) {
                    contact.setSelected(isSelected);
                    break;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /** 统一点击处理方法，根据不同的点击view做对应点击事件处理 */
    private void onViewClick(View view) {

        // The follow button picks follow or unfollow from the entry's current state, while an
        // avatar click goes to onUnfollow. A tag of 0 never reaches the listener.
        int id = view.getId();
        Object tag = view.getTag();
        if (id == R.id.iia) {
            UserEntry contact = findContact((Long) tag);

            // The follow state comes from the adapter's entry, not the button: tag 42 with
            // isSelected() false calls onFollow(42), and the entry changes only later through
            // updateFollowState.
            if (contact != null && !contact.isSelected()) {
                if (this.listener != null && tag != null && ((Long) tag) != 0) {
                    this.listener.onFollow((Long) tag);
                    return;
                }
                return;
            }

            if (contact != null && contact.isSelected()) {
                if (tag != null && ((Long) tag) != 0) {
                    if (this.listener != null) {
                        this.listener.onUnfollow((Long) tag);
                    }
                    return;
                }
                return;
            }

        } else {
            if (id == R.id.ii5) {
                if (tag != null && ((Long) tag) != 0) {
                    if (this.listener != null) {
                        this.listener.onUnfollow((Long) tag);
                    }
                    return;
                }
                return;
            }

        }

    }

    /** 通过用户ID查找联系人信息 */
    private UserEntry findContact(long userId) {
        // Scans the full list, including entries beyond the 20 shown, and returns the first id
        // match or null.
        if (this.contacts != null && this.contacts.size() > 0) {
            for (UserEntry contact : this.contacts) {
                if (contact.getUserId() == userId) {
                    return contact;
                }
            }
        }
        return null;
    }

    private void refreshBackground() {
        // Later calls recolor the same drawable in place and rebind all rows so every card picks
        // up the new skin colors.
        if (this.background != null) {
            this.background.setColor(SkinManager2.getInstance().getColor(SkinColorType.MSG_BOX));
            this.background.setStroke(1, SkinManager2.getInstance().getColor(SkinColorType.LINE));
            this.background.invalidateSelf();
            this.notifyDataSetChanged();
        } else {
            // First call, from the constructor: a rectangle with 5dp corners, MSG_BOX fill and a
            // 1-pixel LINE-colored stroke.
            this.background = new GradientDrawable();
            this.background.setShape(GradientDrawable.RECTANGLE);
            int radius = DisplayUtils.dip2px(KGApplication.getContext(), 5.0F);
            this.background.setCornerRadius(radius);
            this.background.setColor(SkinManager2.getInstance().getColor(SkinColorType.MSG_BOX));
            this.background.setStroke(1, SkinManager2.getInstance().getColor(SkinColorType.LINE));
        }

    }

    /**
     * 联系人item视图持有者
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        /** 根视图 */
        View root;
        View topSpacer;
        /** 头像 */
        CircleImageView avatarImage;
        /** 标题 */
        TextView nameText;
        /** 副标题 */
        TextView subtitleText;
        View verifiedBadge;
        View sideDivider;
        /** 关注按钮 */
        FollowTextView followButton;
        /** 备注容器 */
        View remarkContainer;
        /** 备注 */
        TextView remarkText;

        /**
         * Inner class so each holder can reach the adapter's shared background and clickListener;
         * both are set once here rather than on every bind.
         */
        public ContactViewHolder(View view) {
            super(view);
            root = view;

            topSpacer = view.findViewById(R.id.h12);
            verifiedBadge = view.findViewById(R.id.h14);
            sideDivider = view.findViewById(R.id.ii6);
            subtitleText = (TextView) view.findViewById(R.id.ii8);
            followButton = (FollowTextView) view.findViewById(R.id.iia);
            avatarImage = (CircleImageView) view.findViewById(R.id.ii5);
            nameText = (TextView) view.findViewById(R.id.ii7);
            remarkContainer = view.findViewById(R.id.ii9);
            remarkText = (TextView) view.findViewById(R.id.ii_);

            root.setBackgroundDrawable(ContactsAdapter.this.background);
            followButton.setOnClickListener(ContactsAdapter.this.clickListener);
            avatarImage.setOnClickListener(ContactsAdapter.this.clickListener);
        }
    }
}
