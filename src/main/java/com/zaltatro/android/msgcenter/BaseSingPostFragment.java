/*
 * Takes a recorded song, splits it through AudioMixer into an accompaniment file and a voice file,
 * uploads them, then reports success to a subclass. A tap on the submit button runs startConvert,
 * whose mixer listener calls uploadFiles when conversion completes. Each UploadTask reports back
 * through the UploadTask.Callback methods, and once uploadedEntities holds two entries the
 * subclass's onSentToFriend or onPublished runs on the UI thread. Alongside this, a timed progress
 * readout counts from 0 to 100% over two seconds on uiHandler, and success is shown only when that
 * count has reached 100 and state is STATE_FINISHED. A failure at any step goes through
 * onConvertFailed, which hides the progress and re-enables the button.
 */
package com.zaltatro.android.msgcenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.SingRecordPaths;
import com.zaltatro.android.app.lyrics_video.upload.UploadEntity;
import com.zaltatro.android.app.lyrics_video.upload.UploadTask;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.mixer.AudioMixer;
import com.zaltatro.common.player.mixer.IMixerListener;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.event.KtvEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 发送/发布作品类的基类
 */
public abstract class BaseSingPostFragment extends DelegateFragment implements View.OnClickListener, UploadTask.Callback {

    /**
     * One per instance. Clearing it with null drops only this instance's pending runnables.
     */
    private Handler uiHandler = new SafeHandler(Looper.getMainLooper());

    // 进度条时长
    private static long PROGRESS_DURATION = 2000;
    // 进度条更新间隔
    private static long PROGRESS_INTERVAL = 80;

    /**
     * Read from the "page_source" argument, default 0. A value of 0 routes completion to
     * onSentToFriend and picks the private-message texts, 1 routes it to onPublished, and any
     * other value triggers neither callback.
     */
    protected int pageSource;

    /**
     * Taken from the arguments with a default of 0; this class only stores it for subclasses.
     */
    protected long fromUserId;

    /**
     * 标题栏
     */
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageButton backButton;


    /**
     * Read from the "adjust" argument, default 0, and stored for subclasses.
     */
    protected int adjustValue;

    // 是否连带伴奏一起上传
    protected boolean withAcc = true;

    protected ImageView headerImage;
    protected TextView tipView;
    protected ImageView hintImage;
    protected KGTransButton submitButton;

    private RelativeLayout progressLayout;
    private TextView progressText;

    /**
     * Values of state: IDLE before any submit, CONVERTING once startConvert begins, FINISHED from
     * onSubmitReady, FAILED from onConvertFailed.
     */
    public int STATE_IDLE = 0;
    public int STATE_CONVERTING = 1;
    public int STATE_FINISHED = 2;
    public int STATE_FAILED = 3;

    /**
     * Read by progressRunnable when the count reaches 100; only STATE_FINISHED leads to the
     * success toast and finish.
     */
    protected int state = STATE_IDLE;

    /**
     * Keyed by output path and created lazily on the first successful upload. It is cleared before
     * each upload round and on failure, so its size tells how many of the two files are done.
     */
    protected HashMap<String, UploadEntity> uploadedEntities;

    /**
     * Set from the "recordFile" argument on each submit, not when the view is created.
     */
    private String recordPath;

