/*
 * Binds one row of a contact and friend-recommendation list and wires its clicks to a
 * ContactInvitePresenter. The constructor finds the child views and sizes the avatar as a square
 * scaled to the screen width. bind fills the row from a MsgFilterItem by its type: types 5 and 6
 * get a fixed icon, title and subtitle with the action area hidden, and any other type is drawn
 * from the item's RecommendFriendInfo. Clicks on the action button, the whole row and the more
 * button go to the presenter, and most also report a statistics event tagged with traceFo and
 * track a click on the TabModel.
 */
package com.zaltatro.android.app.tabting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.invite.contact.ContactInvitePresenter;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig.MsgFilterItem;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class ContactInviteViewHolder extends KGRecyclerView.ViewHolder {
    /**
     * Supplies the Context for skin drawables, Glide and trace events; it must already have a
     * context when the constructor runs, because resizeAvatar reads the screen width through it.
     */
    private DelegateFragment fragment;
    public RelativeLayout rootLayout;
    public View actionArea;
    public CircleImageView avatar;
    public TextView subtitle;
    public TextView title;
    public SkinSelectorTextView statusText;
    public ImageView moreButton;
    public View actionButton;
    public ImageView badge;

    /**
     * Fixed at construction, not per bind; it is passed to saveRecommendFriend and
     * openUserProfile, while the more button uses the index given to bind instead.
     */
    private int position;
    private ContactInvitePresenter listener;
    /**
     * Source tag attached to trace events through setFo and setSource; the constructor sets it to
     * an empty string and nothing else in this class changes it.
     */
    private String traceFo;
    /**
     * Kept as fields so click listeners read the item from the latest bind; the type and info they
     * branch on are locals captured when each listener is created.
     */
    private MsgFilterItem contactItem;
    private TabModel item;

    public ContactInviteViewHolder(View itemView, DelegateFragment fragment,
                                   ContactInvitePresenter listener, int position) {
        super(itemView);
        this.fragment = fragment;
        this.listener = listener;
        this.position = position;
        traceFo = "";
        if (this.position == 48) {
            traceFo = "";
        }
        // Each id must exist in the inflated layout, and avatar must sit in a RelativeLayout,
        // because resizeAvatar casts its layout params.
        rootLayout = itemView.findViewById(R.id.jqs);
        actionArea = itemView.findViewById(R.id.jqu);
        avatar = itemView.findViewById(R.id.jqv);
        subtitle = itemView.findViewById(R.id.jqx);
        title = itemView.findViewById(R.id.jqw);
        statusText = itemView.findViewById(R.id.gdd);
        moreButton = itemView.findViewById(R.id.jqz);
        actionButton = itemView.findViewById(R.id.jqy);
        badge = itemView.findViewById(R.id.i54);
        resizeAvatar();
    }

    public View getRootLayout() {
        return rootLayout;
    }

    /**
     * 设置气泡样式
     */
    public void updateBadge(int badgeType, ImageView mViewBadge) {
        // Maps the count to a badge: 1 shows one drawable, 0 shows the other, and any other value,
        // such as 3 or -1, hides the badge.
        switch (badgeType) {
            case 1:
                mViewBadge.setImageResource(R.drawable.e5m);
                mViewBadge.setVisibility(View.VISIBLE);
                break;
            case 0:
                mViewBadge.setVisibility(View.VISIBLE);
                mViewBadge.setImageResource(R.drawable.e5l);
                break;
            default:
                mViewBadge.setVisibility(View.GONE);
                break;
        }
    }

    public void bind(MsgFilterItem item, TabModel tabModel, int index) {
        contactItem = item;
        this.item = tabModel;
        // Resets scale and horizontal offset so a recycled row starts at normal size and position
        // before it is refilled.
        if (rootLayout != null) {
            rootLayout.setScaleX(1f);
            rootLayout.setTranslationX(0f);
        }
        // With a null item the row keeps whatever content and listeners it had from its previous
        // bind.
        if (contactItem != null) {
            RecommendFriendInfo info = contactItem.getNext();
            int type = contactItem.getType();
            // Types 5 and 6 are fixed entry rows that draw nothing from info; both hide the action
            // area and the badge and clear the status text.
            if (type == 5) {
                avatar.setImageResource(com.zaltatro.common.R.drawable.icon_upload_contact);
                actionArea.setVisibility(View.GONE);
                statusText.setCurrType(8);
                statusText.setText("");
                actionButton.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(fragment.getContext(),
                        SkinColorType.GRADIENT_COLOR));
                title.setText("查看通讯录好友");
                subtitle.setText("看看谁在声海");
                badge.setVisibility(View.GONE);
            } else if (type == 6) {
                avatar.setImageResource(com.zaltatro.common.R.drawable.icon_open_match_friend);
                actionArea.setVisibility(View.GONE);
                statusText.setCurrType(8);
                statusText.setText("");
                actionButton.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(fragment.getContext(),
                        SkinColorType.GRADIENT_COLOR));
                title.setText("开启好友匹配");
                subtitle.setText("发现更多声海好友");
                badge.setVisibility(View.GONE);
            } else if (info != null) {
                actionArea.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(fragment.getContext()).load(info.getMessage()).placeholder(R.drawable.e72).into(avatar);
                // The active and inactive states differ only in the status style (1 or 2) and
                // text; the inactive text comes from getFollowText2 of the info's priority, and
                // both use the same gradient background.
                if (info.isActive()) {
                    statusText.setCurrType(1);
                    statusText.setText("");
                    actionButton.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(fragment.getContext(),
                            SkinColorType.GRADIENT_COLOR));
                } else {
                    statusText.setCurrType(2);
                    statusText.setText(RecommendFriendInfo.getFollowText2(info.getPriority()));
                    actionButton.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(fragment.getContext(),
                            SkinColorType.GRADIENT_COLOR));
                }
                title.setText(info.getContent());
                subtitle.setText(info.getTag());
                updateBadge(info.getCount(), badge);
            }

            // The action button branches at click time on the captured type: 5 opens the invite
            // dialog, 6 reports an invite click, an inactive friend is saved as followed, and an
            // active friend opens a chat; every branch then tracks the click.
            actionButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        if (type == 5) {
                            listener.showInviteDialog(true, null);
                            StatisticsReporter.report(new EasyTraceTask(
                                    ContactInviteViewHolder.this.fragment.getContext(),
                                    EasyTraceEvent.CONTACT_FRIENDS_CLICK)
                                    .setFo(traceFo));
                        } else if (type == 6) {
                            // contactItem is read when the click happens, so the count comes from
                            // the item of the latest bind.
                            listener.reportInviteClick(contactItem.getCount());
                            EasyTraceTask task = new EasyTraceTask(ContactInviteViewHolder.this.fragment.getContext(),
                                    EasyTraceKeys.OPEN_FRIEND_MATCH_CLICK);
                            task.setFo(traceFo);
                            if (task.getmItem() != null) {
                                task.getmItem().setSource(traceFo);
                            }
                            StatisticsReporter.report(task);
                        } else if (!info.isActive()) {
                            if (listener != null) {
                                listener.saveRecommendFriend(info.getUid(), info.getContent(), position,
                                        info.getType());
                            }
                            EasyTraceTask task = new EasyTraceTask(ContactInviteViewHolder.this.fragment.getContext(),
                                    EasyTraceKeys.FOLLOW_RECOMMEND_FRIEND_CLICK);
                            // Unlike the other events, this one takes its fo value from the
                            // friend's link and sets svar1 to "1", while the item source still
                            // uses traceFo.
                            task.setFo(info.getLink()).setSvar1("1");
                            if (task.getmItem() != null) {
                                task.getmItem().setSource(traceFo);
                            }
                            StatisticsReporter.report(task);
                        } else {
                            listener.openChat(info);
                        }

                        TingTrackUtils.trackClick(ContactInviteViewHolder.this.item, "", "好友推荐关注");
                    }
                }

                @Override
                public void onClick(View v) {
                    // Each listener passes the view to DataCollector first and swallows any
                    // Throwable, so a failure in collection never stops handleClick from running.
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            // The whole row repeats the action button's behaviour for types 5 and 6; for any other
            // type it opens the user's profile instead.
            if (type == 5) {
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (listener != null) {
                            listener.showInviteDialog(true, null);
                            StatisticsReporter.report(new EasyTraceTask(
                                    ContactInviteViewHolder.this.fragment.getContext(),
                                    EasyTraceEvent.CONTACT_FRIENDS_CLICK)
                                    .setFo(traceFo));
                        }
                        TingTrackUtils.trackClick(ContactInviteViewHolder.this.item, "", "好友推荐上传联系人");
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });
            } else if (type == 6) {
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (listener != null) {
                            listener.reportInviteClick(contactItem.getCount());
                            EasyTraceTask task = new EasyTraceTask(ContactInviteViewHolder.this.fragment.getContext(),
                                    EasyTraceKeys.OPEN_FRIEND_MATCH_CLICK);
                            task.setFo(traceFo);
                            if (task.getmItem() != null) {
                                task.getmItem().setSource(traceFo);
                            }
                            StatisticsReporter.report(task);
                        }
                        TingTrackUtils.trackClick(ContactInviteViewHolder.this.item, "", "好友推荐打开好友匹配");
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });
            } else {
                // The profile click passes the position given to the constructor, and its trace
                // event is built without a context and reported even when listener is null.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (listener != null) {
                            listener.openUserProfile(info.getUid(), position);
                        }
                        TingTrackUtils.trackClick(ContactInviteViewHolder.this.item, "", "好友推荐点击个人头像");
                        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.RECOMMEND_FRIEND_AVATAR_CLICK);
                        task.setFo(traceFo);
                        if (task.getmItem() != null) {
                            task.getmItem().setSource(traceFo);
                        }
                        StatisticsReporter.report(task);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });
            }

            // The more button always passes the bind index to updateRecommendState, then returns
            // early for types 5 and 6, so info.getLink() is only read for recommendation rows.
            moreButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        listener.updateRecommendState(index);
                    }
                    if (type == 5 || type == 6) {
                        return;
                    }
                    EasyTraceTask task = new EasyTraceTask(ContactInviteViewHolder.this.fragment.getContext(),
                            EasyTraceKeys.RECOMMEND_FRIEND_MORE_CLICK);
                    task.setFo(traceFo).setSvar1(info.getLink());
                    if (task.getmItem() != null) {
                        task.getmItem().setSource(traceFo);
                    }
                    StatisticsReporter.report(task);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
        }
    }

    private void resizeAvatar() {
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
        // 1080*100/720 = 150 px, and a 720 px screen gives 100 px.
        int matchedWidth = DisplayUtils.getScreenWidth(fragment.getContext()) * 100 / 720;
        RelativeLayout.LayoutParams columnLayoutParams = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
        columnLayoutParams.width = matchedWidth;
        columnLayoutParams.height = matchedWidth;
        avatar.setLayoutParams(columnLayoutParams);
    }

}
