package com.zaltatro.android.app.player.comment.diversion;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Card for a questions-and-answers diversion entry: a line telling how many questions the song
 * has; each question id is reported as shown once per card.
 */
public class QuoraCard implements CommentViewCallback {
    private DelegateFragment fragment;
    private List<String> shownIds = new ArrayList<>();

    public QuoraCard(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getItemView() {
        TextView itemView = new TextView(fragment.getContext());
        int padding = (int) (12 * fragment.getContext().getResources().getDisplayMetrics().density);
        itemView.setPadding(padding, padding, padding, padding);
        return itemView;
    }

    @Override
    public void bindItem(View itemView, CommentEntity entity) {
        if (!(itemView instanceof TextView) || entity == null || entity.getMidDiversionDataBean() == null) {
            return;
        }
        CmtMidDiversionResult.QuoraBean quora = entity.getMidDiversionDataBean().quora;
        int count = quora != null && quora.question_list != null ? quora.question_list.size() : 0;
        ((TextView) itemView).setText("问答 · " + count + "个相关问题");
        if (count > 0) {
            for (CmtMidDiversionResult.QuoraBean.QuestionBean question : quora.question_list) {
                String id = question == null ? null : question.getId();
                if (!TextUtils.isEmpty(id) && !shownIds.contains(id)) {
                    shownIds.add(id);
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DIVERSION_CARD_SHOW).setSvar1("问答").setSvar2(id));
                }
            }
        }
    }

    @Override
    public void refreshState() {
    }
}
