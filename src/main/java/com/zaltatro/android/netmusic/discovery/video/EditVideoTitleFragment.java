/*
 * Lets the user title a freshly made video and publish it, queuing the upload as soon as the page
 * opens rather than waiting for the title. On view creation the fragment registers on the
 * EventBus, binds its views, reads the video and duration from its arguments, sizes the cover
 * preview and adds a VideoUploadTask to ZoneTaskManager. Publishing fills in the same
 * VideoPostInfo with title, cover and flags, saves it as JSON on a background thread and opens the
 * completion fragment. Backing out removes the queued task and posts a CloseEvent. The static
 * CoverBitmapHolder bitmap is shown here, written to a file when no cover path exists, and
 * recycled in onDestroy.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.android.app.navigation.minetab.TabIndicatorState;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.config.ZoneConfig;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.video.upload.CloseEvent;
import com.zaltatro.android.netmusic.discovery.video.upload.CoverBitmapHolder;
import com.zaltatro.android.netmusic.discovery.video.upload.VideoPostInfo;
import com.zaltatro.android.netmusic.discovery.video.upload.VideoUploadTask;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

@FragmentId(value = 785441616)
public class EditVideoTitleFragment extends DelegateFragment {
    private View headerView;
    private TextView titleText;
    private TextView publishText;
    private ImageButton backButton;
    EmoticonsEditText titleEdit;
    private ImageView coverImage;
    VideoInfo2 videoInfo;
    /**
     * Created in submitUploadTask and handed to the queued VideoUploadTask; the publish handler
     * later sets title, cover and flags on this same reference.
     */
    VideoPostInfo uploadTask;
    /**
     * Stored as received from the arguments and divided by 1000 for the task, so 15300 becomes 15
     * through integer division.
     */
    private int duration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.ag9, container, false);
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.setFixInputManagerLeakEnable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, onEventMainThread receives
        // every posted CloseEvent, including the one this fragment posts itself.
        EventBus.getDefault().register(this);
        initViews(view);
        initData(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        headerView = view.findViewById(R.id.yz);
        titleText = (TextView) view.findViewById(R.id.zo);
        publishText = (TextView) view.findViewById(R.id.hb_);
        backButton = (ImageButton) view.findViewById(R.id.z3);
        titleText.setText("编辑视频");
        DisplayUtils.setStatusBarPadding(headerView, getActivity());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tracking failures are swallowed so they can never stop the click from being
                    // handled.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                showExitDialog();
            }
        });
        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                hideSoftInput();
                if (MusicFeeUtils.isClickBlocked()) {
                    return;
                }
                // A title of only spaces is rejected here, but the untrimmed text is what gets
                // stored below.
                if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                    showToast("请输入视频标题");
                    return;
                }
                // With no cover path on the video, the in-memory bitmap is written out next to the
                // video path and that result becomes the cover; a null or recycled bitmap stops
                // the publish.
                if (TextUtils.isEmpty(videoInfo.getCover())) {
                    if (CoverBitmapHolder.coverBitmap == null ||
                            CoverBitmapHolder.coverBitmap.isRecycled()) {
                        showToast("封面图片失效，请重新选择");
                        return;
                    }
                    videoInfo.setCover(CoverBitmapHolder.saveCoverBitmap(CoverBitmapHolder.coverBitmap, videoInfo.getPath()));
                }
                uploadTask.setTitle(titleEdit.getText().toString());
                uploadTask.setContent(titleEdit.getText().toString());
                uploadTask.setCoverUrl(videoInfo.getCover());
                uploadTask.setUploadFailed(false);
                uploadTask.setSourceId(String.valueOf(41652));
                uploadTask.setPublished(true);

                // Persisted under the "video_" prefix and the task key off the main thread, so the
                // fragment switch below does not wait for the write.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ZoneConfig.save("video_",
                                uploadTask.getTaskKey(), VideoPostInfo.toJson(uploadTask));
                    }
                });

                StatisticsReporter.report(EasyTraceKeys.VIDEO_EDIT_PUBLISH_CLICK);
                startFragment(VideoSoundEffectsCompleteFragment.class, null);
                EventBus.getDefault().post(new TabIndicatorState(0));
            }
        });
    }

    private void initData(View view) {
        // The arguments must carry a VideoInfo2 under "video"; its width and height drive
        // adjustCoverSize right away.
        videoInfo = (VideoInfo2) getArguments().getSerializable("video");
        duration = getArguments().getInt("duration");
        coverImage = (ImageView) view.findViewById(R.id.haz);
        adjustCoverSize(videoInfo.getWidth(), videoInfo.getHeight());
        coverImage.setImageBitmap(CoverBitmapHolder.coverBitmap);

        titleEdit = (EmoticonsEditText) $(R.id.hbs);
        titleEdit.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns once the text reaches 40 characters; nothing here truncates the
                // input.
                if (s.length() >= 40) {
                    showToast("最多可输入40个字");
                }
            }

        });

        // Runs when the page opens, so the cover URL set in submitUploadTask may still be empty;
        // the publish handler overwrites it.
        submitUploadTask();
    }

    private void submitUploadTask() {
        uploadTask = new VideoPostInfo();
        uploadTask.setUserId(UserPrefs.getValidUserId());
        // Falls back to the saved nickname when the user prefs hold an empty one.
        uploadTask.setRemark(TextUtils.isEmpty(UserPrefs.getNickname()) ?
                PreferenceManager2.getInstance().getSavedNickname() : UserPrefs.getNickname());
        uploadTask.setCoverUrl(videoInfo.getCover());
        uploadTask.setFromUgcMv(true);
        uploadTask.setVideoWidth(videoInfo.getWidth());
        uploadTask.setVideoHeight(videoInfo.getHeight());
        uploadTask.setVideoDuration(duration / 1000);
        uploadTask.setVideoInfo(videoInfo);
        // A missing type argument gives 0.
        uploadTask.setDynamicType(getArguments().getInt("dynamic_entry_dynamic_type", 0));
        ZoneTaskManager.getInstance().addTask(new VideoUploadTask(uploadTask));
    }

    private void showExitDialog() {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitleVisible(false);
        dialog.setMessage("确定退出视频编辑吗？");
        dialog.setNegativeHint("退出");
        // The negative button carries the exit action, and the positive button only dismisses.
        dialog.setPositiveHint("取消");
        dialog.setButtonMode(2);
        dialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }

            @Override
            public void onNegativeClick() {
                // Drops the queued upload, then broadcasts a finishing CloseEvent that this
                // fragment's own handler also receives; the extra finish runs 50 ms later on a
                // Handler tied to the calling thread's looper.
                DebugLog.log("wateForUpload", "delete task key  = " + uploadTask.getTaskKey());
                ZoneTaskManager.getInstance().removeTask(uploadTask.getTaskKey());
                EventBus.getDefault().post(new CloseEvent(true));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 50L);
            }
        });
        dialog.show();
    }

    /**
     * Called by EventBus on the main thread. It hides the cover, then either finishes the page or,
     * when finishPage is false, only makes the root view transparent while keeping the page alive.
     */
    public void onEventMainThread(CloseEvent event) {
        if (coverImage != null)
            coverImage.setVisibility(View.GONE);
        if (event.finishPage) {
            finish();
        } else {
            if (getView() != null)
                getView().setAlpha(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field after recycling lets later readers see null instead of a dead
        // bitmap, which the publish check also rejects.
        recycleCoverImage();
        EventBus.getDefault().unregister(this);
    }

    private void recycleCoverImage() {
        if (CoverBitmapHolder.coverBitmap != null && !CoverBitmapHolder.coverBitmap.isRecycled()) {
            CoverBitmapHolder.coverBitmap.recycle();
            CoverBitmapHolder.coverBitmap = null;
        }
    }

    // Landscape and square covers fill the screen width; portrait covers fill the free height at 9:16.
    private void adjustCoverSize(int coverWidth, int coverHeight) {
        int w;
        int h;
        if (coverWidth > coverHeight) {
            w = DisplayUtils.getScreenWidth(getContext());
            // Multiplying before dividing keeps precision: a 1920x1080 cover on a 1080-wide screen
            // gives h = 1080 * 1080 / 1920 = 607.
            h = w * coverHeight / coverWidth;
        } else if (coverWidth == coverHeight) {
            w = h = DisplayUtils.getScreenWidth(getContext());
        } else {
            // The free height is the screen height minus 200 dp and the status bar; the width then
            // follows 9:16 whatever the real aspect, so h = 1600 gives w = 900.
            h = DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.dipToPx(getContext(), 200f) - DisplayUtils.getStatusBarHeight(getActivity());
            w = h * 9 / 16;
        }
        // The cast requires the cover's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        coverImage.setLayoutParams(layoutParams);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so leaving always goes through the same
            // confirm dialog as the header button.
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * These three overrides all report false to the DelegateFragment host.
     */
    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