    // 进度条动画开始时间
    private long progressStartTime = 0;
    // 进度
    private long progressPercent = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guarded because the delegate may be absent; when present, swipe-back is switched off for
        // this screen.
        if (getDelegate() != null) {
            getDelegate().setSwipeBackEnabled(false);
        }
        // Arguments are read before the views are set up; getArguments() must be non-null, or each
        // get call in readArguments throws.
        readArguments();
        initTitleBar(view);
        initBottomViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending progress tick or delayed finish, so none of them runs against a
        // destroyed view.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void readArguments() {
        withAcc = getArguments().getBoolean("with_acc", true);
        adjustValue = getArguments().getInt("adjust", 0);
        pageSource = getArguments().getInt("page_source", 0);
        fromUserId = getArguments().getLong("FLAG_SEGUE_FROM_MESSAGE_USERID", 0);
        if (LogUtil.isDebug) {
            LogUtil.info("BaseSingPostFragment", "initBaseArgument mWithAcc:" + withAcc);
        }
    }

    private void initTitleBar(View view) {
        applyStatusBarPadding();
        titleView = view.findViewById(R.id.zo);
        backButton = view.findViewById(R.id.z3);
        backButton.setOnClickListener(this);
        titleView.setVisibility(View.VISIBLE);
        // Title text and back icon are both forced to opaque black, regardless of the skin.
        titleView.setTextColor(0xff000000);
        Drawable drawable = backButton.getDrawable();
        SkinManager2.getInstance();
        drawable.setColorFilter(SkinManager2.getColorFilter(0xff000000));
    }

    public void applyStatusBarPadding() {
        // The spacer is optional: when the layout has no such view, the padding step is skipped.
        View v = findViewById(R.id.yz);
        if (v != null) {
            com.zaltatro.common.utils.DisplayUtils.setStatusBarPadding(v, getContext());
        }
    }

    private void initBottomViews(View view) {
        headerImage = view.findViewById(R.id.hy8);
        tipView = view.findViewById(R.id.hy_);
        subtitleView = view.findViewById(R.id.hy9);
        hintImage = view.findViewById(R.id.hya);
        // The hint image starts hidden, and its case in handleClick does nothing.
        hintImage.setVisibility(View.GONE);

        submitButton = view.findViewById(R.id.hyh);
        submitButton.setOnClickListener(this);

        progressLayout = view.findViewById(R.id.hyb);
        progressText = view.findViewById(R.id.hyd);
    }

    @Override
    public void onClick(View view) {
        // The analytics call is isolated so that any exception from it cannot stop handleClick
        // from running.
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable th) {
        }
        handleClick(view);
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.hya:
                break;
            case R.id.hyh:
                EasyTraceTask svarTask = new EasyTraceTask(TraceEvents.SING_POST_SUBMIT);
                // The trace's second variable labels the entry point: "私聊" when pageSource is 0,
                // "h5" for every other value.
                svarTask.setSvar2(pageSource == 0 ? "私聊" : "h5");
                StatisticsReporter.submit(svarTask);

                startConvert();
                break;
            case R.id.z3:
                finish();
                break;
            default:
                break;
        }
    }

    protected void startConvert() {
        recordPath = getArguments().getString("recordFile");
        if (LogUtil.isDebug) {
            LogUtil.debug("BaseSingPostFragment", "startConvert path=" + recordPath);
        }
        // An empty or missing path only shows the upload-failed toast and leaves state and the
        // progress view untouched.
        if (!TextUtils.isEmpty(recordPath)) {
            state = STATE_CONVERTING;
            // The progress animation starts before conversion, so its count runs on its own clock
            // regardless of how long the mixer and uploads take.
            showProgress();
            final AudioMixer player = AudioMixer.getInstance();
            // The listener is a binder stub, so its callbacks may arrive off the main thread. Only
            // the error path hops to the UI thread here; the completion path goes on to the
            // uploads.
            player.addListener(new IMixerListener.Stub() {
                @Override
                public void onPrepared() throws RemoteException {
                    if (LogUtil.isDebug) {
                        LogUtil.debug("BaseSingPostFragment", "onPrepared() called");
                    }
                    // Playback of the conversion is started only once the mixer signals it is
                    // prepared.
                    player.start();
                }

                @Override
                public void onComplection() throws RemoteException {
                    if (LogUtil.isDebug) {
                        LogUtil.debug("BaseSingPostFragment", "onComplection() called");
                    }
                    // Every exit path removes the listener first, so a later submit registers a
                    // fresh listener without the old one also firing.
                    player.removeListener(this);
                    uploadFiles();
                }

                @Override
                public void onError(int what, int extra) throws RemoteException {
                    if (LogUtil.isDebug) {
                        LogUtil.debug("BaseSingPostFragment", "onError() called with: what = [" + what + "], extra = [" + extra + "]");
                    }
                    player.removeListener(this);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onConvertFailed();
                            ToastUtils.show(getContext(), "音频合成失败，请重试");
                        }
                    });
                }
            });
            // Writes the accompaniment and voice to the fixed paths in SingRecordPaths.
            // uploadFiles then reads those files, and the same paths serve as keys in
            // uploadedEntities.
            player.convert(recordPath, SingRecordPaths.ACC_OUTPUT_PATH, SingRecordPaths.VOICE_OUTPUT_PATH, false, null);
        } else {
            ToastUtils.show(getContext(), "作品上传失败，请重试");
        }
    }

    private void uploadFiles() {
        if (uploadedEntities != null) {
            // Clearing first means a retry after a partial success cannot reach size 2 from stale
            // entries.
            uploadedEntities.clear();
        }
        // Without accompaniment only the voice file is uploaded; onUploadSuccess compensates by
        // filing that single result under both keys.
        if (withAcc) {
            UploadEntity entity = new UploadEntity();
            entity.path = SingRecordPaths.ACC_OUTPUT_PATH;
            new UploadTask("sound", ".m4a", entity, this).run();
        }
        UploadEntity entity = new UploadEntity();
        entity.path = SingRecordPaths.VOICE_OUTPUT_PATH;
        new UploadTask("sound", ".m4a", entity, this).run();
    }

    @Override
    public void onUploadSuccess(UploadEntity entity) {
        if (LogUtil.isDebug) {
            LogUtil.debug("BaseSingPostFragment", "onUploadSuccess entity=" + entity);
        }
        if (uploadedEntities == null) {
            uploadedEntities = new HashMap<>();
        }
        // Worked case: with withAcc false, one voice upload succeeds and is stored under both
        // VOICE_OUTPUT_PATH and ACC_OUTPUT_PATH. The size becomes 2, so completion fires after a
        // single upload. With withAcc true, each file lands under its own path, and the size
        // reaches 2 only after both succeed.
        if (!withAcc) {
            uploadedEntities.put(SingRecordPaths.VOICE_OUTPUT_PATH, entity);
            uploadedEntities.put(SingRecordPaths.ACC_OUTPUT_PATH, entity);
        } else {
            uploadedEntities.put(entity.path, entity);
        }
        if (uploadedEntities.size() == 2) {
            if (LogUtil.isDebug) {
                LogUtil.debug("BaseSingPostFragment", "onUploadSuccess finish");
            }
            // The subclass callback goes through ThreadUtils.runOnUiThread, so it can touch views
            // whichever thread reported the upload.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pageSource == 0) {
                        onSentToFriend();
                    } else if (pageSource == 1) {
                        onPublished();
                    }
                }
            });
        }
    }

    @Override
    public void onUploadFail(UploadEntity entity) {
        if (LogUtil.isDebug) {
            LogUtil.debug("BaseSingPostFragment", "onUploadFail entity=" + entity);
        }
        // Clearing here makes the next submit count from zero even if one file had already
        // uploaded.
        if (uploadedEntities != null) {
            uploadedEntities.clear();
        }
        onConvertFailed();
        ToastUtils.show(getContext(), "作品上传失败，请重试");
    }

    /**
     * Upload progress is ignored; the on-screen percentage comes only from the timed animation.
     */
    @Override
    public void onUploadProgress(int progress, long uploadPos, UploadEntity entity) {

    }

    // 合成或上传失败
    protected void onConvertFailed() {
        // Shared by mixer errors and upload failures. Hiding is posted to uiHandler so it runs on
        // the main thread, and hideProgress also cancels the running progress tick.
        state = STATE_FAILED;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    // 标记提交完成，进度走完后提示成功
    protected void onSubmitReady() {
        state = STATE_FINISHED;
        // Covers the case where the two-second count has already hit 100 before the work finished;
        // otherwise progressRunnable shows success when the count reaches 100.
        if (progressPercent == 100) {
            showSuccessAndFinish();
        }
    }

    // 上传完成（发布）
    protected abstract void onPublished();

    // 上传完成（私聊发送）
    protected abstract void onSentToFriend();

    private void showProgress() {
        // The button is disabled while progress shows, which keeps a second tap from starting
        // another conversion.
        submitButton.setClickable(false);
        submitButton.setDisableMode(true);
        progressLayout.setVisibility(View.VISIBLE);
        startProgressAnimation();
    }

    private void hideProgress() {
        // Cancels everything queued on uiHandler, including the progress tick and any pending
        // finish.
        uiHandler.removeCallbacksAndMessages(null);
        progressStartTime = 0;
        progressLayout.setVisibility(View.GONE);
        progressText.setText("0%");
        submitButton.setClickable(true);
        submitButton.setDisableMode(false);
    }

    private void startProgressAnimation() {
        progressStartTime = System.currentTimeMillis();
        // Any earlier tick is removed, so only one progressRunnable chain runs at a time.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
    }

    private void showSuccessAndFinish() {
        progressText.setText("100%");
        ToastUtils.show(getContext(), pageSource == 0 ? "你的领唱作品已发送给对方" : "领唱作品已发布");
        // Finishing waits one second so the 100% text and the toast stay visible. The runnable
        // sits on uiHandler and is dropped if the view is destroyed first.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // A KtvEvent is posted on the default EventBus before the screen closes.
                EventBus.getDefault().post(new KtvEvent(2, null));
                finish();
            }
        }, 1000);
    }

    /**
     * Subclasses must inflate a layout containing every id looked up in initTitleBar and
     * initBottomViews, since those lookups are used without null checks.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long pass = System.currentTimeMillis() - progressStartTime;
            // Worked example: 1000 ms after the start, 1000*100/2000 = 50%. Ticks every 80 ms give
            // steps of about 4%, and from 2000 ms on the value is clamped to 100.
            progressPercent = pass * 100 / PROGRESS_DURATION;
            if (progressPercent > 100) {
                progressPercent = 100;
            }
            if (progressPercent < 100) {
                progressText.setText(String.format("%d%%", progressPercent));
                // Rescheduling stops at 100, so the chain ends there whether or not the work has
                // finished.
                uiHandler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
            } else {
                // If state is not yet FINISHED, the text keeps its last value below 100, and a
                // later onSubmitReady shows success.
                if (state == STATE_FINISHED) {
                    showSuccessAndFinish();
                }
            }
        }
    };
}
