/*
 * Shows a store section as a header row above a horizontal list of goods cards filled by a
 * CardListAdapter. The header row holds a fixed title, a "more" link, the section label and a
 * close button. bind casts its data to TabModel and calls bindItem. bindItem stores the item,
 * rebuilds the header and sets the label. For a StoreSection it hides the header row when there is
 * exactly one good, then hands the section to the adapter. The close and "more" taps are each
 * recorded with the data collector and reported as a click statistic built from the stored item.
 */
package com.zaltatro.android.app.tabting.holder;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.app.tabting.adapter2.CardListAdapter;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.follow.BasePresenter;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.app.tabting.x.view.ScrollableLinearLayoutManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.reserved.StoreReserved;
import com.zaltatro.android.store.StoreSection;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;

import de.greenrobot.event.EventBus;

public class MallHeaderViewHolder extends BaseTingHolder {

    private KGXRecycleView recyclerView;
    private View moreContainer;
    private RelativeLayout headerLayout;

    private View moreButton;
    private CardListAdapter adapter;

    private TextView labelView;

    private TextView titleView3;
    private TextView subtitleView;
    private View subtitleContainer;

    private View closeButton;

    private ScrollableLinearLayoutManager layoutManager;

    private TabModel item;

    public MallHeaderViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        initViews(itemView);
    }

    /**
     * Title and subtitle start hidden; showHeader makes them visible on the first non-null bind.
     */
    private void initViews(View itemView) {
        moreContainer = itemView.findViewById(R.id.jyf);

        titleView3 = (TextView) itemView.findViewById(R.id.jyh);
        titleView3.setVisibility(View.GONE);

        subtitleView = (TextView) itemView.findViewById(R.id.jyi);
        subtitleView.setVisibility(View.GONE);

        subtitleContainer = itemView.findViewById(R.id.guz);
        subtitleContainer.setVisibility(View.GONE);

        moreButton = itemView.findViewById(R.id.h7g);
        labelView = (TextView) itemView.findViewById(R.id.k2u);

        closeButton = itemView.findViewById(R.id.k2r);
        // The close tap reports the statistic and then posts StoreReserved on the default
        // EventBus; the holder hides nothing itself.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                trackClick("商城精选关闭");
                EventBus.getDefault().post(new StoreReserved());
            }

            @Override
            public void onClick(View v) {
                // A data collector failure is swallowed so the tap is still handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                handleClick(v);
            }
        });

        headerLayout = (RelativeLayout) itemView.findViewById(R.id.k2q);
        initRecyclerView(itemView);
    }

    /**
     * A null or empty subtitle hides both the text and its container together.
     */
    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
            subtitleContainer.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView3.setVisibility(View.GONE);
        } else {
            titleView3.setText(title);
            titleView3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list is laid out horizontally, with scrolling switched off through
     * ScrollableLinearLayoutManager, and is made not focusable.
     */
    private void initRecyclerView(View itemView) {
        recyclerView = (KGXRecycleView) itemView.findViewById(R.id.k2v);
        layoutManager = new ScrollableLinearLayoutManager(fragment.getContext(), LinearLayout.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setScrollEnabled(false);
        recyclerView.setFocusable(false);

        recyclerView.addItemDecoration(createSpaceDecoration());
        recyclerView.setOnTopReachedListener(new KGXRecycleView.OnTopReachedListener() {

            // When the list reaches its top, the parent may intercept touch events again. If the
            // parent fragment is a TingMainFragment, it is reset to its top tab.
            @Override
            public void onTopReached() {
                ViewParent parent = recyclerView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }

                if (fragment.getParentFragment() != null && fragment.getParentFragment() instanceof TingMainFragment) {
                    ((TingMainFragment) fragment.getParentFragment()).resetToTopTab();
                }

            }

        });

        adapter = new CardListAdapter(fragment);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Spacing uses the kg_x_rec_play_list_space_margin offset. First-item and header/footer edges
     * are forced to 0, and the last item gets an all-zero Rect as its offsets.
     */
    private RecyclerView.ItemDecoration createSpaceDecoration() {
        int margin = fragment.getContext().getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_x_rec_play_list_space_margin);
        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = 0;
        rect.bottom = 0;
        SpaceItemDecoration decoration = new SpaceItemDecoration(margin, margin, 0, 0);
        decoration.setFirstItemLeft(0);
        decoration.setFirstItemRight(0);
        decoration.setFirstItemLeftHasHeader(0);
        decoration.setLastItemRightHasFooter(0);
        decoration.setLastItemOffsets(rect);
        return decoration;
    }

    /**
     * Runs on every non-null bind, so title, subtitle and more-link visibility follow the current
     * item, and the more listener is replaced each time.
     */
    private void showHeader() {
        setTitle("商城精选");
        setSubtitle("更多");

        // A missing or non-store item always shows the more link. A store section with exactly one
        // good hides it. Other counts show it.
        if (item == null || !(item instanceof StoreSection)) {
            setMoreVisible(true);
        } else {
            if (((StoreSection) item).goods.size() == 1) {
                setMoreVisible(false);
            } else {
                setMoreVisible(true);
            }
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            // The more tap navigates and reports only once an item has been bound.
            public void handleClick(View view) {
                if (item != null) {
                    NavigationUtils.openMallPage("商城精选");
                    trackClick("商城精选查看更多");
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                handleClick(v);
            }
        });
    }

    private void trackClick(String extra) {
        EasyTraceTask ev = new EasyTraceTask(EasyTraceKeys.TING_X_STORE_CLICK);
        ev.setSvar1(buildTraceParam());
        ev.setFt("全部");
        ev.setSvar2(extra);
        StatisticsReporter.report(ev);
    }

    /**
     * Uses the same format as the store card's trace value. It is a fixed section name when item
     * is null or its sort index is negative. Otherwise it is title:displayMode:sourceId:count,
     * where count is 1 plus the loader weight, e.g. weight 4 gives count 5.
     */
    private String buildTraceParam() {
        String param;
        if (item == null || item.getSortIndex() < 0) {
            param = "商城精选";
        } else {
            int cell_type = item.getDisplayMode();
            int source_id = BasePresenter.getSourceId(item);
            int times = 1;
            if (item.getLoader() != null) {
                times += item.getLoader().getWeight();
            }
            param = item.getTitle() + ":" + cell_type + ":" + source_id + ":" + times;
        }
        return param;
    }

    private void updateHeader(TabModel item) {
        if (item == null) return;

        showHeader();

    }

    /**
     * Only a StoreSection sets the label; other item types leave the label's earlier text.
     */
    private void updateLabel(TabModel item) {
        if (item == null) return;

        if (item != null && item instanceof StoreSection) {
            StoreSection storeSection = ((StoreSection) item);
            labelView.setText(storeSection.title);
        }
    }

    private void setMoreVisible(boolean visible) {
        if (moreContainer != null) {
            moreContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A one-good section hides both the more link and the whole header row. Items that are not a
     * StoreSection never reach the adapter, which keeps its previous data.
     */
    public void bindItem(TabModel item, int position) {
        super.bind(item, position);
        this.item = item;
        updateHeader(item);
        updateLabel(item);
        if (item instanceof StoreSection) {
            StoreSection model = (StoreSection) item;
            if (model.goods.size() == 1) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
            adapter.setDataSource(item);
        }
    }

    @Override
    public void bind(Object data, int position) {
        // Data that is not a TabModel throws ClassCastException here.
        this.bindItem((TabModel) data, position);
    }
}
