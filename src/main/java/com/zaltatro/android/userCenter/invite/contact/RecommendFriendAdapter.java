/*
 * Feeds a list of friend-recommendation rows to an Android list view, with row content built from
 * each item's type. Types 1 and 2 become header rows, types 5 and 6 become rows asking the user to
 * upload contacts or enable contact matching, and any other type becomes a recommended-user row
 * whose action button switches between follow and chat. The caller supplies the items, an optional
 * contact-name list and an AdapterListener through setters, and getView reads these fields on
 * every call. Every click goes first to DataCollector, then to the listener, and most clicks also
 * report a statistics event; reportClick picks the event name from the row type and action code.
 */
package com.zaltatro.android.userCenter.invite.contact;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.statistics.KtvEventReporter;

import java.util.HashMap;
import java.util.List;

/**
 * Row types come straight from MsgFilterItem.getType(), so every item type must lie between 0 and
 * 6 to stay within the seven types declared to the list view.
 */
public class RecommendFriendAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so getCount and getView see later edits the caller makes to
     * this list.
     */
    private List<MsgFilterConfig.MsgFilterItem> items;
    /**
     * May be null; each handler checks it, and with none set a click reaches only the data
     * collector and, for user rows, reportClick.
     */
    private AdapterListener listener;
    /**
     * Used only to open the rules web page from the header click listener.
     */
    private DelegateFragment fragment;
    /**
     * Maps a user id to that user's name in the phone contacts; stays null until setContactNames
     * gets a non-null list, and rows then show the item's tag instead.
     */
    private HashMap<Long, String> contactNames;

    // Opens the web page with the friend recommendation rules
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        // Reads the rules URL from ConfigManager and falls back to a built-in page when the value
        // is empty or missing, then opens it in a web fragment shown without the playing bar.
        public void onSingleClick(View v) {
            String rulesUrl = ConfigManager.getInstance().getString(AppConstants.KEY_RECOMMEND_FRIEND_RULE_URL);
            if (TextUtils.isEmpty(rulesUrl)) {
                rulesUrl = "https://activity.music-app.example/recommend-rules/index.html";
            }
            Bundle bundle = new Bundle();
            bundle.putString("web_title", "推荐好友规则");
            bundle.putString("web_url", rulesUrl);
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        }

        @Override
        public void onClick(View v) {
            // Report the click to the data collector before handling it
            try {
                // Any Throwable from tracking is dropped so a tracking failure still lets the
                // click open the page.
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {}
            onSingleClick(v);
        }
    };

    /**
     * Action codes for reportClick: clickCode for a tap on the whole row, followCode for a follow
     * from the action button, avatarCode for the close icon. reportClick maps only the first two
     * to events, so a close tap sends nothing there.
     */
    private int clickCode = 0x01;
    private int followCode = 0x02;
    private int avatarCode = 0x03;

    /**
     * Items and listener arrive later through setters, so until setItems runs the adapter reports
     * zero rows.
     */
    public RecommendFriendAdapter(Context context, DelegateFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Rebuilds the id-to-name map from scratch; a null list leaves the current map untouched. When
     * two entries share an id the later one wins, e.g. (7, A) then (7, B) leaves 7 mapped to B.
     */
    public void setContactNames(List<ContactRegisterUserEntity> contactRegisterUser){
        if (contactRegisterUser != null){
            contactNames = new HashMap<>();
            for (ContactRegisterUserEntity entity: contactRegisterUser) {
                contactNames.put(entity.getKgId(), entity.getContactName());
            }
        }
    }

    public List<MsgFilterConfig.MsgFilterItem> getItems() {
        return items;
    }

    /**
     * Replaces the list reference without notifying the list view, so a refresh has to be
     * triggered separately.
     */
    public void setItems(List<MsgFilterConfig.MsgFilterItem> items) {
        this.items = items;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Must exceed every value getItemViewType returns, because Android keeps recycled views per
     * type and rejects a type outside 0 to count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Returns null rather than throwing for a null list or a position outside 0 to size minus 1,
     * e.g. position 3 on a 3-item list.
     */
    public MsgFilterConfig.MsgFilterItem getItemAt(int position) {
        if (null != items && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MsgFilterConfig.MsgFilterItem temp = getItemAt(position);
        if (temp != null) {
            return temp.getType();
        }
        // A missing item reports type 4, inside the declared range; getView itself returns early
        // on such a position before reaching its type logic.
        return 4;
    }

    /**
     * Headers (types 1 and 2) use one layout and return after setting title and icon; all other
     * types use a second layout filled from the item's RecommendFriendInfo, then get fresh
     * listeners for the action, row and close clicks, replacing those from the view's previous
     * use.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MsgFilterConfig.MsgFilterItem filterItem = getItemAt(position);
        if (filterItem == null) {
            // With no item the recycled view is returned as is, which is null when there was none
            // to reuse.
            return view;
        }
        final int viewType = getItemViewType(position);
        // The layout is picked by type only when no view is passed in; the checks further down
        // catch a recycled view of the other layout.
        if (view == null) {
            if (viewType == 1 || viewType == 2) {
                view = LayoutInflater.from(context).inflate(R.layout.bib, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.bia, parent, false);
            }
        }
        if (view != null) {
            // Clears any horizontal offset left on a recycled row so it is drawn in place.
            view.setTranslationX(0);
        }

        if (viewType == 1 || viewType == 2) {
            TextView tv_title = (TextView) ViewHolderUtils.findView(view, R.id.jri);
            ImageView iv_icon = (ImageView) ViewHolderUtils.findView(view, R.id.jrj);
            // A recycled view lacking the header's children came from the other layout, so a fresh
            // header row replaces it before the lookups are repeated.
            if (tv_title == null || iv_icon == null) {
                view = LayoutInflater.from(context).inflate(R.layout.bib, parent, false);
            }
            tv_title = (TextView) ViewHolderUtils.findView(view, R.id.jri);
            iv_icon = (ImageView) ViewHolderUtils.findView(view, R.id.jrj);
            if (viewType == 1) { //新好友推荐
                iv_icon.setVisibility(View.VISIBLE);
                iv_icon.setBackgroundResource(R.drawable.cer);
                ViewGroup.LayoutParams iconParams = iv_icon.getLayoutParams();
                // The new-friends dot is 8 dp square and the all-recommendations icon 12 dp, both
                // converted to pixels for the current screen.
                iconParams.width = iconParams.height = DisplayUtil.dip2px(context, 8);
                iv_icon.setLayoutParams(iconParams);
                tv_title.setText("新好友推荐");
            } else { //全部推荐
                iv_icon.setVisibility(View.VISIBLE);
                iv_icon.setBackgroundResource(R.drawable.dsu);
                tv_title.setText("全部推荐");
                ViewGroup.LayoutParams iconParams = iv_icon.getLayoutParams();
                iconParams.width = iconParams.height = DisplayUtil.dip2px(context, 12);
                iv_icon.setLayoutParams(iconParams);
                // Only the type 2 header opens the rules page; its icon and title both carry the
                // shared header listener.
                iv_icon.setOnClickListener(headerClickListener);
                tv_title.setOnClickListener(headerClickListener);
            }
            return view;
        }

        // User and prompt rows take all their content from getNext(); without it the row is
        // returned unfilled.
        RecommendFriendInfo info = filterItem.getNext();
        if (info == null) {
            return view;
        }

        CircleImageView img_avatar = (CircleImageView) ViewHolderUtils.findView(view, R.id.jqv);
        // Same recovery as for headers: a recycled header view has no avatar, so the user-row
        // layout is inflated fresh.
        if (img_avatar == null) {
            view = LayoutInflater.from(context).inflate(R.layout.bia, parent, false);
        }
        img_avatar = (CircleImageView) ViewHolderUtils.findView(view, R.id.jqv);

        TextView tv_title = (TextView) ViewHolderUtils.findView(view, R.id.jra);
        TextView tv_description = (TextView) ViewHolderUtils.findView(view, R.id.jrb);
        SkinSelectorTextView tv_action = (SkinSelectorTextView) ViewHolderUtils.findView(view, R.id.gdd);
        ImageView imgClose = (ImageView) ViewHolderUtils.findView(view, R.id.jqz);
        View tv_action_container = ViewHolderUtils.findView(view, R.id.jqy);

        tv_title.setVisibility(View.VISIBLE);

        tv_title.setText(info.getContent());
        // Types 5 and 6 show fixed icons; other types load the avatar URL from getMessage() with
        // Glide, showing a placeholder until it arrives.
        if (viewType == 5) {
            img_avatar.setImageResource(com.zaltatro.common.R.drawable.icon_open_contact_permission);
        } else if (viewType == 6) {
            img_avatar.setImageResource(com.zaltatro.common.R.drawable.icon_enable_match_contact);
        } else {
            com.bumptech.glide.Glide.with(context).load(info.getMessage()).placeholder(R.drawable.e72).into(img_avatar);
        }
        // Prompt rows get a filled button labelled for upload (type 5) or enable (type 6). User
        // rows show chat with a stroke outline when already followed, else a filled follow button
        // whose label comes from getPriority().
        if(viewType == 6){
            tv_action.setCurrType(8);
            tv_action.setText("开启");
            tv_action_container.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
        }else if (viewType == 5) {
            tv_action.setCurrType(8);
            tv_action.setText("上传");
            tv_action_container.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
        } else {
            if (info.isActive()) {  //已关注
                tv_action.setCurrType(1);
                tv_action.setText("私聊");
                tv_action_container.setBackgroundDrawable(SkinDrawableFactory.getCommonStrokeDrawable(context));
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not the
                // close icon shows.
                imgClose.setVisibility(View.INVISIBLE);
            } else {
                tv_action.setCurrType(2);
                tv_action.setText(RecommendFriendInfo.getFollowText2(info.getPriority()));
                tv_action_container.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
                imgClose.setVisibility(View.VISIBLE);
            }
        }
        // A user found in the contact map gets the contact-friend prefix plus the stored name;
        // otherwise, or when no map was set, the item's tag is shown.
        if(this.contactNames != null){
            long userId = info.getUid();
            String contactName = contactNames.get(userId);
            if(contactName != null){
                tv_description.setText("通讯录好友" + contactName);
            } else {
                tv_description.setText(info.getTag());
            }
        } else {
            tv_description.setText(info.getTag());
        }

        // The action button dispatches by row type: 5 asks for an invite, 6 passes the item's
        // count to onAcceptClick, and user rows call onAddClick when not yet followed or
        // onChatClick when followed. The chat path reports no statistics event.
        tv_action_container.setOnClickListener(new View.OnClickListener() {
            public void onSingleClick(View view) {
                if (listener != null) {
                    if (viewType == 5) {
                        listener.onInviteClick();
                        StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.UPLOAD_CONTACT_CLICK).setFo("添加好友页-推荐列表"));
                    } else if (viewType == 6) {
                        listener.onAcceptClick(filterItem.getCount());
                        EasyTraceTask task = new EasyTraceTask(context, EasyTraceKeys.OPEN_CONTACT_MATCH_CLICK);
                        task.setFo("添加好友页");
                        if (task.getmItem() != null) {
                            task.getmItem().setPageName("添加好友页");
                        }
                        StatisticsReporter.report(task);
                    } else {
                        // isActive() is read when the tap happens, not when the row was bound.
                        if (!info.isActive()) {
                            listener.onAddClick(info);
                            reportClick(viewType, followCode, info.getUid(), info.getLink());
                            EasyTraceTask task = new EasyTraceTask(context, EasyTraceKeys.FOLLOW_CLICK);
                            task.setFo(info.getLink()).setSvar1("1");
                            if (task.getmItem() != null) {
                                task.getmItem().setPageName("添加好友页");
                            }
                            StatisticsReporter.report(task);
                        } else {
                            listener.onChatClick(info);
                        }
                    }
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    // Tracking errors are swallowed so the listener call below still runs.
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {}
                onSingleClick(view);
            }
        });

        // Tapping the whole row repeats the action button for prompt rows; for user rows it opens
        // the user through onFollowClick and reports an item-click event.
        if (viewType == 5) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onInviteClick();
                        StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.UPLOAD_CONTACT_CLICK).setFo("添加好友页-推荐列表"));
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    onSingleClick(v);
                }
            });
        } else if (viewType == 6) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onAcceptClick(filterItem.getCount());
                        EasyTraceTask task = new EasyTraceTask(context, EasyTraceKeys.OPEN_CONTACT_MATCH_CLICK);
                        task.setFo("添加好友页");
                        if (task.getmItem() != null) {
                            task.getmItem().setPageName("添加好友页");
                        }
                        StatisticsReporter.report(task);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    onSingleClick(v);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onFollowClick(info);
                        // Unlike the other tasks in this adapter, this one is built without the
                        // context.
                        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.FRIEND_ITEM_CLICK);
                        task.setFo("添加好友页");
                        if (task.getmItem() != null) {
                            task.getmItem().setPageName("添加好友页");
                        }
                        StatisticsReporter.report(task);
                    }
                    // Sits outside the listener check, so the row-click event is reported even
                    // with no listener set.
                    reportClick(viewType, clickCode, info.getUid(), info.getLink());
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    onSingleClick(v);
                }
            });
        }
        // Close asks the listener to drop this row; for user rows it also calls reportClick with
        // avatarCode and, if the item still has its info, reports a close event carrying that
        // info's link.
        imgClose.setOnClickListener(new View.OnClickListener() {
            public void onSingleClick(View v) {
                if (listener != null) {
                    // The position is the one captured by this getView call.
                    listener.onPositionClick(position);
                }
                if (viewType != 5 && viewType != 6) {
                    reportClick(viewType, avatarCode, info.getUid(), info.getLink());
                    if (filterItem.getNext() != null) {
                        EasyTraceTask task = new EasyTraceTask(context, EasyTraceKeys.CLOSE_RECOMMEND_CLICK);
                        task.setFo("添加好友页").setSvar1(filterItem.getNext().getLink());
                        if (task.getmItem() != null) {
                            task.getmItem().setPageName("添加好友页");
                        }
                        StatisticsReporter.report(task);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                onSingleClick(v);
            }
        });

        try {
            // Stores the user id on the row under a fixed tag key so code holding only the view
            // can read it; any exception from tagging is logged and the row is still returned.
            view.setTag(1879048189, info.getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Maps row type and action to a named tracker event: type 3 rows use the new-friend list
     * events and every other type the recommended-list events, each with a click and a follow
     * variant, with fo as the event value. Example: a follow tap on a type 3 row sends the
     * new-friend follow event, while avatarCode matches no branch and sends nothing. The reporter
     * is initialised on every call before tracking.
     */
    private void reportClick(int viewType, int actionType, long friendId, String fo) {
        KtvEventReporter.init(context);
        if (viewType == 3) {
            if (actionType == clickCode) {
                EventTracker.trackEvent(context, "kugou_newfriendlist_click", fo);
            } else if (actionType == followCode) {
                EventTracker.trackEvent(context, "kugou_newfriendlist_follow_click", fo);
            }
        } else {
            if (actionType == clickCode) {
                EventTracker.trackEvent(context, "kugou_recommendedlist_click", fo);
            } else if (actionType == followCode) {
                EventTracker.trackEvent(context, "kugou_recommendedlist_follow_click", fo);
            }
        }
    }

    /**
     * Callbacks for the row actions; the adapter calls them only when a listener is set.
     */
    public interface AdapterListener {
        void onInviteClick();

        /**
         * Receives the adapter position of the row whose close icon was tapped.
         */
        void onPositionClick(int position);

        void onChatClick(RecommendFriendInfo info);

        void onFollowClick(RecommendFriendInfo info);

        /**
         * Receives the count from the enable-matching row's item.
         */
        void onAcceptClick(int count);

        void onAddClick(RecommendFriendInfo info);
    }
}
