/*
 * Dialog shown when the recommendation source is empty; two flags set its text and buttons.
 * unlockRequired picks the unlock message and button label, and showHint appends an auto-select
 * sentence and keeps the cancel button. Confirm optionally clears the unlock preference, posts
 * PositionInfo(304) on the EventBus and dismisses. Cancel restores default recommendation
 * settings, saves search tags to a file and posts PositionInfo(297). Back press posts 304 like
 * confirm.
 */
package com.zaltatro.android.app.personalfm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingPrefs;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingStore;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.android.recommend.RecommendUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 推荐源为空弹窗
 */
public class RecommendSourceDialog extends CommonDialog implements View.OnClickListener {

    DelegateFragment fragment;
    /**
     * Set through the chained setter and read only when the cancel button is handled.
     */
    private boolean shouldReport = false;
    private boolean showHint;
    private boolean unlockRequired;
    TextView titleText, contentText;
    Button confirmButton, cancelButton;

    /**
     * Public static mutable texts: A or B is chosen by unlockRequired, and C is appended to it
     * when showHint is true.
     */
    public static String sTipTextA = "AI不知道你喜欢什么类型的歌曲了\n请收藏几首歌作为推荐源";
    public static String sTipTextB = "AI不知道你喜欢什么类型的歌曲，请先解锁推荐源并收藏几首歌作为推荐源";
    public static String sTipTextC = "，或者让AI根据你的历史行为自动选择推荐源";

    /**
     * Both flags must be assigned before initViews, because it reads them to build the text and
     * buttons; the fragment is assigned afterwards.
     */
    public RecommendSourceDialog(Context context, boolean showHint, boolean unlockRequired, DelegateFragment fragment) {
        super(context);
        this.showHint = showHint;
        this.unlockRequired = unlockRequired;
        setContentView(LayoutInflater.from(context).inflate(R.layout.n9, null));
        initViews();
        this.fragment = fragment;
    }

    public RecommendSourceDialog setShouldReport(boolean shouldReport) {
        this.shouldReport = shouldReport;
        return this;
    }

    private void initViews() {
        titleText = findViewById(R.id.xh);
        titleText.setText("推荐源为空");
        contentText = findViewById(R.id.x0);
        // Example: unlockRequired false with showHint true shows text A followed by text C;
        // unlockRequired true with showHint false shows text B alone.
        String tip = unlockRequired ? sTipTextB : sTipTextA;
        tip = showHint ? tip + sTipTextC : tip;
        contentText.setText(tip);

        confirmButton = findViewById(R.id.wm);
        cancelButton = findViewById(R.id.wp);
        if(unlockRequired) {
            confirmButton.setText("解锁推荐源");
            confirmButton.setTextColor(getContext().getResources().getColor(R.color.skin_headline_text));
        } else {
            confirmButton.setText("我知道了");
        }

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Without the hint, the view with id ws and the cancel button are hidden, leaving confirm
        // as the only button, drawn in the headline colour.
        if (!showHint) {
            findViewById(R.id.ws).setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            confirmButton.setTextColor(getContext().getResources().getColor(R.color.skin_headline_text));
        }
    }

    @Override
    public void onClick(View v) {
        // An exception from click collection is swallowed so the button still acts.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        int i = v.getId();
        if (i == R.id.wm) { // 确认按钮
            if(unlockRequired) {
                // Writing false to this key clears the lock before the user is sent off to collect
                // songs.
                PreferenceUtils.putBoolean(getContext(), "KEY_PERSONALFM_RMLOCK", false);
                ToastUtils.showToast(KGCommonApplication.getContext(), "推荐源已解锁，去收藏歌曲吧");
            }
            // The same event is posted from onBackPressed, so confirm and back lead to the same
            // follow-up.
            EventBus.getDefault().post(new PositionInfo(304));
            dismiss();
        } else if (i == R.id.wp) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "推荐源已恢复默认，正在为你推荐歌曲");
            // 推荐源解锁状态同步恢复默认状态
            PreferenceUtils.putBoolean(getContext(), "KEY_PERSONALFM_RMLOCK", false);
            // Stored preferences are cleared before the in-memory store is reset, and the search
            // tags are saved only after both.
            resetRecommendSettings();
            RecommendUtil.saveSearchTagsToFile();
            if (shouldReport) {
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .subscribe(new rx.Subscriber<String>() {
                            public void onCompleted() {
                            }

                            public void onNext(String s) {
                            }

                            public void onError(Throwable e) {
                            }
                        });
            }
            EventBus.getDefault().post(new PositionInfo(297));
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // 关闭弹窗
        EventBus.getDefault().post(new PositionInfo(304));
        // The event is posted before the base handler runs, so it is sent even though the dialog
        // then closes.
        super.onBackPressed();
    }

    private void resetRecommendSettings() {
        RecommendSettingPrefs.clearRecommendPrefs(getContext());
        RecommendSettingStore.reset();
    }
}
