/*
 * Shows a small popup in a corner of the activity window that follows a download tracked by
 * DkDownloadManager and offers to install it or close. show posts to the anchor view and then
 * picks one of three starting looks from the download state and the animation flag: compact with
 * an empty ring, expanded with an animated ring, or expanded and full. The public helpers let any
 * thread drive the UI by posting to the content view when called off the main thread. Two
 * animators are built once and reused, and each one reads from a field the install type stored
 * just before it starts. Clicks on the window or on its cancel button first stop the ring
 * animation, then either close the window or start the install, and report events in both cases.
 */
package com.zaltatro.fanxing.shortvideo.download;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.helper.ShortVideoAnimatorHelper;
import com.zaltatro.fanxing.shortvideo.event.DkAppInstallSuccess;
import com.zaltatro.fanxing.ums.UmsAgent;

import de.greenrobot.event.EventBus;

public class DownloadFloatWindow implements View.OnClickListener {
    private PopupWindow popupWindow;
    private View rightPartLayout;
    private TextView progressText;
    private StrokeCircleProgressBar progressBar;
    private View contentView;
    private ValueAnimator widthAnimator;
    private ValueAnimator progressAnimator;
    /**
     * Set once in the constructor and passed to showAtLocation each time the window is shown.
     */
    private int gravity;
    private int offsetX = 0, offsetY = 0;
    private View anchorView;
    /**
     * Stays -1 until show runs; the install click and getUmsDownloadCode read the value from the
     * latest show call.
     */
    private int downloadType = -1;
    private String source;
    /**
     * The end listeners are attached only once, so they read these fields and not a captured
     * parameter; this keeps the first call's type from being reused on later runs.
     */
    private int widthInstallType = -1;
    private int progressInstallType = -1;
    /**
     * Set by cancelProgressAnimator and release before they cancel, and cleared just before each
     * progress run starts.
     */
    private boolean progressCancelled;

    /**
     * The type picks the corner and the offsets: 8 and 10 place the window bottom-right 160dp up,
     * 9 and 6 place it top-right 80dp down, and every other type places it bottom-right 80dp up,
     * always 10dp from the right edge.
     */
    public DownloadFloatWindow(int type, String source){
        this.source = source;
        if (type == 8) {
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
            offsetX = DisplayUtils.dip2px(KGCommonApplication.getContext(), 10.0f);
            offsetY = DisplayUtils.dip2px(KGCommonApplication.getContext(), 160.0f);
        } else if (type == 10) {
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
            offsetX = DisplayUtils.dip2px(KGCommonApplication.getContext(), 10.0f);
            offsetY = DisplayUtils.dip2px(KGCommonApplication.getContext(), 160.0f);
        } else if (type == 9) {
            gravity = Gravity.TOP | Gravity.RIGHT;
            offsetX = DisplayUtils.dip2px(KGCommonApplication.getContext(), 10.0f);
            offsetY = DisplayUtils.dip2px(KGCommonApplication.getContext(), 80.0f);
        } else if (type == 6) {
            gravity = Gravity.TOP | Gravity.RIGHT;
            offsetX = DisplayUtils.dip2px(KGCommonApplication.getContext(), 10.0f);
            offsetY = DisplayUtils.dip2px(KGCommonApplication.getContext(), 80.0f);
        } else if (type == 1 || type == 7) {
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
            offsetX = DisplayUtils.dip2px(KGCommonApplication.getContext(), 10.0f);
            offsetY = DisplayUtils.dip2px(KGCommonApplication.getContext(), 80.0f);
        } else {
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
            offsetX = DisplayUtils.dip2px(KGCommonApplication.getContext(), 10.0f);
            offsetY = DisplayUtils.dip2px(KGCommonApplication.getContext(), 80.0f);
        }
        // Runs in the constructor so popupWindow and contentView are non-null for show and for the
        // posting helpers.
        setupPopup();
    }

