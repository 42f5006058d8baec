/*
 * Binds a list of download tasks to recycler rows, one row per task, showing each task's name,
 * progress, speed, size and a status message chosen from its state, fail reason and error code.
 * The adapter keeps its own copies of the task list and of a file-id-to-KGFile map; refreshData
 * replaces both and asks the list to rebind. TaskViewHolder.refresh passes each task to
 * bindTaskView, which finds the task's file, keeps progress from moving backwards for the task it
 * is tracking, and sets text, colors, icons and click listeners. Shared state is progressState,
 * progressColor and the static flowTipEnabled, which every constructor reloads from config. The
 * click listeners are attached while binding, so setItemClickListener must be called before rows
 * are bound, or the list refreshed afterwards.
 */
package com.zaltatro.android.download.downloading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.event.DownloadCountEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinCanConfigCommonIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 下载列表的自定义adapter
 */
public class DownloadingAdapter2 extends BaseRecyclerAdapter {
    /**
     * Attached to moreInfoView and downloadInfoView on every bind, so a row bound while this is
     * still null keeps no listener until it is bound again.
     */
    private View.OnClickListener itemClickListener; // item listener
    private Context context; // 上下文环境
    private DelegateFragment mFragment;
    /**
     * Copy keyed by file id; bindTaskView looks up task.getFileId() here, and a task with no entry
     * leaves its row views unchanged.
     */
    private Map<Long, KGFile> fileMap = new HashMap();
    private LayoutInflater inflater;
    /**
     * Private copy of the caller's list; an adapter position is an index into it.
     */
    protected List<DownloadTask> taskList = new ArrayList(); // item列表

    /**
     * Static, so it is shared by every instance and overwritten by each constructor; it is true
     * whenever the config value is nonzero.
     */
    private static boolean flowTipEnabled = true;

    /**
     * A single hash and byte count shared by all rows, so only one task's progress is guarded at a
     * time.
     */
    private ProgressState progressState = new ProgressState();

    /**
     * -1 means unset and leaves the VIP text and icon colors alone. Because Color.WHITE is also
     * -1, passing white has the same effect as not setting a color.
     */
    private int progressColor = -1;

    @Override
    public Object getItem(int i) {
        return getTask(i);
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback animationCallback) {
    }

    @Override
    public int[] getSelectedIds() {
        // Always empty: this adapter reports no selection.
        return new int[0];
    }

