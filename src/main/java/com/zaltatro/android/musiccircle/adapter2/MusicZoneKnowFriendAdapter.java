/*
 * Shows a list of at most 15 entries on each setItems call and routes every click to a
 * ContactInvitePresenter. Entries of types 3 and 4 are recommended users, while types 5 and 6 are
 * entry cards with fixed icons and text. bindItem fills a card according to its type and attaches
 * dismiss, action and avatar listeners, and most click paths also report a statistics event.
 * setItems replaces the list, while addItems appends without a cap. The two remove methods delete
 * one entry, send RecyclerView change notifications, and post a DynamicNotifyEvent on the EventBus
 * when the list becomes empty.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.musiccircle.bean.MusicZoneKnowFriendEntity;
import com.zaltatro.android.musiccircle.event.DynamicNotifyEvent;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.invite.contact.ContactInvitePresenter;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class MusicZoneKnowFriendAdapter extends RecyclerView.Adapter {
    /**
     * setItems replaces the contents and caps them at 15 entries; addItems appends without any
     * cap.
     */
    private ArrayList<MusicZoneKnowFriendEntity> items = new ArrayList();
    /**
     * The click handlers check this for null before using it.
     */
    private ContactInvitePresenter contactListener;
    private Context context;

    public MusicZoneKnowFriendAdapter(Context context, ContactInvitePresenter contactListener) {
        this.context = context;
        this.contactListener = contactListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder builds only KnowFriendViewHolder instances.
        bindItem((KnowFriendViewHolder)holder, position);
    }

    public KnowFriendViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new KnowFriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bmg, parent, false));
    }

    /**
     * Gender 0 and gender 1 each show their own icon, and any other value (for example 2 or -1)
     * hides the icon.
     */
    public void updateGenderIcon(int gender, ImageView genderView) {
        if (gender == 0) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.e5l);
        } else if (gender == 1) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.e5m);
        } else {
            genderView.setVisibility(View.GONE);
        }
    }

    public void bindItem(final KnowFriendViewHolder holder, int position) {
        final MusicZoneKnowFriendEntity entity = this.items.get(position);
        if (entity != null && holder != null) {
            // Visibility, scale and translation are reset on every bind because a recycled holder
            // may carry earlier values; for instance, the type 6 action hides the root view.
            holder.rootView.setVisibility(View.VISIBLE);
            holder.rootView.setScaleX(1.0F);
            holder.rootView.setTranslationX(0.0F);
            holder.reasonText.setTag(entity);
            holder.avatarView.setTag(entity);
            holder.actionButton.setTag(entity);
            holder.dismissButton.setTag(entity);
            holder.rootView.setTag(entity);

            final View root = holder.rootView;

            holder.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    // The position was captured at bind time, so it is checked against the current
                    // size; an index past the end after removals does nothing.
                    if (MusicZoneKnowFriendAdapter.this.contactListener != null && position >= 0 && position < MusicZoneKnowFriendAdapter.this.items.size()) {
                        MusicZoneKnowFriendEntity item = items.get(position);
                        // The close event is reported only for user cards, but
                        // updateRecommendState is called for every type.
                        if (item.getItemType() != 5 && item.getItemType() != 6) {
                            EasyTraceTask task = new EasyTraceTask(MusicZoneKnowFriendAdapter.this.context, EasyTraceKeys.RECOMMEND_FRIEND_CLOSE);
                            task.setFo("\u6211\u7684-\u5173\u6ce8tab").setSvar1(item.getBitype());
                            if (task.getmItem() != null) {
                                task.getmItem().setSource("\u6211\u7684-\u5173\u6ce8tab");
                            }
                            StatisticsReporter.report(task);
                        }
                        MusicZoneKnowFriendAdapter.this.contactListener.updateRecommendState(position);
                    }

                }
            });

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    if (entity == null) {
                        return;
                    }

                    // The action depends on the type. Types 3 and 4 follow the user with source 21
                    // and the entity's recommend type. Type 5 asks for the contact-permission
                    // rationale. Type 6 hides the card and reports the invite click. Any other
                    // type does nothing.
                    if ((entity.getItemType() == 3 || entity.getItemType() == 4) && contactListener != null) {
                        contactListener.saveRecommendFriend(entity.getUserid(), entity.getName(), 21, entity.getRecommendType());
                        EasyTraceTask task = new EasyTraceTask(context, EasyTraceKeys.RECOMMEND_FRIEND_FOLLOW);
                        task.setFo(entity.getBitype()).setSvar1("1");
                        if (task.getmItem() != null) {
                            task.getmItem().setSource("\u6211\u7684-\u5173\u6ce8tab");
                        }
                        StatisticsReporter.report(task);
                    } else if (entity.getItemType() == 5 && contactListener != null) {
                        contactListener.showContactPermissionRationale();
                        StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.UPLOAD_CONTACT_CLICK).setFo("\u6211\u7684-\u5173\u6ce8tab"));
                    } else if (entity.getItemType() == 6 && contactListener != null) {
                        // The card stays invisible until it is bound again, when bindItem makes it
                        // visible.
                        root.setVisibility(View.INVISIBLE);
                        contactListener.reportInviteClick(entity.getIsNotLookForMe());
                        EasyTraceTask task = new EasyTraceTask(context, EasyTraceKeys.FRIEND_MATCH_OPEN);
                        task.setFo("\u6211\u7684-\u5173\u6ce8tab");
                        if (task.getmItem() != null) {
                            task.getmItem().setSource("\u6211\u7684-\u5173\u6ce8tab");
                        }
                        StatisticsReporter.report(task);
                    }
                }
            });

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    if (entity == null) {
                        return;
                    }

                    // Only user cards open a profile; tapping the avatar on an entry card does
                    // nothing.
                    if (contactListener != null
                            && (entity.getItemType() == 3 || entity.getItemType() == 4)) {
                        contactListener.openUserProfile(entity.getUserid(), 21);
                        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.RECOMMEND_FRIEND_AVATAR_CLICK);
                        task.setFo("\u6211\u7684-\u5173\u6ce8tab");
                        if (task.getmItem() != null) {
                            task.getmItem().setSource("\u6211\u7684-\u5173\u6ce8tab");
                        }
                        StatisticsReporter.report(task);
                    }
                }
            });

            // Type 5 is the upload-contacts entry, type 6 the friend-matching entry; others are recommended users
            if (entity.getItemType() == 5) {
                // The entry cards hide the follow area and the gender icon, use a fixed icon and
                // fixed texts, and set the action text to type 8, while user cards use type 2.
                holder.followContainer.setVisibility(View.GONE);
                holder.avatarView.setImageResource(com.zaltatro.common.R.drawable.icon_upload_contact);
                holder.actionText.setCurrType(8);
                holder.actionText.setText("\u4e0a\u4f20\u901a\u8baf\u5f55");
                holder.actionButton.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.GRADIENT_COLOR));
                holder.nameText.setText("\u67e5\u770b\u901a\u8baf\u5f55\u597d\u53cb");
                holder.reasonText.setText("\u770b\u770b\u6709\u8c01\u5728\u9177\u72d7");
                holder.genderIcon.setVisibility(View.GONE);
            } else if (entity.getItemType() == 6) {
                holder.followContainer.setVisibility(View.GONE);
                holder.avatarView.setImageResource(com.zaltatro.common.R.drawable.icon_open_match_friend);
                holder.actionText.setCurrType(8);
                holder.actionText.setText("\u4e00\u952e\u5f00\u542f");
                holder.actionButton.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.GRADIENT_COLOR));
                holder.nameText.setText("\u5f00\u542f\u597d\u53cb\u5339\u914d");
                holder.reasonText.setText("\u53d1\u73b0\u66f4\u591a\u9177\u72d7\u597d\u53cb");
                holder.genderIcon.setVisibility(View.GONE);
            } else {
                holder.followContainer.setVisibility(View.VISIBLE);
                // For user cards, Glide loads the avatar and shows a placeholder drawable until
                // the image arrives.
                com.bumptech.glide.Glide.with(context)
                        .load(entity.getPic())
                        .placeholder(R.drawable.e72)
                        .into(holder.avatarView);
                holder.actionText.setCurrType(2);
                // The button label is derived from the entity's follow-back status.
                holder.actionText.setText(RecommendFriendInfo.getFollowText2(entity.getFollowBackStatus()));
                holder.actionButton.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.GRADIENT_COLOR));
                holder.nameText.setText(entity.getName());
                holder.reasonText.setText(entity.getReason());
                updateGenderIcon(entity.getGender(), holder.genderIcon);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public void setItems(ArrayList<MusicZoneKnowFriendEntity> itemsToAdd) {
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList();
        }

        if (itemsToAdd != null && !itemsToAdd.isEmpty()) {
            // The list is capped at 15: 20 entries keep the first 15, and a null or empty input
            // leaves the list empty but still triggers the refresh below.
            int fcount = itemsToAdd.size() > 15 ? 15 : itemsToAdd.size();

            for (int i = 0; i < fcount; i++) {
                this.items.add(itemsToAdd.get(i));
            }
        }

        this.notifyDataSetChanged();
    }

    public ArrayList<MusicZoneKnowFriendEntity> getItems() {
        return items;
    }

    public void addItems(ArrayList<MusicZoneKnowFriendEntity> itemsToAdd) {
        if (itemsToAdd != null) {
            // There is no cap here, so 15 entries from setItems plus 5 more give 20.
            this.items.addAll(itemsToAdd);
            this.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
            this.notifyDataSetChanged();
        }
    }

    public boolean removeItem(int position) {
        // Returns false and changes nothing when the list is empty or the position is not below
        // its size.
        if (this.items != null && this.items.size() >= 1 && position < this.items.size()) {
            MusicZoneKnowFriendEntity removeItem = this.items.remove(position);
            this.notifyItemRemoved(position);
            // Rows after the removed one are rebound so that their captured positions stay
            // current; removing position 2 from 6 entries leaves 5 and rebinds positions 2 to 4 (a
            // count of 3).
            if (position != this.items.size()) {
                this.notifyItemRangeChanged(position, this.items.size() - position);
            }

            if (removeItem != null) {
                int type = removeItem.getItemType();
                // Only removed user cards are reported to the presenter as closed.
                if (type == 3 || type == 4) {
                    this.contactListener.closeRecommendFriend(removeItem.getUserid());
                }
            }

            // Removing the last entry posts a DynamicNotifyEvent.
            if (this.items.isEmpty()) {
                EventBus.getDefault().post(new DynamicNotifyEvent());
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean removeItemByUserId(long userId) {
        // Only positive user ids are searched for.
        if (this.items != null && this.items.size() >= 1 && userId > 0L) {
            // The index is counted next to the iterator because the notify calls need the adapter
            // position of the removed entry.
            int position = 0;
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                MusicZoneKnowFriendEntity item = (MusicZoneKnowFriendEntity) iterator.next();
                if (item != null && userId == item.getUserid()) {
                    iterator.remove();
                    this.notifyItemRemoved(position);
                    if (position != this.items.size()) {
                        this.notifyItemRangeChanged(position, this.items.size() - position);
                    }
                    // The loop stops at the first match, so at most one entry is removed per call.
                    break;
                }

                ++position;
            }

            if (this.items.isEmpty()) {
                EventBus.getDefault().post(new DynamicNotifyEvent());
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Looks up each child view once per inflated card, and bindItem reuses these references on
     * every bind.
     */
    class KnowFriendViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View followContainer;
        CircleImageView avatarView;
        ImageView genderIcon;
        TextView reasonText;
        TextView nameText;
        View actionButton;
        SkinSelectorTextView actionText;
        ImageView dismissButton;

        public KnowFriendViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.followContainer = this.rootView.findViewById(R.id.jqu);
            this.avatarView = (CircleImageView) this.rootView.findViewById(R.id.jqv);
            this.genderIcon = (ImageView) itemView.findViewById(R.id.i54);
            this.reasonText = (TextView) this.rootView.findViewById(R.id.jqx);
            this.nameText = (TextView) this.rootView.findViewById(R.id.jqw);
            this.actionButton = this.rootView.findViewById(R.id.jqy);
            this.actionText = (SkinSelectorTextView) this.rootView.findViewById(R.id.gdd);
            this.dismissButton = (ImageView) this.rootView.findViewById(R.id.jqz);
        }
    }
}