    private void setupPopup(){
        inflateView();
        popupWindow = new PopupWindow();
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(contentView);
        popupWindow.setTouchable(true);
        // Wrap-content sizing lets the window follow the width that the animations write into the
        // content view's layout params.
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void inflateView(){
        LayoutInflater inflater = LayoutInflater.from(KGCommonApplication.getContext());
        // Inflated without a parent; the width code later reads layout params only after
        // showAtLocation has attached the view.
        contentView = inflater.inflate(R.layout.fx_app_download_float_layout, null);
        progressBar = (StrokeCircleProgressBar)contentView.findViewById(R.id.fx_app_download_progress_view);
        progressText = (TextView)contentView.findViewById(R.id.fx_app_download_progress_tv);
        rightPartLayout = contentView.findViewById(R.id.fx_app_download_right_part_layout);
        // Hidden so the window starts compact; showProgressMode and the two animations make it
        // visible again.
        rightPartLayout.setVisibility(View.GONE);
        TextView cancelButton = (TextView)contentView.findViewById(R.id.fx_app_download_cancel_tv);
        // The whole window and the cancel button share one listener, and onButtonClick tells them
        // apart by view id.
        contentView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Requires a non-null anchor; the anchor and type are recorded even when the window is already
     * showing, but nothing else happens in that case.
     */
    public void show(final Activity activity, final View anchor, final boolean animation, final int type){
        if (anchor != null && popupWindow != null){
            anchorView = anchor;
            downloadType = type;
            if (!popupWindow.isShowing()) {
                // Posting waits until the anchor's queue runs, which gives showAtLocation an
                // attached window token, and the download state is read at that moment, not at
                // call time.
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        int status = DkDownloadManager.getInstance().getDownloadState();
                        // Return without showing when the state is -1 or 4.
                        if (status == -1 || status == 4) {
                            return;
                        }
                        // Skips showing the window on top of an activity that is finishing or
                        // absent.
                        if (isActivityGone(activity)){
                            return;
                        }
                        popupWindow.showAtLocation(anchor, gravity, offsetX, offsetY);
                        DkDownloadManager.getInstance().setPaused(false);
                        DkDownloadManager.getInstance().setAttachEnabled(true);
                        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx3_short_video_dk_download_pop_window_show", "", source, "");
                        // State 1 or 2 gives the compact 70dp window with the ring at 0 and the
                        // downloading label; otherwise the animation flag chooses between
                        // playProgressAnimation and the immediate expanded look.
                        if (status == 1 ||status == 2) {
                            ViewGroup.LayoutParams params = contentView.getLayoutParams();
                            params.width = DisplayUtils.dip2px(contentView.getContext(), 70.0f);
                            contentView.setLayoutParams(params);
                            applyProgress(0);
                        } else if(animation){
                            playProgressAnimation(type);
                        }else{
                            showProgressMode();
                        }
                    }
                });
            }
        }
    }

    private boolean isActivityGone(Activity activity){
        if(activity == null || activity.isFinishing()){
            return true;
        }
        return false;
    }

    /**
     * 在主线程中关闭弹窗
     */
    public void dismissSafely(){
        // When popupWindow or its content view is null, an off-main-thread call does nothing.
        if (isMainThread()) {
            dismiss();
        } else {
            if(popupWindow != null && popupWindow.getContentView() != null){
                popupWindow.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }
    }

    public void dismiss(){
        // Cancelling first sets the flag, so the progress end listener cannot launch the installer
        // while the window closes.
        cancelProgressAnimator();
        if(popupWindow != null && popupWindow.isShowing()) {
            // Any exception from dismiss is swallowed, so callers never see it.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * cancel() on a started animator still delivers onAnimationEnd, so the flag set here keeps the
     * listener from launching the installer.
     */
    private void cancelProgressAnimator(){
        if(progressAnimator != null){
            progressCancelled = true;
            progressAnimator.cancel();
            // A run cut off midway leaves the ring drawn full instead of partly filled.
            if (progressBar != null && progressBar.getProgress()!= 100) {
                progressBar.setProgress(100);
            }
        }
    }

    public boolean isShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }

    private boolean isMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Same posting pattern as dismissSafely; when the window is gone the update is dropped inside
     * applyProgress.
     */
    public void updateProgress(final int progress){
        if (isMainThread()) {
            applyProgress(progress);
        } else {
            if(popupWindow != null && popupWindow.getContentView() != null){
                popupWindow.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        applyProgress(progress);
                    }
                });
            }
        }
    }

    /**
     * Ignored unless the window is showing; values are clamped first, so 130 becomes 100 and -5
     * becomes 0.
     */
    public void applyProgress(int progress) {
        if (!isShowing()) {
            return;
        }

        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        progressBar.setProgress(progress);

        // At 100 the finished label is set and the method returns before it touches the right
        // part, so callers that reveal it afterwards keep it visible.
        if (progress == 100) {
            progressText.setText("短酷");
            return;
        }
        // The downloading label is set at 0 or when the text is empty, so intermediate updates do
        // not rewrite it.
        if(progress == 0 || TextUtils.isEmpty(progressText.getText())){
            progressText.setText("下载中");
        }
        // Any value below 100 hides the install and cancel part again.
        if(rightPartLayout != null && rightPartLayout.getVisibility() == View.VISIBLE){
            rightPartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expanded look without animation: a full ring, the right part visible and a width of 210dp in
     * one step.
     */
    private void showProgressMode(){
        if(!isShowing()){
            return;
        }
        applyProgress(100);
        rightPartLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = DisplayUtils.dip2px(contentView.getContext(), 210.0f);
        contentView.setLayoutParams(params);
    }

    public void showWidthAnimation(final int type){
        if (isMainThread()) {
            playWidthAnimation(type);
        } else {
            if(popupWindow != null && popupWindow.getContentView() != null){
                popupWindow.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        playWidthAnimation(type);
                    }
                });
            }
        }
    }

    /**
     * Ignored while hidden or while a previous width run is in progress; it starts from 70dp and
     * grows to 210dp over 300ms.
     */
    public void playWidthAnimation(final int type){
        if(!isShowing()){
            return;
        }
        if(widthAnimator != null && widthAnimator.isRunning()){
            return ;
        }
        applyProgress(100);
        rightPartLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = DisplayUtils.dip2px(contentView.getContext(), 70.0f);
        contentView.setLayoutParams(params);

        // Listeners are attached once; each run installs with the type stored before it starts.
        if(widthAnimator == null){
            widthAnimator = ValueAnimator.ofFloat(DisplayUtils.dip2px(contentView.getContext(), 70.0f), DisplayUtils.dip2px(contentView.getContext(), 210.0f));
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = contentView.getLayoutParams();
                    params.width = (int) value;
                    contentView.setLayoutParams(params);
                }
            });
            widthAnimator.addListener(new ShortVideoAnimatorHelper.AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // This listener has no cancel check, so it launches the install each time the
                    // width animator ends.
                    DkDownloadManager.getInstance().launchSystemInstall(widthInstallType);
                }
            });
            widthAnimator.setDuration(300);
        }
        // Stored before start so the end listener installs with this run's type.
        widthInstallType = type;
        widthAnimator.start();
    }

    /**
     * Unlike playWidthAnimation, the width jumps to 210dp right away and only the ring moves, from
     * 0 to 100 over 1000ms.
     */
    private void playProgressAnimation(final int type){
        if(!isShowing()){
            return;
        }
        if(progressAnimator !=null && progressAnimator.isRunning()){
            return ;
        }
        // This sets the finished label and a full ring; the first animation frame then resets the
        // ring to 0 and fills it again.
        applyProgress(100);
        rightPartLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = DisplayUtils.dip2px(contentView.getContext(), 210.0f);
        contentView.setLayoutParams(params);

        // Built once; each run installs with the type stored before it starts.
        if(progressAnimator == null){
            progressAnimator = ValueAnimator.ofInt(0, 100);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    progressBar.setProgress(value);
                }
            });
            progressAnimator.addListener(new ShortVideoAnimatorHelper.AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // A cancel from cancelProgressAnimator or release still reaches
                    // onAnimationEnd, and this check skips the install in that case.
                    if (!progressCancelled) {
                        DkDownloadManager.getInstance().launchSystemInstall(progressInstallType);
                    }
                }
            });
            progressAnimator.setDuration(1000);
        }
        progressInstallType = type;
        // Cleared before start so that a cancel from an earlier run does not block this run's
        // install.
        progressCancelled = false;
        progressAnimator.start();
    }

    /**
     * Both animators are cancelled directly here, because when dismissSafely is called off the
     * main thread it only posts the dismiss for later.
     */
    public void release(){
        dismissSafely();
        anchorView = null;
        if(widthAnimator != null) {
            widthAnimator.cancel();
        }
        if(progressAnimator != null) {
            progressCancelled = true;
            progressAnimator.cancel();
        }
    }

    /**
     * Same posting pattern; when the window has no content view the toast is not shown off the
     * main thread.
     */
    public void showFailToast(){
        if(isMainThread()) {
            ToastUtils.showToast(KGCommonApplication.getContext(), R.string.fx_sv_dk_app_download_fail);
        } else{
            if(popupWindow != null && popupWindow.getContentView() != null){
                popupWindow.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(KGCommonApplication.getContext(), R.string.fx_sv_dk_app_download_fail);
                    }
                });
            }
        }
    }

    /**
     * Maps the stored type to the code string used in reports, for example 13 gives "3" and 16
     * gives "6"; unmatched types, including -1 before any show, give "-1".
     */
    private String getUmsDownloadCode() {
        String source = "-1";
        if (downloadType == 3 || downloadType == 13) {
            source = "3";
        } else if (downloadType == 4 || downloadType == 17) {
            source = "5";
        } else if (downloadType == 8 || downloadType == 16) {
            source = "6";
        } else if (downloadType == 10 || downloadType == 15) {
            source = "7";
        } else if (downloadType == 5) {
            source = "8";
        } else if (downloadType == 12) {
            source = "9";
        } else if (downloadType == 14) {
            source = "10";
        } else if (downloadType == 18) {
            source = "11";
        } else if (downloadType == 19) {
            source = "12";
        } else if (downloadType == 20) {
            source = "13";
        } else if (downloadType == 21) {
            source = "14";
        } else if (downloadType == 22) {
            source = "15";
        } else if (downloadType == 23) {
            source = "16";
        } else if (downloadType == 24) {
            source = "17";
        } else if (downloadType == 25) {
            source = "18";
        } else if (downloadType == 26) {
            source = "19";
        } else if (downloadType == 22) {
            source = "22";
        } else if (downloadType == 23) {
            source = "23";
        } else if (downloadType == 24) {
            source = "24";
        } else if (downloadType == 25) {
            source = "25";
        } else if (downloadType == 26) {
            source = "26";
        } else if (downloadType == 27) {
            source = "27";
        } else if (downloadType == 28) {
            source = "28";
        } else if (downloadType == 29) {
            source = "29";
        }
        return source;
    }

    @Override
    public void onClick(View v){
        // Catching Throwable means a failing click collector can never stop onButtonClick from
        // running.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable t) {}
        onButtonClick(v);
    }

    public void onButtonClick(View v){
        int id = v.getId();
        cancelProgressAnimator();   //弹窗里点击任意按钮，都取消进度条动画
        if (id == R.id.fx_app_download_cancel_tv){
            // Cancel path: close the window, disable attach, post DkAppInstallSuccess on the
            // default EventBus and send both close events.
            dismiss();
            DkDownloadManager.getInstance().setAttachEnabled(false);
            EventBus.getDefault().post(new DkAppInstallSuccess());
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx3_short_video_dk_download_pop_window_hide_click", "", source, "");
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_install_after", "", getUmsDownloadCode(), "" + DkDownloadManager.getInstance().getSavedSource());
        } else{
            // Any other click starts the install with the type from the latest show call.
            DkDownloadManager.getInstance().launchSystemInstall(downloadType);
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx3_short_video_dk_download_pop_window_install_click", "", source, "");
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_install_now_click", "", getUmsDownloadCode(), "" + DkDownloadManager.getInstance().getSavedSource());
        }
    }
}
