/*
 * Builds the content of a gift box that shows gifts received from other users and forwards the
 * user's choices to an OnGiftBoxActionListener. The constructor inflates one layout, looks up its
 * views, attaches the record adapter and wires the button listeners once. setReceiveGiftListData
 * then stores the record list and switches between a single-gift layout (zero or one record) and a
 * list (two or more). After that, adjustContainerHeight sizes the container by record count. The
 * stored list and listener are both read at click time, so the receive button sends nothing before
 * data is set, and every callback is skipped while the listener is null.
 */
package com.zaltatro.android.app.minigame.gift.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.achievement.api.GameReceiveGiftRecordEntity;
import com.zaltatro.android.app.minigame.gift.adapter.GiftRecordAdapter;
import com.zaltatro.android.app.minigame.gift.download.GiftResourceManager;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

import java.util.List;

/**
 * 礼物盒内容布局
 */
public class SinglelGiftBoxView extends LinearLayout {

    /**
     * Kept for the dp conversions in adjustContainerHeight and for the adapter constructor.
     */
    private Context context;
    private LoadMoreListView listView;
    private TextView userNameText;
    private RoundedImageView avatarImage;

    private LinearLayout singleInfoLayout;
    private RelativeLayout singleContainer;
    private RelativeLayout multiContainer;
    private View bottomDivider;

    private TextView singleHintText;
    private ImageView hintImage;
    private TextView ruleText;
    private TextView receivedCountText;

    private TextView giftNameText;
    private TextView amountText;
    private ImageView giftIconImage;
    private ImageView infoImage;

    private Button ignoreButton;
    private Button receiveButton;

    /**
     * The same list object passed to setReceiveGiftListData; the receive button and
     * adjustContainerHeight both read it.
     */
    private List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> receiveList;
    private GiftRecordAdapter listAdapter;

    private OnGiftBoxActionListener listener;
    /**
     * The record last shown in the single layout; only setSingleGiftInfo sets it.
     */
    private GameReceiveGiftRecordEntity.DataBean.RecordListBean singleGift;

    /**
     * Set to 0 after the single layout is shown and to 1 after the list layout is shown.
     */
    private int mode;

    public SinglelGiftBoxView(Context context)
    {
        super(context);
        this.context = context;

        // Inflating with a null parent leaves the root's layout_ attributes unapplied, so addView
        // gives the root this LinearLayout's default params.
        View contentView = LayoutInflater.from(context).inflate(R.layout.c06, null);
        bindViews(contentView);
        bindListeners();

        addView(contentView);
    }

    private void bindViews(View contentView)
    {
        ignoreButton = contentView.findViewById(R.id.l74);
        receiveButton = contentView.findViewById(R.id.l75);
        receivedCountText = contentView.findViewById(R.id.l6q);
        amountText = contentView.findViewById(R.id.l72);
        giftNameText = contentView.findViewById(R.id.l71);
        ruleText = contentView.findViewById(R.id.l73);

        singleInfoLayout = contentView.findViewById(R.id.l70);
        singleHintText = contentView.findViewById(R.id.l6z);

        singleContainer = contentView.findViewById(R.id.l6t);
        avatarImage = contentView.findViewById(R.id.l6x);
        listView = contentView.findViewById(R.id.l6s);
        giftIconImage = contentView.findViewById(R.id.l6u);
        userNameText = contentView.findViewById(R.id.l6y);
        hintImage = contentView.findViewById(R.id.l1v);
        infoImage = contentView.findViewById(R.id.l6v);
        multiContainer = contentView.findViewById(R.id.l6r);
        bottomDivider = contentView.findViewById(R.id.l26);

        // The adapter is created and attached only once; later data goes through setData on this
        // same instance.
        listAdapter = new GiftRecordAdapter(context);
        listView.setAdapter(listAdapter);
    }

    /**
     * Toggles the two buttons, the rule text and the list; the info icon and the avatar are not
     * touched.
     */
    public void setEnable(boolean enable)
    {
        receiveButton.setEnabled(enable);
        ignoreButton.setEnabled(enable);
        ruleText.setEnabled(enable);
        listView.setEnabled(enable);
    }

