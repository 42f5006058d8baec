/*
 * Shows a category's sub-labels as selectable text views in a flow layout and passes label clicks
 * to a LabelSelectionListener. setView binds the views and calls bindLabels, which inflates one
 * view per label, tags each view with its label and selects the first label. selectLabel marks the
 * matching views selected and bold and all others normal. Clicks pass a throttle, notify the
 * listener before and after the selection changes, and log a statistics event. applySkin recolours
 * the layout and its skin-aware views after binding and in onCreate.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.app.fanxing.widget.KanRoundView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.widget.FlowLayout;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.widget.FxSkinFeatureSubItemTextView;

import java.util.List;

public class ClassifyLabelPresenter extends BaseDelegate {
    /**
     * onLabelClick runs before the views' selection changes and onLabelSelected after it, both for
     * the same label.
     */
    public interface LabelSelectionListener {
        void onLabelClick(ClassifyMore label);

        void onLabelSelected(ClassifyMore label);
    }

    private FlowLayout labelLayout;
    private KanRoundView moreView;
    private LabelSelectionListener listener;
    /**
     * Label list as passed in; its first entry is the initially selected label.
     */
    private List<ClassifyMore> labels;

    public ClassifyLabelPresenter(Activity activity, List<ClassifyMore> list, LabelSelectionListener listener) {
        super(activity);
        this.listener = listener;
        labels = list;
    }

    @Override
    public String getTag() {
        return ClassifyLabelPresenter.class.getSimpleName();
    }

    @Override
    public void setView(View view) {
        super.setView(view);

        view.setVisibility(View.VISIBLE);
        labelLayout = (FlowLayout) view.findViewById(R.id.fx8);
        moreView = (KanRoundView) view.findViewById(R.id.fx7);
        bindLabels();
    }

    private void bindLabels() {
        // With no layout or no labels nothing is bound, and applySkin is skipped too.
        if (labelLayout == null || CollectionUtils.isEmpty(labels)) {
            return;
        }
        ClassifyMore selected = labels.get(0);

        // A single label hides the more view and adds no label views; selection is set up only for
        // two or more labels.
        if (labels.size() == 1) {
            moreView.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.VISIBLE);
            // Existing children are removed first, so binding again does not duplicate labels.
            labelLayout.removeAllViews();

            for (ClassifyMore label : labels) {
                FxSkinFeatureSubItemTextView text = (FxSkinFeatureSubItemTextView) LayoutInflater.from(KGCommonApplication.getContext())
                        .inflate(R.layout.v2, labelLayout, false);
                text.setText(label.getcName());
                text.setOnClickListener(labelClickListener);
                // The label is kept as the view's tag; selectLabel and the click listener read it
                // back from there.
                text.setTag(label);
                labelLayout.addView(text);
            }

            selectLabel(selected);
        }

        applySkin();
    }

    private void selectLabel(ClassifyMore label) {
        if (labelLayout == null || label == null) {
            return;
        }

        // Children are matched by cId, not by identity; children without a ClassifyMore tag are
        // left untouched.
        int childCount = labelLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = labelLayout.getChildAt(i);
            Object tag = child.getTag();
            if (tag == null || !(tag instanceof ClassifyMore)) {
                continue;
            }
            if (((ClassifyMore) tag).getcId() == label.getcId()) {
                child.setSelected(true);

                if(child instanceof TextView){
                    ((TextView) child).setTypeface(null,Typeface.BOLD);
                }


            } else {
                child.setSelected(false);
                if(child instanceof TextView){
                    ((TextView) child).setTypeface(null, Typeface.NORMAL);
                }
            }

        }
    }

    private View.OnClickListener labelClickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            // Clicks that ClickThrottle rejects are dropped before any tag check.
            if (!ClickThrottle.allowClickAfter300ms()) {
                return;
            }
            if (v.getTag() == null){
                return;
            }
            if (!(v.getTag() instanceof ClassifyMore)) {
                return;
            }
            // Because selectLabel runs between the two callbacks, the old selection is still drawn
            // during onLabelClick.
            ClassifyMore temp = (ClassifyMore) v.getTag();
            if (listener != null) {
                listener.onLabelClick(temp);
            }
            selectLabel(temp);
            if (listener != null) {
                listener.onLabelSelected(temp);
            }
            //所有子分类的点击统计
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(),"fx_feature_lable_item_click","", String.valueOf(temp.getcId()),"");
            RoomBiReporter.releaseBiCache();
        }

        @Override
        public void onClick(View v) {
            // A Throwable from DataCollector is swallowed so click handling still runs.
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    private void applySkin() {
        // Skipped while the layout is unbound or the delegate is inactive.
        if (labelLayout == null || isInactive()) {
            return;
        }

        // White and solid-colour skins get a white background; all others use the skin's BOLD_LINE
        // colour.
        boolean groupSkin = SkinUtils.isWhiteSkin() || SkinUtils.isSolidColorSkin();
        if (groupSkin) {
            labelLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            labelLayout.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }

        int childCount = labelLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = labelLayout.getChildAt(i);
            if (view != null) {
                // Only SkinAware children are refreshed; others keep their colours.
                if (view instanceof SkinAware) {
                    ((SkinAware)view).updateSkin();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Returns at once if the layout is not bound yet, because applySkin checks labelLayout
        // first.
        applySkin();
    }
}
