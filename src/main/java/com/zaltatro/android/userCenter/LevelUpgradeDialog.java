/*
 * Shows a dialog announcing the user's new level, with a link to the growth page. The constructor
 * fills in the level text and sets this dialog as the click listener for two buttons. onClick
 * records the click with DataCollector, then onButtonClick either just dismisses the dialog, or
 * opens growthUrl, sends a statistics trace and dismisses. show() goes through showUpgradeDialog,
 * which displays the dialog, flags an "uupgrade" message for the user and posts an unread event.
 */
package com.zaltatro.android.userCenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

public class LevelUpgradeDialog extends BaseFeeDialog implements View.OnClickListener {

    /**
     * Reads the page address from config key SX and falls back to a built-in address when that
     * value is null or empty.
     */
    private static String getGrowthUrl() {
        String growthUrl = ConfigManager.getInstance().getString(ConfigKeys.SX);
        if (TextUtils.isEmpty(growthUrl))
            growthUrl = "https://m.app.example/webapp/growthSystem/android/static/index.html";
        return growthUrl;
    }

    private static String getGrowthPlayUrl() {
        String growthPlayUrl = ConfigManager.getInstance().getString(ConfigKeys.SW);
        if (TextUtils.isEmpty(growthPlayUrl))
            growthPlayUrl = "https://m.app.example/webapp/growthSystem/android/static/index_play.html";
        return growthPlayUrl;
    }

    /**
     * Both addresses are computed once, when the class is initialized, so config changes made
     * later are not seen by these fields.
     */
    public static final String growthUrl = getGrowthUrl();
    public static final String growthPlayUrl = getGrowthPlayUrl();

    private AbsFrameworkFragment fragment;
    private long userId;

    protected LevelUpgradeDialog(AbsFrameworkFragment fragment, int currLevel, long userId) {
        super(fragment.getActivity(), R.style.ew);
        this.fragment = fragment;
        this.userId = userId;

        // Side padding is the cj dimension minus 7dp. For example, a 40px dimension on a 2x screen
        // gives 40 - 14 = 26px on each side.
        int newWidth = getContext().getResources().getDimensionPixelSize(R.dimen.cj)
                - DisplayUtil.dp2px(getContext(), 7);
        findViewById(R.id.e7z).setPadding(newWidth, 0, newWidth, 0);
        View container = findViewById(R.id.as7);
        container.setAlpha(0.4f);
        TextView levelTextView = (TextView) this.findViewById(R.id.anx);
        TextView tipsTextView = (TextView) this.findViewById(R.id.a0n);

        this.findViewById(R.id.anv).setOnClickListener(this);
        this.findViewById(R.id.ckd).setOnClickListener(this);

        levelTextView.setText("LV." + currLevel);

        String tips = "恭喜你升级到LV." + currLevel + "了";
        tipsTextView.setText(tips);
    }

    public void showUpgradeDialog() {
        // Calls super.show() rather than show(), because show() is overridden to call this method
        // and would recurse.
        super.show();
        MsgCenterManager.hasMsg("uupgrade", userId);
        EventBus.getDefault().post(new UnreadEvent(true));
    }

    @Override
    protected boolean handleTouchAtPosition(int x, int y) {
        return super.handleTouchAtPosition(x, y);
    }

    public void onButtonClick(View view) {
        if (view.getId() == R.id.anv) {
            this.dismiss();
        } else if (view.getId() == R.id.ckd) {
            MessageNavigator.openWebPage(fragment.getActivity(), growthUrl, com.zaltatro.common.R.string.kg_user_grade_title);
            BackgroundServiceUtil.trace(
                    new StatisticsEvent(fragment.getActivity().getApplicationContext(), EasyTraceEvent.TJ)
                            .setFo("侧边栏/个人信息页/升级弹窗/立即查看")
                            .setSvar1("成长体系/升级提醒弹窗"));
            this.dismiss();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.o0;
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are ignored so that the button action below still runs.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().track(v);
        } catch (Throwable e) {
        }
        onButtonClick(v);
    }

    @Override
    public void show() {
        showUpgradeDialog();
        try {
            // Tracking runs after the dialog is shown, and any failure in it is swallowed so it
            // cannot stop the dialog appearing. Calling showUpgradeDialog directly skips this
            // tracking.
            DataCollector.getInstance().track(this);
        } catch (Throwable e) {
        }
    }
}