    private void bindListeners()
    {
        receiveButton.setOnClickListener(new OnClickListener() {
            public void handleClick(View v) {
                // Guarded by CollectionUtils.isNotEmpty. With one record, that sender's kugouid
                // (converted to a string), image and name go to onReceiveSingle; with more
                // records, onReceiveAll is called instead.
                if (CollectionUtils.isNotEmpty(receiveList)) {
                    if (receiveList.size() == 1) {
                        if (listener != null) {
                            listener.onReceiveSingle(String.valueOf(receiveList.get(0).getKugouid()),
                                    receiveList.get(0).getUser_img(),
                                    receiveList.get(0).getUser_name()
                            );
                        }

                    } else {
                        if (listener != null) {
                            listener.onReceiveAll();
                        }
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Tracking runs first and any Throwable from it is swallowed, so handleClick still
                // runs; every click listener in this view follows the same pattern.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        ignoreButton.setOnClickListener(new OnClickListener() {
            public void handleClick(View v) {
                if (listener != null) {
                    listener.onIgnoreClick();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        ruleText.setOnClickListener(new OnClickListener() {
            public void handleClick(View v) {
                if (listener != null) {
                    listener.onRuleClick();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * 设置礼物列表数据
     */
    public void setReceiveGiftListData(List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> dataList)
    {
        // Kept by reference; the receive button reads it at click time. It must be non-null; an
        // empty list shows the single layout without a record.
        this.receiveList = dataList;

        // Example: one record takes this branch and fills the single layout. Three records take
        // the list branch, which hands the list to the adapter and sets the count text to 收到3个新礼物.
        if (receiveList.size() <= 1) {
            // 单个礼物模式
            listView.setVisibility(View.INVISIBLE);
            avatarImage.setVisibility(View.VISIBLE);
            singleInfoLayout.setVisibility(VISIBLE);
            userNameText.setVisibility(View.VISIBLE);
            singleContainer.setVisibility(View.VISIBLE);
            singleHintText.setVisibility(VISIBLE);
            bottomDivider.setVisibility(View.GONE);

            if (CollectionUtils.isNotEmpty(receiveList)) {
                setSingleGiftInfo(receiveList.get(0));
            }
            mode = 0;

        } else {
            // 多个礼物列表模式
            listView.setVisibility(View.VISIBLE);
            // The divider is made visible here, but adjustContainerHeight hides it again for two
            // or three records, so it stays visible only with four or more.
            bottomDivider.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);
            singleInfoLayout.setVisibility(View.GONE);
            singleContainer.setVisibility(View.GONE);
            userNameText.setVisibility(View.GONE);
            singleHintText.setVisibility(GONE);


            // The adapter receives the same list reference, and notifyDataSetChanged then redraws
            // its rows.
            listAdapter.setData(receiveList);
            listAdapter.notifyDataSetChanged();
            mode = 1;
            receivedCountText.setText("收到" +dataList.size() + "个新礼物");

            // Replaced on every multi-record call; it forwards a tapped row to onGiftClick through
            // the listener field as it is at tap time.
            listAdapter.setRecordClickListener(new GiftRecordAdapter.RecordClickListener() {
                @Override
                public void onRecordClick(GameReceiveGiftRecordEntity.DataBean.RecordListBean record) {
                    if (listener != null) {
                        listener.onGiftClick(record);
                    }
                }
            });

        }

        // Called after both branches, so the container height follows the record count whichever
        // layout was chosen.
        adjustContainerHeight();
    }

    /**
     * 设置单个礼物详细信息
     */
    private void setSingleGiftInfo(GameReceiveGiftRecordEntity.DataBean.RecordListBean record) {
        singleGift = record;
        // The avatar shows the e72 drawable while loading and on error; the gift icon below shows
        // it only on error.
        Glide.with(getContext()).load(ImageUrlUtil.getImageUrl(record.getUser_img())).placeholder(R.drawable.e72)
                .error(R.drawable.e72)
                .into(avatarImage);
        Glide.with(getContext()).load(ImageUrlUtil.getImageUrl(record.getGift_icon_url())).error(R.drawable.e72)
                .into(giftIconImage);

        receivedCountText.setText("收到1个新礼物");
        giftNameText.setText(record.getGift_name());
        // Example: a gift amount of 3 is shown as " x3".
        amountText.setText(" x" + record.getGift_amount());
        userNameText.setText(record.getUser_name());

        // The info icon is shown only when GiftResourceManager reports a resource for this gift id
        // and name.
        if (GiftResourceManager.getInstance().hasResource(record.getGift_id() , record.getGift_name())) {
            infoImage.setVisibility(View.VISIBLE);
        } else {
            infoImage.setVisibility(View.GONE);
        }


        // 设置信息按钮
        infoImage.setOnClickListener(new OnClickListener() {
            // A new listener is set on every call and captures this record, so tapping the icon
            // reports the record shown most recently.
            public void handleClick(View v) {
                if (listener != null) {
                    listener.onGiftClick(record);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * 调整容器高度（根据礼物数量）
     */
    private void adjustContainerHeight() {
        // Heights by count: 1 → 170 dp, 2 → 120 dp, 3 → 186 dp. With four or more records, or with
        // none, nothing changes, so the container keeps its current height: either the layout's
        // value or one set by an earlier call.
        if (receiveList.size() >= 4) {
            return;
        }
        else if (receiveList.size() == 3) {
            bottomDivider.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = multiContainer.getLayoutParams();
            params.height = DisplayUtil.dip2px(context, 186.0f); // 3个礼物
            multiContainer.setLayoutParams(params);
        } else if (receiveList.size() == 2) {
            bottomDivider.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = multiContainer.getLayoutParams();
            params.height = DisplayUtil.dip2px(context, 120.0f); // 2个礼物
            multiContainer.setLayoutParams(params);
        } else if (receiveList.size() == 1) {
            ViewGroup.LayoutParams params = multiContainer.getLayoutParams();
            params.height = DisplayUtil.dip2px(context, 170.0f); // 1个礼物
            multiContainer.setLayoutParams(params);
        }
    }


    /**
     * 礼物盒动作监听器接口
     */
    public interface OnGiftBoxActionListener {
        /**
         * 接收所有礼物
         */
        void onReceiveAll();

        /**
         * 忽略按钮点击
         */
        void onIgnoreClick();

        /**
         * 规则按钮点击
         */
        void onRuleClick();

        /**
         * 单个礼物接收
         */
        void onReceiveSingle(String userId, String userImage, String userName);

        /**
         * 查看礼物详情
         */
        void onGiftClick(GameReceiveGiftRecordEntity.DataBean.RecordListBean record);
    }

    /**
     * 设置点击监听器
     */
    public void setOnSingleBoxGifitCallback(OnGiftBoxActionListener listener) {
        // Replaces any earlier listener; passing null makes button and row clicks do nothing
        // beyond tracking.
        this.listener = listener;
    }
}
