/*
 * Shows a row of VIP tag tabs above a pager that has one page of albums per tag, and keeps the
 * tabs, the pager and the loaded tag data in step. bindItem runs its setup only on the first bind.
 * It drops tags without a name or a positive id, fills the tabs and pager, sizes the pager from
 * the screen width and font metrics, and installs a page listener. Page swipes and tab taps both
 * set currentPage and call loadTagData, which passes the matching tag and the fragment's source
 * path to the bound item.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity.DataBean;
import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.android.audiobook.mainv2.AduioVipAdapter;
import com.zaltatro.android.audiobook.mainv2.widget.KGradioSwipeTabViewScrollContainer;
import com.zaltatro.android.audiobook.mainv2.widget.RadioVSwipeTabView;
import com.zaltatro.android.audiobook.widget.KGRadioVipTagsTextView;
import com.zaltatro.android.audiobook.widget.VipTagsRecommendListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class VipTagsViewHolder extends AudioBookBaseViewHolder implements SwipeTabView.OnTabSelectedListener, SwipeViewPage.PageScrollListener {

    KGradioSwipeTabViewScrollContainer scrollContainer;
    RadioVSwipeTabView tabView;
    private AutoRunViewPager viewPager;

    private LinearLayout contentLayout;

    private VipTagsRecommendListAdapter data;
    private boolean dataLoaded = false;
    private List<String> tagNames;
    private AduioVipAdapter adapter;


    /**
     * This is a pixel size from a dimension resource; setupPager subtracts six of these spacings
     * from the screen width to get each album's width.
     */
    private final int spacing;
    private int itemWidth;
    private int contentHeight;
    /**
     * Index of the page and tab currently shown. Page selection and tab taps update it, and the
     * swipe checks read it.
     */
    int currentPage=0;

    private Context context;


    @Override
    public void bindData(Object object, int position) {
        bindItem((RadioItem) object, position);
    }



    public VipTagsViewHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
        this.context = itemView.getContext();
        contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
        scrollContainer=(KGradioSwipeTabViewScrollContainer) itemView.findViewById(com.zaltatro.android.remix.R.id.emy);
        tabView=(RadioVSwipeTabView) itemView.findViewById(com.zaltatro.android.remix.R.id.dt6);
        viewPager=(AutoRunViewPager)itemView.findViewById(com.zaltatro.android.remix.R.id.dsl);
        spacing = context.getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.a6k);
        tabView.setOnTabSelectedListener(this);


    }


    public void bindItem(RadioItem item, int position) {
        super.bindData(item, position);

        // the item is bound only once
        if(dataLoaded){
            return;
        }
        // The flag is set before the cast and the null checks, so even a null or empty first item
        // blocks every later bind from setting anything up; super.bindData still runs each time.
        this.dataLoaded = true;
        this.data = (VipTagsRecommendListAdapter) item;
        if (data != null) {
            // Only sort orders 9 and 10 change the top margin, to 26 dp and 28 dp; any other value
            // keeps the margin the layout already has. The parent of contentLayout must be a
            // LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            switch (data.sortOrder) {
                case 9:
                    lp.topMargin = DisplayUtil.dp2px(context, 26);
                    break;
                case 10:
                    lp.topMargin = DisplayUtil.dp2px(context, 28);
                    break;
            }
            contentLayout.setLayoutParams(lp);
        }
        if (data != null && data.getValue() != null) {
            List<DataBean> validData = filterValidTags(data.getValue().getData());
            // The tabs and pager are filled only when at least one valid tag remains. Otherwise
            // the pager adapter is never created, and the lookup in loadTagData throws and is
            // caught.
            if (validData != null && validData.size() > 0) {
                tabView.setTabArray(collectTagNames(validData));
                setupPager(validData);
                viewPager.setCurrentItem(0);
                viewPager.setClipChildren(false);
                tabView.setCurrentItem(0);
            }
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Logging is wrapped so that a failure there cannot stop the tabs and the data
                    // from following the page.
                    DataCollector.getInstance().collect(this);
                } catch (Throwable e) {
                }
                onPageChanged(position);
            }

            public void onPageChanged(final int position) {


                // The scroll to the selected tab is posted, so it runs on a later UI-thread turn
                // after the tab view has taken the new index.
                tabView.setCurrentItem(position);
                scrollContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollContainer.scrollToTab(tabView, position, 0, true);
                    }
                });
                currentPage=position;
                loadTagData(currentPage);
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first tag's data is loaded right away, without waiting for a page or tab event.
        currentPage=0;
        loadTagData(currentPage);

    }

    /**
     * Looks up the tag at tagPosition in the pager adapter and hands it, with the fragment's
     * source path, to the bound item. Any exception is printed and otherwise ignored; this covers
     * the case where no tag was valid and so no pager adapter was created.
     */
    final void loadTagData(int tagPosition) {
        try {
            data.setDataBean(adapter.getTag(tagPosition), fragment.getSourcePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps, in their original order, only tags with a non-empty name and an id above 0. For
     * example, named tags with ids 5, 0 and 7 keep the first and the last.
     */
    private List<DataBean> filterValidTags(List<DataBean> data) {
        List<DataBean> results = new ArrayList<>();
        for (DataBean tag : data) {
            if (!TextUtils.isEmpty(tag.getTag_name()) && tag.getTag_id() > 0) {
                results.add(tag);
            }
        }
        return results;
    }

    private void setupPager(List<DataBean> data) {
        adapter = new AduioVipAdapter(fragment,data);
        viewPager.setAdapter(adapter);

        viewPager.setPageMargin(DisplayUtils.dp2px(10));
        viewPager.setOnlyClickChildView(true);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Three albums share the screen width minus six spacings: with a 1080 px width and 30 px
        // spacing, (1080 - 180) / 3 = 300 px each.
        itemWidth = (dm.widthPixels - spacing * 4 - spacing * 2) / 3;

        int rangeHeight = measureTabHeight(data);
        // The pager height is the tallest album-name line, plus one item width, plus 80 dp.
        contentHeight = rangeHeight + itemWidth + DisplayUtils.dp2px(80);
        LinearLayout.LayoutParams pagerLayoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        pagerLayoutParams.height = contentHeight;
        viewPager.setLayoutParams(pagerLayoutParams);

        viewPager.setmAutoRunning(false);
        // The offscreen limit equals the number of tags, so every page is kept once it has been
        // created.
        viewPager.setOffscreenPageLimit(data.size());

        // A tab text view is inflated only to read its font metrics; it is never added to the view
        // tree.
        KGRadioVipTagsTextView textView = (KGRadioVipTagsTextView) ((FrameLayout) LayoutInflater.from(context)
                .inflate(com.zaltatro.android.remix.R.layout.a53, null)).findViewById(com.zaltatro.android.remix.R.id.dt1);
        int textHeight = measureTextHeight(textView);
        LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) scrollContainer.getLayoutParams();
        // Places the tab strip using the tab text height. With 1 dp = 3 px and a text 40 px high,
        // bottomMargin = 81 - 40 = 41, and the top margin is 60 - 20 - about 28, roughly 12 px.
        int bottomMargin = DisplayUtil.dp2px(context, 27) - textHeight;
        tabLayoutParams.topMargin = DisplayUtil.dp2px(context, 20) - bottomMargin / 2 - DisplayUtil.dp2px(context, 9.5f);
        scrollContainer.setLayoutParams(tabLayoutParams);
    }

    /**
     * Returns the largest ceil(bottom - top) of the 12 dp font over all album names of the
     * non-null tags. Font metrics depend on the text size, not on the text itself. So the result
     * is that single line height whenever any album exists, and 0 when none do.
     */
    private int measureTabHeight(List<DataBean> data) {
        int rangeHeight = 0;
        TextView fakeTab = new TextView(context);
        fakeTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        fakeTab.setIncludeFontPadding(false);
        Rect rect = new Rect();
        for (int i = 0; i < data.size(); i++) {
            DataBean tag = data.get(i);
            if (tag != null) {
                List<CmmBookAlbum> tabs = tag.getAlbums();
                for (int j = 0; j < tabs.size(); j++) {
                    CmmBookAlbum tab = tabs.get(j);
                    fakeTab.setText(tab.getAlbum_name());
                    fakeTab.getPaint().getTextBounds(tab.getAlbum_name(), 0, tab.getAlbum_name().length(), rect);
                    Paint.FontMetrics fm = fakeTab.getPaint().getFontMetrics();
                    rangeHeight = Math.max(rangeHeight, (int) Math.ceil(fm.bottom - fm.top));
                }
            }
        }
        return rangeHeight;
    }

    /**
     * Measures the height from ascent to descent, which is never larger than the bottom-to-top
     * span used above.
     */
    private int measureTextHeight(TextView view) {
        Paint.FontMetrics fm = view.getPaint().getFontMetrics();
        return (int) (fm.descent - fm.ascent);
    }

    /**
     * Also stores the names in tagNames. Their order matches the filtered tags, so tab i maps to
     * page i.
     */
    private List<String> collectTagNames(List<DataBean> data) {
        tagNames = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            tagNames.add(data.get(i).getTag_name());
        }
        return tagNames;
    }



    /**
     * A tab tap moves the pager to the same index, reports a VIP tag tab click statistic, and
     * loads that tag's data.
     */
    @Override
    public void onTabSelected(int position) {
        tabView.setCurrentItem(position);
        viewPager.setCurrentItem(position);
        currentPage=position;
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.VIP_TAGS_TAB_CLICK));
        loadTagData(currentPage);
    }


    @Override
    public boolean canSwipePrevious() {

        // Swiping back is allowed from any page except the first.
        return currentPage>0;
    }

    @Override
    public boolean canSwipeNext() {

        // True whenever fragment has no menu. Otherwise true unless the last page is
        // showing. This reads the pager's adapter, so the pager must already be set up.
        return !fragment.hasMenu() || currentPage != viewPager.getAdapter().getCount() - 1;
    }
}