    public DownloadingAdapter2(Context context, DelegateFragment fragment,
                               Map<Long, KGFile> fileMap, List<DownloadTask> taskList) {
        this.context = context;
        mFragment = fragment;
        this.inflater = LayoutInflater.from(context);
        // Read once per construction and stored in the static field, so the newest adapter's
        // config value applies to all instances.
        flowTipEnabled = ConfigManager.getInstance().getInt(
                ConfigKeys.DOWNLOAD_FLOW_TIP_ENABLE) != 0;

        // Built before updateData runs, so the listener exists before any row can be bound and
        // attach it to chargeInfo.
        flowClickListener = new View.OnClickListener() {
            // Opens the business flow only when BusinessUtil reports it is available; the view
            // argument is not read.
            public void showFlowTip(final View paramView) {
                if (BusinessUtil.isAvailable()) {
                    BusinessUtil.open();
                }
            }

            @Override
            public void onClick(View v) {
                // Any Throwable from click collection is swallowed, so a failure there can't stop
                // showFlowTip from running.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {

                }

                showFlowTip(v);
            }
        };
        // Runs last, so the copies are filled and a count event is posted while the adapter is
        // being constructed.
        updateData(taskList, fileMap);
    }

    /**
     * Clears both copies first, so a null list or null map leaves that collection empty instead of
     * keeping old data. Later changes to the caller's list are not seen until refreshData copies
     * it again.
     */
    private void updateData(List<DownloadTask> taskList, Map<Long, KGFile> fileMap) {
        this.taskList.clear();
        this.fileMap.clear();

        if (taskList != null) {
            this.taskList.addAll(taskList);

            // Posted only for a non-null list, with the copied size as the second argument; a null
            // list posts nothing.
            EventBus.getDefault().post(new DownloadCountEvent(0, this.taskList.size()));
        }

        if (fileMap != null) {
            this.fileMap.putAll(fileMap);
        }
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Assigned in the constructor and given to each row's chargeInfo while binding.
     */
    private View.OnClickListener flowClickListener; //flow

    /**
     * 获取item的id
     */
    @Override
    public long getItemId(int position) {
        // Uses the task's file id when the position is in range. Outside the list it falls back to
        // the position itself, e.g. position 5 in a three-item list returns 5.
        final DownloadTask item = getTask(position);
        return item != null ? item.getFileId() : position;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the layout's root params are dropped; TaskViewHolder sets
        // width and height itself.
        return new TaskViewHolder(inflater.inflate(R.layout.afh, null));
    }

    public class TaskViewHolder extends KGRecyclerView.ViewHolder {
        TextView titleView;
        View contentView;
        View dividerView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            // Needed because the view was inflated without a parent: match the list's width and
            // wrap the content's height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = (TextView) itemView.findViewById(R.id.a7k);
            contentView = itemView.findViewById(R.id.a6r);
            dividerView = itemView.findViewById(com.zaltatro.common.R.id.horizontal_divider);
        }

        @Override
        public void refresh(Object o, int index) {
            if (o != null && o instanceof DownloadTask) {

                DownloadTask task = (DownloadTask) o;

                if (DebugLog.isDebug) {
                    DebugLog.debug("zhpu_download", "download task ： " + task.getDownloadSize() + "  " + task.getFileSize());
                }

                if (task.getSongId() != -1L) {
                    titleView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    bindTaskView(index, contentView);
                    dividerView.setVisibility(View.GONE);
                }
            }

            // Runs in every case, including a null or non-task item, so the content area is always
            // visible after a refresh.
            contentView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {

        // getTask can return null for an out-of-range position, and refresh handles null by only
        // making the content visible.
        if (holder != null) {
            holder.refresh(getTask(position), position);
        }
    }

    /**
     * item的总数
     *
     * @return item总数
     */
    @Override
    public int getCount() {
        // Reports the size of the copied list and falls back to 0 when the list is null.
        if (taskList != null) {
            return taskList.size();
        } else {
            return 0;
        }
    }

    /**
     * 获取下载的task
     *
     * @param position 当前position
     */
    public DownloadTask getTask(int position) {
        // Bounds-checked, so a negative or past-the-end position yields null and callers must
        // handle it.
        if (position >= 0 && position < taskList.size()) {
            return taskList.get(position);
        }

        return null;
    }

    public void refreshData(List<DownloadTask> taskList, Map<Long, KGFile> fileMap) {
        // Copies the new data, which also posts a fresh count event, then makes every visible row
        // bind again.
        updateData(taskList, fileMap);
        notifyDataSetChanged();
    }

    public void setProgressColor(int progressColor) {
        // Takes effect only on rows bound after this call.
        this.progressColor = progressColor;
    }


    /**
     * A non-VIP user with an accelerated task gets a fixed highlight color. The else-if condition
     * is the exact opposite of the first one, so every other case gets the skin's secondary text
     * color.
     */
    private void updateTextColor(TextView textView, DownloadTask task) {
        if (!UserPrefs.isVip() && task.isAccelerated()) {
            textView.setTextColor(Color.parseColor("#FFBE23"));
        } else if (!task.isAccelerated() || UserPrefs.isVip()) {
            textView.setTextColor(SkinManager2.getInstance().getColor(
                    SkinColorType.SECONDARY_TEXT));
        }
    }

    /**
     * Bytes per second are divided by 1024 with integer truncation. Results of 1024 KB and above
     * show in M with one decimal, e.g. 1,572,864 → 1536 KB → "1.5 M/s"; 524,288 → "512 KB/s". The
     * default locale sets the decimal separator.
     */
    private String formatSpeed(long speed) {
        long kbsp = speed / 1024;

        if (kbsp >= 1024) {
            return String.format("%.1f M/s", kbsp / 1024f);
        } else {
            return String.format("%1$d KB/s", kbsp);
        }
    }

    private String formatBoostedSpeed(long speed) {
        // Multiplies the speed by a random factor from 20 to 35 (nextInt(16) gives 0–15), then
        // divides by 100·1024. The result is 20–35% of the speed in whole KB, e.g. 1,048,576 × 20
        // / 102,400 = 204 → "204 KB/s". A new Random on each call means the value changes on every
        // bind.
        long kbsp = speed * (20 + new Random().nextInt(16)) / (100 * 1024);

        if (kbsp >= 1024) {
            return String.format("%.1f M/s", kbsp / 1024f);
        } else {
            return String.format("%1$d KB/s", kbsp);
        }
    }

    /**
     * Builds three layers: a faint background, an empty secondary layer and the progress layer.
     * The progress layer sits in a ClipDrawable cut from the left, and the ProgressBar sets its
     * level from the progress value. Colors come from the current skin, and a fresh drawable is
     * made on every bind.
     */
    private LayerDrawable createProgressDrawable() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(SkinColorUtils.withAlpha(
                SkinManager2.getInstance().getColor(
                        SkinColorType.COMMON_WIDGET), 0.1f));
        GradientDrawable second = new GradientDrawable();
        second.setColor(Color.parseColor("#00000000"));
        GradientDrawable progress = new GradientDrawable();
        progress.setColor(SkinManager2.getInstance().getColor(
                SkinColorType.COMMON_WIDGET));

        ClipDrawable clipProgress = new ClipDrawable(progress,
                Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable ld = new LayerDrawable(new Drawable[]{bg, second,
                clipProgress});
        // ProgressBar finds its layers by these android ids; without them the progress layer would
        // not be clipped to the current progress.
        ld.setId(0, android.R.id.background);
        ld.setId(1, android.R.id.secondaryProgress);
        ld.setId(2, android.R.id.progress);

        return ld;
    }

    private void bindTaskView(final int index, View taskView) {
        // Looks the task up again by index instead of using the object passed to refresh, and
        // stops if the index is now out of range.
        final Object item = getTask(index);
        if (item == null) {
            if (DebugLog.isDebug) {
                DebugLog.debug("czfdownload", "getItem null");
            }
            return;
        }

        DownloadTask task = (DownloadTask) item;
        // A task whose file id is missing from the map is not drawn; the early return leaves
        // whatever the recycled row showed before.
        final KGFile file = fileMap.get(task.getFileId());

        if (file == null) {
            if (DebugLog.isDebug) {
                DebugLog.debug("czfdownload",
                        "music id null at " + index + " songid=" + task.getSongId());
            }
            return;
        }

        final String hash = task.getHash();
        // Gives the shared state its first hash, so the equals call below never runs on a null
        // hash.
        if (TextUtils.isEmpty(progressState.hash)) {
            progressState.hash = hash;
        }

        // The row carries the hash as its plain tag and the task under a6v; the task is tagged
        // again on the clickable views below so their listener can read it.
        taskView.setTag(hash);
        taskView.setTag(R.id.a6v, item);

        ImageView flowIcon = (ImageView) taskView
                .findViewById(R.id.a7g);

        SkinCanConfigCommonIconBtn actionBtn = (SkinCanConfigCommonIconBtn) taskView
                .findViewById(R.id.a7c);
        // The button takes no clicks itself, so touches on it are not handled by the button.
        actionBtn.setClickable(false);

        TextView musicNameView = (TextView) taskView
                .findViewById(R.id.a7f);
        final ImageView mvicon = (ImageView) taskView.findViewById(R.id.h8j);

        ProgressBar progressBar = (ProgressBar) taskView
                .findViewById(R.id.a71);

        progressBar.setProgressDrawable(createProgressDrawable());

        TextView downloadMessage = (TextView) taskView
                .findViewById(R.id.a6t);

        TextView downloadVipMessage = (TextView) taskView
                .findViewById(R.id.a76);

        TextView sizeMessage = (TextView) taskView
                .findViewById(R.id.a70);

        LinearLayout downloadInfoView = (LinearLayout) taskView
                .findViewById(R.id.a6q);

        View moreInfoView = taskView.findViewById(R.id.a6p);
        ImageView chargeInfo = (ImageView) taskView
                .findViewById(R.id.a6s);
        ImageView vipIcon = (ImageView) taskView.findViewById(R.id.a77);
        TextView vipText = (TextView) taskView
                .findViewById(R.id.a78);

        // Holders are reused, so these defaults are set on every bind before the state switch
        // changes them.
        actionBtn.setVisibility(View.VISIBLE);
        vipIcon.setVisibility(View.GONE);
        vipText.setVisibility(View.GONE);

        if (progressColor != -1) {
            vipText.setTextColor(progressColor);
            vipIcon.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        }

        downloadVipMessage.setVisibility(View.GONE);
        chargeInfo.setVisibility(View.GONE);

        // Both areas share one listener and both carry the task under the same key, so the
        // listener can treat them alike.
        moreInfoView.setOnClickListener(itemClickListener);
        moreInfoView.setTag(R.id.a6p, item);
        downloadInfoView.setOnClickListener(itemClickListener);
        downloadInfoView.setTag(R.id.a6p, item);

        chargeInfo.setOnClickListener(flowClickListener);

        musicNameView.setText(file.getMusicName());

        // Whether the task is cloud music; this affects the name color and which failure message
        // is chosen.
        boolean sync = MusicCloudManager.getInstance().isCloudMusic(task.getCloudId(), task.getSongId());
        // Fail reason 6 on a non-cloud track gets a gray name; every other case uses the skin's
        // primary text color.
        if (task.getFailReason() == 6
                && !sync) {
            musicNameView.setTextColor(context
                    .getResources()
                    .getColor(
                            com.zaltatro.common.R.color.kg_music_fees_custom_light_gray));
        } else {
            musicNameView.setTextColor(SkinManager2.getInstance().getColor(
                    SkinColorType.PRIMARY_TEXT));

        }

        progressBar.setVisibility(View.VISIBLE);

        long downloadSize = task.getDownloadSize();


        // Progress never goes backwards for the tracked hash. If 3,000,000 bytes were shown and
        // the task now reports 2,800,000, 3,000,000 is kept. A different hash resets the state, so
        // binding two tasks in turn resets it each time.
        if (progressState.hash.equals(hash)) {
            if (progressState.downloadedBytes > downloadSize) {
                downloadSize = progressState.downloadedBytes;
            } else {
                // 同一首歌的进度不回退，记录已显示的最大下载大小
                progressState.downloadedBytes = downloadSize;
            }
        } else {
            progressState.hash = hash;
            progressState.downloadedBytes = downloadSize;
        }

        if (DebugLog.isDebug) {
            DebugLog.debug("zhpu_download_size", "file : " + file.getMusicName() + "  error : " + task.getErrorCode());
        }

        long maxBytes = task.getFileSize();
        // Whole percent from long arithmetic, truncated: 2,500,000 of 5,000,000 gives 50. A size
        // of zero or less gives 0. A value above 100 is clamped by ProgressBar to its maximum.
        int progress = maxBytes > 0 ? (int) (100 * downloadSize / maxBytes)
                : 0;
        progressBar.setProgress(progress);

        // Only the state 2 branch can set this to true.
        boolean showChargeIcon = false;

        // States 1 and 6 show the waiting text, state 2 shows live progress, state 5 shows a
        // message chosen by fail reason, and any other state keeps the defaults set above.
        switch (task.getState()) {
            case 1:
            case 6:
                actionBtn.setCanChange(true);
                actionBtn.setImageResource(R.drawable.bnh);
                actionBtn.setNormalColor(SkinManager2.getInstance().getColor(
                        SkinColorType.BASIC_WIDGET));
                flowIcon.setVisibility(View.GONE);

                downloadMessage.setTextColor(SkinManager2.getInstance().getColor(
                        SkinColorType.SECONDARY_TEXT));
                downloadMessage.setText(context
                        .getString(com.zaltatro.common.R.string.kg_download_waiting));
                downloadVipMessage.setVisibility(View.GONE);

                sizeMessage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                actionBtn.setContentDescription("等待下载中");
                break;
            case 2:
                // While a task downloads, its row shows speed, bytes done out of total, and the
                // progress bar, with no action button.
                actionBtn.setCanChange(false);
                progressBar.setVisibility(View.VISIBLE);

                String downloadSizeText = StringUtils.formatFileSize(downloadSize);
                String maxSizeText = StringUtils.formatFileSize(maxBytes);

                sizeMessage.setVisibility(View.VISIBLE);
                downloadVipMessage.setVisibility(View.VISIBLE);
                sizeMessage.setText(downloadSizeText + " / " + maxSizeText);
                downloadMessage.setText(formatSpeed(task.getSpeed()));
                updateTextColor(downloadMessage, task);
                // The extra speed in parentheses appears only when the flow tip is enabled and the
                // user is VIP or has free flow active.
                if (flowTipEnabled
                        && (UserPrefs.isVip() || UnicomFlowHelper
                        .isFreeFlowActive())) {

                    downloadVipMessage.setVisibility(View.VISIBLE);
                    downloadVipMessage.setText("(+".concat(
                            formatBoostedSpeed(task.getSpeed()))
                            .concat(")"));
                    vipIcon.setVisibility(View.GONE);
                    vipText.setVisibility(View.GONE);
                } else {
                    downloadVipMessage.setVisibility(View.GONE);
                    vipIcon.setVisibility(View.GONE);
                    vipText.setVisibility(View.GONE);
                }

                actionBtn.setVisibility(View.GONE);
                // The flow icon needs both the config switch and VIP; free flow alone does not
                // show it.
                if (flowTipEnabled && UserPrefs.isVip()) {
                    flowIcon.setVisibility(View.VISIBLE);
                } else {
                    flowIcon.setVisibility(View.GONE);
                }

                // The charge icon, whose click opens the business flow, is shown only to Unicom
                // users while the business is available.
                showChargeIcon = UnicomFlowHelper
                        .isUnicomUser()
                        && BusinessUtil.isAvailable();
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 5:
                // The "continue" text and secondary color are defaults; the fail-reason switch
                // below may replace them.
                actionBtn.setCanChange(true);
                actionBtn.setNormalColor(SkinManager2.getInstance().getColor(
                        SkinColorType.BASIC_WIDGET));
                actionBtn.setImageResource(R.drawable.bng);
                actionBtn.setContentDescription("暂停");
                flowIcon.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                sizeMessage.setVisibility(View.GONE);
                downloadVipMessage.setVisibility(View.GONE);
                downloadMessage.setText(context
                        .getString(com.zaltatro.common.R.string.kg_download_continue));
                downloadMessage
                        .setTextColor(SkinManager2.getInstance().getColor(
                                SkinColorType.SECONDARY_TEXT));
                int pringReason = task.getFailReason();
                // Fail reasons 0–3 share one chain and every other reason uses the default chain.
                // Both chains check a network error first, then not-found, then the cloud cases,
                // and the first match sets the message.
                switch (pringReason) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (DownloadErrorChecker.isNetError(task.getErrorCode())) {
                            downloadMessage.setTextColor(context.getResources().getColor(com.zaltatro.common.R.color.red));
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_failed_by_net_error));
                            actionBtn.setCanChange(false);
                            actionBtn.setImageResource(R.drawable.bnd);
                            break;
                        }
                        // && binds tighter than ||, so a file-not-found error alone picks this
                        // branch whatever the sync and login state. A missing hash counts only for
                        // a non-cloud track while logged in.
                        if (!sync
                                && DownloadErrorChecker.isHashNotFound(task.getErrorCode()) && UserPrefs.isLogin()
                                || DownloadErrorChecker.isFileNotFound(task.getErrorCode())) {
                            downloadMessage.setTextColor(context.getResources().getColor(com.zaltatro.common.R.color.red));
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_failed_by_not_found_m4a_hash));
                            // A logged-in user gets the fixed bnd image; a logged-out user gets
                            // bng, which may change color.
                            actionBtn.setCanChange(!UserPrefs.isLogin());
                            actionBtn.setImageResource(UserPrefs.isLogin() ? R.drawable.bnd : R.drawable.bng);
                            break;
                        }
                        // A cloud track whose cloud hash is missing, while logged in, shows the
                        // not-found message in red.
                        boolean isFree = sync && DownloadErrorChecker.isCloudHashNotFound(task.getErrorCode()) && UserPrefs.isLogin();
                        if (isFree || (DownloadErrorChecker.isFileNotFound(task.getErrorCode()))) {
                            downloadMessage
                                    .setTextColor(context
                                            .getResources()
                                            .getColor(
                                                    com.zaltatro.common.R.color.red));
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_failed_by_not_found_m4a_hash));
                            actionBtn.setCanChange(!UserPrefs.isLogin());
                            actionBtn.setImageResource(UserPrefs.isLogin() ? R.drawable.bnd : R.drawable.bng);
                        } else if (sync) {
                            if (!UserPrefs.isLogin()) {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_login));
                            } else {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.kg_download_continue));
                            }
                        } else if (DownloadErrorChecker.isYouthModeLimit(task.getErrorCode())) {
                            downloadMessage.setText("青少年模式下，该内容无法下载");
                        } else if (task.getFailReason() == 1) {
                            if (!UserPrefs.isLogin()) {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_login));
                            } else if (!MusicFeeUtils.isFreeDownload(task) && !MusicFeeUtils.hasDownloadPermission(task)
                                    && !MusicFeesChecker.isQualityFree(task.getQuality())) {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_musicpackage));
                            } else {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.kg_download_continue));
                            }
                        } else if (!UserPrefs.isLogin()) {
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_musicpackage));
                        } else {
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.kg_download_continue));
                            if ((task.getFailReason() == 3 || task.getFailReason() == 2) && !UserPrefs.isLogin()) {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_login));
                            }
                        }

                        break;
                    default:
                        // Same first two checks as the 0–3 chain, so network and not-found errors
                        // win over every reason-specific message below.
                        if (DownloadErrorChecker.isNetError(task.getErrorCode())) {
                            downloadMessage.setTextColor(context.getResources().getColor(com.zaltatro.common.R.color.red));
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_failed_by_net_error));
                            actionBtn.setCanChange(false);
                            actionBtn.setImageResource(R.drawable.bnd);
                            break;
                        }
                        if (!sync
                                && DownloadErrorChecker.isHashNotFound(task.getErrorCode()) && UserPrefs.isLogin()
                                || DownloadErrorChecker.isFileNotFound(task.getErrorCode())) {
                            downloadMessage.setTextColor(context.getResources().getColor(com.zaltatro.common.R.color.red));
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_failed_by_not_found_m4a_hash));
                            actionBtn.setCanChange(!UserPrefs.isLogin());
                            actionBtn.setImageResource(UserPrefs.isLogin() ? R.drawable.bnd : R.drawable.bng);
                            break;
                        }

                        isFree = sync && DownloadErrorChecker.isCloudHashNotFound(task.getErrorCode()) && UserPrefs.isLogin();
                        if (isFree || (DownloadErrorChecker.isFileNotFound(task.getErrorCode()))) {
                            downloadMessage
                                    .setTextColor(context
                                            .getResources()
                                            .getColor(
                                                    com.zaltatro.common.R.color.red));
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_failed_by_not_found_m4a_hash));
                            actionBtn.setCanChange(!UserPrefs.isLogin());
                            actionBtn.setImageResource(UserPrefs.isLogin() ? R.drawable.bnd : R.drawable.bng);
                        } else if (sync) {
                            if (!UserPrefs.isLogin())
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_login));
                            else
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.kg_download_continue));
                        } else if (task.getFailReason() == 6) {
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_failed_with_forbidden));
                        } else if (task.getFailReason() == 5) {
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_album));
                        } else if (task.getFailReason() == 7) {
                            if (UserPrefs.isVip()) {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.kg_download_continue));
                            } else {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_vip));
                            }
                        } else if (task.getFailReason() == 8) {
                            if (UserPrefs.isMusicPackageUser()) {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.kg_download_continue));
                            } else {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_music_pkg));
                            }
                        } else if (task.getFailReason() == 9) {
                            if (UserPrefs.isMusicPackageUser() || UserPrefs.isVip()) {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.kg_download_continue));
                            } else {
                                downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_music_pkg));
                            }
                        } else if (task.getFailReason() == 4) {
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_musicpackage));
                        } else if (task.getFailReason() == 32) {
                            downloadMessage.setText("青少年模式下，该内容无法下载");
                        } else if (!UserPrefs.isLogin()) {
                            downloadMessage.setText(context.getString(com.zaltatro.common.R.string.download_charge_buy_with_musicpackage));
                        }
                        break;
                }
                break;
            default:
                break;
        }

        // Runs for every state and sets the size text visible, overriding the GONE set by states
        // 1, 6 and 5; the total comes from the file, not from the task.
        String downloadSizeText = StringUtils.formatFileSize(downloadSize);
        String maxSizeText = StringUtils.formatFileSize(file.getFileSize());
        sizeMessage.setVisibility(View.VISIBLE);
        sizeMessage.setText(downloadSizeText + " / " + maxSizeText);

        boolean showQualityFlagIcon;
        // The quality flag shows only for non-cloud tracks with a fail reason other than 0, 1 or
        // 6, and only while fee config is enabled.
        if (!sync && task.getFailReason() != 0 && task.getFailReason() != 1
                && task.getFailReason() != 6 && com.zaltatro.framework.musicfees.check.MusicFeeUtils.isFeeConfigEnabled()) {
            showQualityFlagIcon = true;
        } else {
            showQualityFlagIcon = false;
        }
        // Super and highest quality put a badge to the right of the name.
        if (task.getQuality() == QualityLevel.QUALITY_SUPER.getType()) {
            musicNameView
                    .setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ehq,
                            0);
        } else if (task.getQuality() == QualityLevel.QUALITY_HIGHEST.getType()) {
            musicNameView
                    .setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.eh9,
                            0);
        } else {
            // Other qualities clear the badge, which a reused row may still carry.
            musicNameView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null);
        }
        if (showQualityFlagIcon) {
            if (mvicon != null) {
                mvicon.setVisibility(View.VISIBLE);
                // Fail reasons 3 and 5 use one flag image; every other reason that reaches here
                // uses the other.
                if (task.getFailReason() == 3 || task.getFailReason() == 5) {
                    mvicon.setImageResource(R.drawable.djv);
                } else
                    mvicon.setImageResource(R.drawable.e9e);
            }
        } else {
            if (mvicon != null) {
                mvicon.setVisibility(View.GONE);
            }
        }


        // Set on every bind, so a row reused from a downloading task loses the icon once its task
        // leaves state 2.
        if (showChargeIcon) {
            chargeInfo.setVisibility(View.VISIBLE);
        } else {

            chargeInfo.setVisibility(View.GONE);

        }
    }

    /**
     * Holds the one task the adapter tracks: its hash and the largest byte count shown for it so
     * far.
     */
    private class ProgressState {
        public String hash;
        public long downloadedBytes;
    }

}
