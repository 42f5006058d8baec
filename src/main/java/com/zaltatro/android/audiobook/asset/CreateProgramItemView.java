/*
 * Item view that shows an anchor-entry banner and opens a page when it is tapped. bindAnchorStatus
 * picks a title type for the embedded MineRadioAnchorStatusLayout from the user's login,
 * verification and anchor status. It then shows the banner, reports an exposure event when the
 * banner goes from hidden to visible, and posts "request_layout" on the EventBus. Taps come back
 * through onStatusClick, which opens the login route, the upload page or a web page and reports a
 * click. An AssetPresenter built with this view is finished by refreshView and on detach.
 * setFragment must run before any tap, because navigation uses that fragment.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.uploadaudio.UploadAudioUtils;
import com.zaltatro.android.app.minelist.widget.MineRadioAnchorStatusLayout;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.n.AnchorStatusResult;
import com.zaltatro.android.audiobook.n.AnchorUtils;
import com.zaltatro.android.audiobook.asset.main.AssetPresenter;
import com.zaltatro.android.audiobook.asset.main.Callbacks;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

public class CreateProgramItemView extends LinearLayout implements MineRadioAnchorStatusLayout.AnchorStatusClickListener, Callbacks.Marker2 {

    private MineRadioAnchorStatusLayout anchorStatusLayout;
    private Callbacks.Callback presenter;
    private Context context;
    private View itemContainer;
    private DelegateFragment fragment;

    public CreateProgramItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CreateProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflates into this LinearLayout, so the child ids below are found inside the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.bwe, this);
        itemContainer = findViewById(R.id.kqi);
        anchorStatusLayout = (MineRadioAnchorStatusLayout) findViewById(R.id.gsf);
        // The presenter gets this view as its Marker2 callback.
        presenter = new AssetPresenter(this);
        anchorStatusLayout.setItemClickListener(this);
    }

    /**
     * Hides the banner and asks listeners to relayout without resetting the title type, then
     * finishes the presenter.
     */
    public void refreshView() {
        PlayerUtils.hideViews(anchorStatusLayout);
        EventBus.getDefault().post("request_layout");
        presenter.onFinished();
    }


    public void clearStatus() {
    }

    /**
     * The checks run in a fixed order. A user without a valid login gets the title for state -1
     * and the banner is shown. A verified user gets a singer title and the method returns. Anyone
     * else is shown the banner only when a result exists with anchor status 0, titled by its data
     * verify status. For example, an unverified user with anchorStatus 0 and dataVerifyStatus 2
     * ends with title type 53 and a visible banner, while anchorStatus 1 leaves the banner as it
     * was.
     */
    public void bindAnchorStatus(AnchorStatusResult anchorStatusResult) {
        if (!UserPrefs.hasValidUser()) {
            setTitleByState(-1);
            showAndReport();
            return;
        }

        //认证用户经历过审核 不需要判断审核和签约状态
        if (AnchorUtils.isCurrentUserVerified()) {
            // A null result counts as not a new entrance, which gives type 56.
            setSingerTitle(anchorStatusResult != null && anchorStatusResult.isNewEntrance());
            if (DebugLog.isEnabled) {
                DebugLog.log("CreateProgramItemView", "====isIsSinger==>");
            }
            return;
        }

        if (anchorStatusResult == null || anchorStatusResult.getAnchorStatus() != 0) {
            return;
        }
        setTitleByState(anchorStatusResult.getDataVerifyStatus());
        showAndReport();
    }

    /**
     * The title is set before the exposure report, so the event's first value carries the new
     * title text.
     */
    private void setSingerTitle(boolean isNewMainTabEntrance) {
        if (isNewMainTabEntrance) {
            this.anchorStatusLayout.setTitleType(55);
        } else {
            this.anchorStatusLayout.setTitleType(56);
        }

        if (!PlayerUtils.isViewVisible(this.anchorStatusLayout)) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.ANCHOR_ENTRY_EXPOSE)
                    .setSvar1(AnchorUtils.getTextSafe(this.anchorStatusLayout.getTvAnchorTitle()))
                    .setSvar2(ProgramTabPaths.getTabTitle()));
        }
        PlayerUtils.showViews(this.anchorStatusLayout);
        EventBus.getDefault().post("request_layout");
    }


    private void showAndReport() {
        // The report fires only on a change from hidden to visible, so binding again while the
        // banner is shown does not count a second exposure.
        if (!PlayerUtils.isViewVisible(this.anchorStatusLayout)) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.ANCHOR_ENTRY_EXPOSE)
                    .setSvar1(AnchorUtils.getTextSafe(this.anchorStatusLayout.getTvAnchorTitle()))
                    .setSvar2(ProgramTabPaths.getTabTitle()));
        }
        PlayerUtils.showViews(this.anchorStatusLayout);
        EventBus.getDefault().post("request_layout");
    }

    /**
     * Known states map to title types: 0 to 54, 2 to 53 and -1 to 51. Any other value keeps the
     * previous title type, and showAndReport still shows the banner.
     */
    private void setTitleByState(int dataVerifyStatus) {
        switch (dataVerifyStatus) {
            case 0:
                this.anchorStatusLayout.setTitleType(54);
                return;
            case 2:
                this.anchorStatusLayout.setTitleType(53);
                return;
            case -1:
                this.anchorStatusLayout.setTitleType(51);
                return;
            default:
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onFinished();
        }
    }


    private LoadInfo requestHandle = null;


    @Override
    public void onStatusClick(int position, int type) {
        // A tap without a valid login goes to the login route and returns before the click is
        // reported.
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startFlutterRoute(fragment, "其他");
            return;
        }
        if (type == 56 || type == 55) {
            // Both singer title types open the upload page; the flag is true only for type 55.
            UploadAudioUtils.openUploadPage(fragment, type == 55);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", "https://activity.musicapp.example/vo-activity/29b4e190-2792-11ea-8b2a-c3556712becb/index.html");
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        }
        // Reached on every tap with a valid login, after navigation has started.
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.ANCHOR_ENTRY_CLICK);
        task.setSvar1(AnchorUtils.getTextSafe(anchorStatusLayout.getTvAnchorTitle()));
        task.setSvar2(ProgramTabPaths.getTabTitle());
        StatisticsReporter.report(task);
    }


    public void setMargins(int topMargin, int bottomMargin) {
        // The cast requires the container's params to be LinearLayout.LayoutParams; setting the
        // params back makes the view request a new layout with the changed margins.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
        lp.topMargin = topMargin;
        lp.bottomMargin = bottomMargin;
        itemContainer.setLayoutParams(lp);
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }
}
