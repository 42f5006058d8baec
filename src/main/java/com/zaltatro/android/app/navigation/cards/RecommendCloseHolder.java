/*
 * Binds the row that lets the user switch off recommendations: a close button opens a confirmation
 * dialog. Confirming stores the current time as the recommendation close time in preferences and
 * then calls the row item's click listener with the close view, so the list can react. Cancelling
 * or choosing an option does nothing.
 */
package com.zaltatro.android.app.navigation.cards;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.app.navigation.viewitem.SubTitleItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class RecommendCloseHolder extends BaseHolder {

    private View closeView;

    public static BaseHolder create(DelegateFragment fragment, ViewGroup container) {
        return new RecommendCloseHolder(fragment, inflate2(R.layout.aq_, container));
    }

    public RecommendCloseHolder(DelegateFragment fragment, View itemView) {
        super(fragment, itemView);
        initViews();
    }

    private void initViews() {
        closeView = findView(R.id.hy_);

    }

    @Override
    public void bind(NavigationItem data) {
        // Items of other types leave the previous click listener in place.
        if (!(data instanceof SubTitleItem)) return;

        final SubTitleItem subTitle = (SubTitleItem) data;
        // The listener is set on each bind so the dialog always acts on the item currently bound.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {}
                showCloseDialog(subTitle);
            }
        });
    }

    /**
     * A fresh dialog is built on every click; its message asks whether to close recommendations
     * and says they will not be shown for a week.
     */
    private void showCloseDialog(final SubTitleItem subTitle) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage("确定关闭推荐吗，一周内不再显示推荐");
        dialog.setNegativeHint("取消");
        dialog.setPositiveHint("关闭推荐");
        dialog.setTitleColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        dialog.setTitleVisible(false);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The time is saved before the item's listener runs, so that listener already sees
                // the new close time.
                PreferenceManager2.getInstance().setRecommendCloseTime(System.currentTimeMillis());
                // A missing listener only skips the callback; the close time is still saved.
                if (subTitle.clickListener != null) {
                    subTitle.clickListener.onClick(closeView);
                }
            }

            @Override
            public void onNegativeClick() {}

            @Override
            public void onOptionClick(DialogOption option) {}
        });
        dialog.show();
    }
}
