/*
 * Shows one program tag as text. bind acts only when the item is a TagItem whose data is a
 * ProgramTagsModel.TagsBean: it sets the name, stores the bean as the view's tag and makes the
 * holder the click listener. A click reads the bean back from the view's tag, sets the "全部分类"
 * identifier, opens that tag's category page and reports the tag's name and id.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.entity.TagItem;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class TagHolder extends AudioBookBaseViewHolder implements View.OnClickListener {

    private TextView tagView;

    public TagHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        tagView = (TextView) itemView.findViewById(R.id.goz);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onTagClick(v);
    }

    public void onTagClick(View v) {
        super.onClick(v);
        Object tag = v.getTag();
        // A view whose tag is not a TagsBean gets only click tracking and the base handling.
        if (tag instanceof ProgramTagsModel.TagsBean) {
            ProgramTagsModel.TagsBean tagBean = (ProgramTagsModel.TagsBean) tag;
            // The identifier is set before the category page opens.
            CategoryNavigator.applyCustomIdentifier(fragment, "全部分类");
            CategoryNavigator.openTagCategory(fragment, tagBean);

            String fo = fragment.getSourcePath();
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.CLICK_AUDIOBOOK_TAG)
                    .setSvar1(tagBean.getTag_name())
                    .setFo(fo)
                    .setIvar1(String.valueOf(tagBean.getTag_id())));

        }
    }

    @Override
    public void bind(RadioItem item, int position) {
        super.bind(item, position);
        // Items of other types leave the previous text, tag and listener in place on a recycled
        // view.
        if (item instanceof TagItem) {
            Object data = ((TagItem) item).getData();
            if (data instanceof ProgramTagsModel.TagsBean) {
                ProgramTagsModel.TagsBean tag = (ProgramTagsModel.TagsBean) data;
                tagView.setText(tag.getTag_name());
                // The bean travels on the view itself, so onTagClick needs no field to find which
                // tag was clicked.
                tagView.setTag(tag);
                tagView.setOnClickListener(this);
            }
        }

    }
}
