/*
 * Shows the list of people who sent gifts, with a count header and a back button. The constructor
 * inflates layout bz4 and caches its views, the container's initial height and the footer's
 * initial visibility. It then wires the adapter and listeners and adds the inflated view.
 * setReceiveGiftListData pushes the list into the adapter and sizes the container to the row
 * count, and rank clicks and back presses are forwarded to the OnBackCallback when one is set.
 */
package com.zaltatro.android.app.minigame.gift.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.minigame.achievement.api.GameGiftContributionRankEntity;
import com.zaltatro.android.app.minigame.gift.adapter.GiftRankAdapter;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * @Description: 礼物反馈 view
 */
public class GiftReturnView extends LinearLayout {

    private GiftRankAdapter adapter;
    private LoadMoreListView listView;
    private ImageView backButton;
    private RelativeLayout listContainer;
    private View footerView;
    private int containerDefaultHeight;
    private int footerDefaultVisibility;

    private List<GameGiftContributionRankEntity.DataBean.RankListBean> rankList;
    private Context context;

    private OnBackCallback backCallback;                     // 返回及点击条目回调
    private TextView countText;

    public GiftReturnView(Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent, so the root's own layout attributes are not applied; addView
        // then gives it this layout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.bz4, null);
        initViews(view);
        setListeners();
        addView(view);
    }

    private void initViews(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.l25);
        listContainer = (RelativeLayout) view.findViewById(R.id.l24);
        footerView = view.findViewById(R.id.l26);
        countText = (TextView) view.findViewById(R.id.l23);
        backButton = (ImageView) view.findViewById(R.id.l22);
        // Saved once, so adjustContainerHeight can restore them when a later list grows back to 4
        // or more entries.
        containerDefaultHeight = listContainer.getLayoutParams().height;
        footerDefaultVisibility = footerView.getVisibility();
        adapter = new GiftRankAdapter(context);
        listView.setAdapter(adapter);
    }

    /**
     * rankList must not be null, because its size is read. The list reference itself is kept and
     * handed to the adapter. Example: 2 entries give the header "2个人给你赠送了礼物" and a 120 dp
     * container, while an empty list shows 0 and keeps the previous height.
     */
    public void setReceiveGiftListData(List<GameGiftContributionRankEntity.DataBean.RankListBean> rankList) {
        this.rankList = rankList;
        adapter.setData(this.rankList);
        adapter.notifyDataSetChanged();
        adjustContainerHeight();
        countText.setText(rankList.size() + "个人给你赠送了礼物");
    }

    public boolean hasRankData() {
        return CollectionUtils.isNotEmpty(rankList);
    }

    private void adjustContainerHeight() {
        // With 4 or more entries the XML height and footer are restored. For 1 to 3 the footer is
        // hidden and the container fits the rows: 60, 120 or 186 dp. An empty list changes
        // nothing.
        if (rankList.size() >= 4) {
            // Restores the footer to the visibility it had in the inflated layout rather than
            // forcing VISIBLE.
            footerView.setVisibility(footerDefaultVisibility);

            ViewGroup.LayoutParams layoutParams = listContainer.getLayoutParams();
            layoutParams.height = containerDefaultHeight;
            listContainer.setLayoutParams(layoutParams);
        } else if (rankList.size() == 3) {
            footerView.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = listContainer.getLayoutParams();
            // dp values are converted to pixels for the current density before being set.
            layoutParams.height = DisplayUtil.dip2px(context, 186);
            listContainer.setLayoutParams(layoutParams);
        } else if (rankList.size() == 2) {
            footerView.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = listContainer.getLayoutParams();
            layoutParams.height = DisplayUtil.dip2px(context, 120);
            listContainer.setLayoutParams(layoutParams);
        } else if (rankList.size() == 1) {
            footerView.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = listContainer.getLayoutParams();
            layoutParams.height = DisplayUtil.dip2px(context, 60);
            listContainer.setLayoutParams(layoutParams);
        }
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Rank row clicks arrive from the adapter, not from the list's item click listener, and
        // are dropped when no callback is registered.
        adapter.setRankClickListener(new GiftRankAdapter.RankClickListener() {
            @Override
            public void onRankClick(GameGiftContributionRankEntity.DataBean.RankListBean rankBean) {
                if (backCallback != null) {
                    backCallback.onGiftClicked(rankBean);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is wrapped so any Throwable from the collector is swallowed and the
                // back callback still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }

                performBackClick(v);
            }

            // Declared on the anonymous listener, so only onClick reaches it.
            public void performBackClick(View view) {
                if (backCallback != null) {
                    backCallback.onBackClicked();
                }
            }
        });
    }

    /**
     * Replaces any previous callback; passing null stops both back and rank notifications.
     */
    public void setOnBackCallback(OnBackCallback backCallback) {
        this.backCallback = backCallback;
    }

    public interface OnBackCallback {
        void onBackClicked();

        void onGiftClicked(GameGiftContributionRankEntity.DataBean.RankListBean rankBean);
    }
}
