/*
 * Shows a musician card with four count cells (fans, collections, comments, heat) and opens the
 * musician entry page when it is tapped. The constructor builds one cell holder per child of the
 * cell group, wires the click and the arrow drawable, and reports a show event. bind then fills
 * cells 1 to 3 from the item data and cell 0 from the item's position field. It also stores the
 * singer id that the click report sends and recolours the card background for the current skin.
 */
package com.zaltatro.android.app.navigation.cards;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.navigation.viewitem.MusicianItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

public class FanStatsHolder extends BaseHolder {

    /**
     * Wraps one stat cell. Going by use, labelView (ida) shows the number and countView (idb)
     * shows the caption.
     */
    public static class StatCellHolder {
        View itemView;
        TextView countView;
        TextView labelView;

        public StatCellHolder(View ii) {
            this.itemView = ii;
            this.countView = (TextView) itemView.findViewById(R.id.idb);
            this.labelView = (TextView) itemView.findViewById(R.id.ida);
        }

        public void setCount(int c, String label) {
            // Values above 9999 are shown in units of ten thousand, with a smaller unit suffix
            if ( c > 9999) {
                // Integer division truncates: 123456 gives "12", and 19999 gives "1". The span
                // from s.length() to s.length()+2 covers the space and the unit character, so only
                // those shrink to 10sp.
                String s = String.valueOf(c/10000);
                SpannableString span = new SpannableString(s + " 万");
                AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(DisplayUtil.sp2px(KGApplication.getContext(), 10.0f));
                span.setSpan(span2,s.length(),s.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                labelView.setText(span);
            } else {
                // Negative counts display as 0, and 0 to 9999 display unchanged.
                labelView.setText(c < 0 ? "0" : (""+c));
            }
            countView.setText(label);
        }

        public void setCountText(String string, String label){
            // The string is parsed only when the label is non-empty, and a parse failure leaves
            // hot at 0. Example: "25000.7" becomes 25000 and shows as "2 万", while "abc" or a
            // value of 9999 or less is shown verbatim.
            float hot = 0;
            if(!StringUtils.isEmpty(label)){
                try{
                    hot = Float.valueOf(string);
                }catch (Exception e){

                }
            }
            if(hot>9999){
                setCount((int)hot,label);

            }else {
                labelView.setText(string);
                countView.setText(label);
            }

        }
    }


    /**
     * Filled in child order; bind uses indices 0 to 3, so the cell group in the layout needs at
     * least four children.
     */
    private List<StatCellHolder> statCells = new ArrayList<>();
    /**
     * Set in bind and read when the click event is reported.
     */
    private int singerId;

    public static BaseHolder create(DelegateFragment fragment, ViewGroup vg) {
        return new FanStatsHolder(fragment, inflate2(R.layout.ax9, vg));
    }

    public FanStatsHolder(DelegateFragment fragment, View itemView) {
        super(fragment, itemView);

        bindViews();
    }

    private void bindViews() {
        ViewGroup statCellGroup = findView(R.id.idf);
        for (int i = 0; i < statCellGroup.getChildCount(); ++i) {
            statCells.add(new StatCellHolder(statCellGroup.getChildAt(i)));
        }
        // The fan cell shows 0 until the first bind.
        statCells.get(0).setCount(0, "粉丝");

        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so a tracking failure cannot block the navigation
                // below.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {}

                openMusicianEnter(v);
            }

            public void openMusicianEnter(View v) {
                SingerPageNavigator.openMusicianEnterDefault(getFragment());
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MUSICIAN_CARD_CLICK).setSvar2(""+singerId));
            }
        });
        TextView tv_tomyspace = findView(R.id.ide);
        Drawable drawable = getFragment().getResources().getDrawable(R.drawable.di1);
        // setCompoundDrawables draws nothing without bounds, so a 4.5 by 9.5 dp box is set first.
        drawable.setBounds(0, 0, DisplayUtil.dip2px(KGApplication.getContext(), 4.5F), DisplayUtil.dip2px(KGApplication.getContext(), 9.5F));
        tv_tomyspace.setCompoundDrawables(null, null, drawable, null);
        if(tv_tomyspace instanceof SkinAware) {
            ((SkinAware)tv_tomyspace).updateSkin();
        }
        // Sent once per holder construction, not once per bind, so recycled holders do not report
        // again.
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MUSICIAN_CARD_SHOW).setSvar2(""+singerId));
    }

    @Override
    public void bind(NavigationItem item) {
        // Other item classes leave the cells showing whatever the last bind set.
        if (!(item instanceof MusicianItem)) {
            return;
        }
        MusicianItem mit = (MusicianItem) item;

        statCells.get(1).setCount(((MusicianItem) item).getData().getCollection(), "累计收藏");
        statCells.get(2).setCount(((MusicianItem) item).getData().getComment(), "累计评论");
        statCells.get(3).setCountText(((MusicianItem) item).getData().getHot(),"热度");
        // The fan count is read from the item's position field, not from its data object.
        statCells.get(0).setCount(mit.position, "粉丝");
        singerId = mit.getData().getSingerid();
        // The visible card is the item view's first child, and it is the card's background that
        // gets recoloured.
        View cardView = ((ViewGroup)getItemView()).getChildAt(0);
        updateBackground(cardView);
    }

    private void updateBackground(View view) {
        if (view == null || view.getBackground() == null) {
            return;
        }
        // Only GradientDrawable backgrounds are recoloured: white for the default and simple
        // skins, the skin's BOLD_LINE colour otherwise.
        if (view.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
            if (SkinUtils.isDefaultSkin() || SkinUtils.isSimpleSkin()) {
                gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
            } else {
                gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            }
        }
    }
}
