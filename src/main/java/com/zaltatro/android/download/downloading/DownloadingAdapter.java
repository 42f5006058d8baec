/*
 * Backs a recycler list of download tasks. It keeps its own list of tasks and a map from file id
 * to KGFile, and setData posts a DownloadCountEvent each time they are replaced. Each row holder
 * shows only a status text for a task whose song id is -1; any other task is bound by
 * bindDownloadView. That method looks up the task's file, keeps the shown byte count from going
 * backwards through one shared ProgressState, and sets the views for the task's state. It then
 * loads a thumbnail with Glide and shows a quality label. getDownloadingTasks returns the held
 * tasks, or falls back to a database query when the list is empty.
 */
package com.zaltatro.android.download.downloading;

import android.content.Context;
import android.graphics.Color;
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

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.event.DownloadCountEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinCanConfigCommonIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingAdapter extends BaseRecyclerAdapter {

    /**
     * Taken from the fragment's activity and used for string and color resources while rows are
     * bound.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * Keyed by task file id; a task whose file id has no entry here gets no row binding.
     */
    private Map<Long, KGFile> fileMap = new HashMap<Long, KGFile>();
    /**
     * The adapter's own list, filled by addAll, so later changes to a caller's list do not show
     * until updateData is called again.
     */
    private List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private int selectedPosition = -1;

    private View.OnClickListener viewClickListener;
    /**
     * Null until setItemClickListener is called; it is attached to each row's filename layout in
     * bindDownloadView.
     */
    private View.OnClickListener itemClickListener;
    private DelegateFragment fragment;


    /**
     * A single instance shared by every row, so it remembers the key and last byte count of only
     * one task at a time.
     */
    private ProgressState progressState = new ProgressState();

    /**
     * setData runs here, so a DownloadCountEvent is already posted before the listener below
     * exists.
     */
    public DownloadingAdapter(DelegateFragment fragment, List<DownloadTask> tasks, Map<Long, KGFile> fileMap) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater(null);

        setData(tasks, fileMap);

        viewClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is swallowed, so a tracking failure never
                // stops checkBusiness from running.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                checkBusiness(v);
            }

            // The switch has only a default branch, so every view id takes the same path and opens
            // the business page when it is available.
            public void checkBusiness(View v) {
                switch (v.getId()) {
                    default:
                        if (BusinessUtil.isAvailable()) {
                            BusinessUtil.open();
                            return;
                        }
                        break;
                }
            }
        };
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * setData clears both collections again before refilling them, so passing null tasks leaves
     * the list empty. The full notifyDataSetChanged then rebinds every visible row.
     */
    public void updateData(List<DownloadTask> tasks, Map<Long, KGFile> fileMap) {
        if (tasks != null) {
            this.tasks.clear();
            this.tasks.addAll(tasks);
        }

        setData(tasks, fileMap);
        notifyDataSetChanged();
    }

    /**
     * Both collections are cleared before the null checks, so a null argument empties them rather
     * than keeping the old contents.
     */
    private void setData(List<DownloadTask> tasks, Map<Long, KGFile> fileMap) {
        this.tasks.clear();
        this.fileMap.clear();
        if (tasks != null) {
            this.tasks.addAll(tasks);
            int nodownloadcount = 0;
            // For example, one real task posts a count of 1 and one task with song id -1 posts 0.
            // A list of three posts 3, and an empty list posts 0 through the else branch.
            if (tasks.size() == 1) {
                // a single entry without a song id counts as no download
                nodownloadcount = tasks.get(0).getSongId() != -1 ? this.tasks.size() : 0;
                EventBus.getDefault().post(new DownloadCountEvent(1, nodownloadcount));
            } else {
                EventBus.getDefault().post(new DownloadCountEvent(1, this.tasks.size()));
            }
        }

        if (fileMap != null)
            this.fileMap.putAll(fileMap);

    }

    @Override
    public int getCount() {
        // The field is initialised and only cleared, never reassigned, so the null branch is
        // defensive.
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    public DownloadTask getTask(int position) {
        // Out-of-range positions, such as 3 in a list of 3, give null instead of throwing.
        if (position >= 0 && position < tasks.size())
            return tasks.get(position);
        return null;
    }


    /**
     * Wraps one inflated row that has two alternative children: a status text and the full
     * download content view.
     */
    private class DownloadingViewHolder extends KGRecyclerView.ViewHolder {
        TextView statusText;
        View contentView = null;
        private ViewGroup parent;

        public DownloadingViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parent = parent;
            // Replaces the inflated params so the row always spans the parent's width.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            statusText = (TextView) itemView.findViewById(R.id.a7k);
            contentView = itemView.findViewById(R.id.a6r);
        }

        @Override
        public void refresh(Object data, int position) {
            // Data that is null or not a DownloadTask changes no views, so a recycled row keeps
            // what it last showed.
            if (data != null && data instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) data;
                // Song id -1 marks a placeholder entry, which shows only the status text.
                if (task.getSongId() == -1) {
                    statusText.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    bindDownloadView(position, contentView);
                }
            }
        }

    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself.
        return new DownloadingViewHolder(inflater.inflate(R.layout.afk, parent, false), parent);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null)
            holder.refresh(getTask(position), position);
    }

    /**
     * Called only from the holder's refresh with the content view of a row whose task has a real
     * song id. It reads the task again by position and returns early, leaving views untouched,
     * when the task or its file is missing.
     */
    private void bindDownloadView(int position, View collectsong_item_view) {
        DownloadTask task = getTask(position);
        if (task == null) {
            if (DebugLog.isDebug)
                DebugLog.print("czfdownload", "getItem null");
            return;
        }

        KGFile file = fileMap.get(task.getFileId());

        if (file == null) {
            if (DebugLog.isDebug)
                DebugLog.print("czfdownload", "music id null at " + position
                        + " songid=" + task.getSongId());
            return;
        }

        String key = task.getKey();

        // Seeds the shared key on the first bind so the equals check below has a value to compare.
        if (TextUtils.isEmpty(progressState.hash)) {
            progressState.hash = key;
        }

        collectsong_item_view.setTag(key);
        collectsong_item_view.setTag(R.id.a6v, task);

        TextView tv_songname = (TextView) collectsong_item_view.findViewById(R.id.a7f);
        ImageView status_icon = (ImageView) collectsong_item_view.findViewById(R.id.a6s);
        ProgressBar pb_progress = (ProgressBar) collectsong_item_view.findViewById(R.id.a71);
        // A new drawable is built on every bind so the bar picks up the current skin colors.
        pb_progress.setProgressDrawable(createProgressDrawable());
        TextView txt_downloadingstatus = (TextView) collectsong_item_view.findViewById(R.id.a6t);
        TextView txt_downloadingbytes = (TextView) collectsong_item_view.findViewById(R.id.a73);
        LinearLayout layout_filename = (LinearLayout) collectsong_item_view
                .findViewById(R.id.a6q);
        KGCornerImageView iv_thumb = (KGCornerImageView) collectsong_item_view.findViewById(R.id.ao8);

        SkinCanConfigCommonIconBtn menu_btn = (SkinCanConfigCommonIconBtn) collectsong_item_view
                .findViewById(R.id.au_);
        menu_btn.setClickable(false);
        menu_btn.setVisibility(View.VISIBLE);
        TextView tv_bitrate = (TextView) collectsong_item_view.findViewById(R.id.dw9);

        layout_filename.setOnClickListener(itemClickListener);
        layout_filename.setTag(R.id.a6p, task);
        String s = "";
        // A null music name shows as an empty title; otherwise the name goes through
        // SongNameParser.
        if (file.getMusicName() == null)
            s = "";
        else
            s = SongNameParser.formatName(file.getMusicName());
        String s2 = "";
        if (file.getExtraInfo() == null)
            s2 = "";
        else
            s2 = file.getExtraInfo();
        tv_songname.setText(s);

        pb_progress.setVisibility(View.VISIBLE);

        long dl = task.getDownloadSize();

        // never let the shown progress of the same task go backwards
        if (progressState.hash.equals(key)) {
            // Example: ProgressState holds key A with 500 bytes. Rebinding A with 400 still shows
            // 500, while rebinding it with 600 stores and shows 600. Binding any other task in
            // between resets the stored key and count.
            if (progressState.lastBytes > dl) {
                dl = progressState.lastBytes;
            } else {
                progressState.lastBytes = dl;
            }
        } else {
            progressState.hash = key;
            progressState.lastBytes = dl;
        }

        long totalbytes = task.getTotalSize();

        // When the task reports no total (0 or less), the file's size is used as the total.
        if (totalbytes <= 0)
            totalbytes = file.getFileSize();

        int progresstmp = 0;
        if (totalbytes > 0) {
            // Multiplying before dividing keeps whole-percent precision in long arithmetic:
            // 3,000,000 of 12,000,000 bytes gives 25. A total that is still 0 or less leaves the
            // progress at 0 and avoids dividing by zero.
            progresstmp = (int) (100 * dl / totalbytes);
        }

        StringBuilder stringBuilder = new StringBuilder();
        int status = task.getState();
        // Only states 1, 2, 4, 5 and 6 change these views. Any other value skips the switch, so a
        // recycled row keeps the visibility and icon it had before.
        switch (status) {
            case 4:
                pb_progress.setVisibility(View.INVISIBLE);
                txt_downloadingbytes.setVisibility(View.GONE);
                txt_downloadingstatus.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                txt_downloadingstatus.setText("下载失败");
                menu_btn.setCanChange(false);
                menu_btn.setImageResource(R.drawable.bnd);
                break;
            case 2:
                pb_progress.setVisibility(View.VISIBLE);
                txt_downloadingbytes.setVisibility(View.VISIBLE);
                // In this state the menu button is hidden, and the status icon appears only when
                // the business check passes.
                menu_btn.setVisibility(View.GONE);
                txt_downloadingstatus.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                txt_downloadingstatus.setText(formatSpeed(task.getSpeed()));
                status_icon.setVisibility(BusinessUtil.isAvailable() ? View.VISIBLE : View.GONE);
                status_icon.setOnClickListener(viewClickListener);
                break;
            case 1:
            case 6:
                pb_progress.setVisibility(View.INVISIBLE);
                txt_downloadingbytes.setVisibility(View.GONE);
                txt_downloadingstatus.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                txt_downloadingstatus.setText(context.getString(com.zaltatro.common.R.string.kg_download_waiting));
                menu_btn.setCanChange(true);
                menu_btn.setImageResource(R.drawable.bnh);
                menu_btn.setNormalColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
                break;
            case 5:
                // State 5 splits on the error code: network errors show red failure text, and
                // other errors show the continue text with the byte counts visible.
                if (DownloadErrorChecker.isNetError(task.getErrorCode())) {
                    pb_progress.setVisibility(View.INVISIBLE);
                    txt_downloadingbytes.setVisibility(View.GONE);
                    txt_downloadingstatus.setTextColor(context.getResources().getColor(
                            com.zaltatro.common.R.color.red));
                    txt_downloadingstatus.setText(context
                            .getString(com.zaltatro.common.R.string.download_failed_by_net_error));
                    menu_btn.setCanChange(false);
                    menu_btn.setImageResource(R.drawable.bnd);
                } else {
                    status_icon.setVisibility(View.GONE);
                    pb_progress.setVisibility(View.INVISIBLE);
                    txt_downloadingbytes.setVisibility(View.VISIBLE);
                    txt_downloadingstatus.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                    txt_downloadingstatus.setText(context.getString(com.zaltatro.common.R.string.kg_download_continue));
                    menu_btn.setCanChange(true);
                    menu_btn.setImageResource(R.drawable.bng);
                    menu_btn.setNormalColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
                }
                break;
        }

        // Reserves 43dp on the title's right when the status icon is visible, so the title does
        // not run under the icon.
        tv_songname.setPadding(0, 0, (status_icon.getVisibility() == View.VISIBLE)
                ? DisplayUtils.dp2px(43.0f)
                : 0, 0);

        // The byte text is set in every state, even when its view was hidden above.
        txt_downloadingbytes.setText(stringBuilder.append(StringUtils.formatFileSize(dl))
                .append(" / ").append(StringUtils.formatFileSize(totalbytes))
                .toString());
        pb_progress.setProgress(progresstmp);

        // A thumbnail is loaded only when the file has a hash. A URL from the file has its {size}
        // placeholder replaced. Otherwise one is built from the hash with height equal to width
        // divided by 1.5; for example, width 300 gives height 200.
        if (!TextUtils.isEmpty(file.getHash())) {
            getCoverPath(file.getHash());
            int size = DisplayUtils.getImageWidth(context, 2, false);
            String url = file.getThumbnailUrl();
            String thumbnailURL = !TextUtils.isEmpty(url)
                    ? url.replace("{size}", String.valueOf(size))
                    : SongHashUtil.buildThumbnailUrl(file.getHash(), size, (int) ((double) size / 1.5),
                    ConfigManager.getInstance().getConfig(AppConstants.KEY_MV_THUMBNAIL));
            if (DebugLog.isDebug)
                DebugLog.debug("yabin_MV", "initDownloadingView,thumbnailURL=" + thumbnailURL);
            // The URL is also stored as the image view's tag.
            iv_thumb.setTag(thumbnailURL);
            com.bumptech.glide.Glide.with(fragment).load(thumbnailURL)
                          .placeholder(R.drawable.d1n).into(iv_thumb);
        }

        // Maps the file's quality type to one of five AudioQuality names; any other value hides
        // the label but keeps its space.
        int size = file.getQuality();
        if (size == AudioQuality.LE.getType()) {
            tv_bitrate.setText(AudioQuality.LE.getName());
        } else if (size == AudioQuality.SD.getType()) {
            tv_bitrate.setText(AudioQuality.SD.getName());
        } else if (size == AudioQuality.HD.getType()) {
            tv_bitrate.setText(AudioQuality.HD.getName());
        } else if (size == AudioQuality.SQ.getType()) {
            tv_bitrate.setText(AudioQuality.SQ.getName());
        } else if (size == AudioQuality.RQ.getType()) {
            tv_bitrate.setText(AudioQuality.RQ.getName());
        } else {
            tv_bitrate.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Returns the .jpg path when that file exists. Otherwise it returns the .png path, whether or
     * not that file exists.
     */
    private String getCoverPath(String hash) {
        String path = StoragePaths.mvImageDir + hash + ".jpg";
        if (FileUtils2.fileExists(path)) {
            return path;
        }

        path = StoragePaths.mvImageDir + hash + ".png";
        if (FileUtils2.fileExists(path)) {
        }
        return path;
    }

    /**
     * Speed is in bytes per second and truncated to whole KB first. For example, 512,000 gives
     * "500 KB/s", and 1,572,864 gives 1536 KB, which is 1024 or more, so it formats as "1.5 M/s".
     * String.format uses the default locale, so the decimal separator can vary.
     */
    private String formatSpeed(long speed) {
        long kb = speed / 1024;
        if (kb >= 1024) {
            return String.format("%.1f M/s", (float) kb / 1024.0f);
        } else {
            return String.format("%1$d KB/s", kb);
        }
    }

    /**
     * Holds the key of the last bound task and the highest byte count shown for it.
     */
    private class ProgressState {
        public long lastBytes;
        public String hash;
    }

    /**
     * Three layers: a background at 10% alpha of the widget color, a transparent secondary layer,
     * and the widget color clipped from the left. ProgressBar finds the layers by the three ids
     * set below and scales the clip to the progress.
     */
    private LayerDrawable createProgressDrawable() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.1f));
        GradientDrawable secondaryProgress = new GradientDrawable();
        secondaryProgress.setColor(Color.parseColor("#00000000"));
        GradientDrawable secondaryProgressDraw = new GradientDrawable();
        secondaryProgressDraw.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        ClipDrawable primaryProgress = new ClipDrawable(secondaryProgressDraw,
                Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                background, secondaryProgress, primaryProgress
        });

        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);
        return drawable;
    }


    @Override
    public int[] getSelectedIds() {
        // Always empty, so no row is ever reported as selected.
        return new int[0];
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback anim) {

    }

    /**
     * A lone placeholder entry yields null. Any other non-empty list is returned as an array in
     * list order.
     */
    public DownloadTask[] getDownloadingTasks() {
        if (tasks != null && tasks.size() > 0) {
            // a single entry without a song id means nothing is downloading
            if (tasks.size() == 1 && tasks.get(0).getSongId() == -1)
                return null;
            final DownloadTask[] taskIds = new DownloadTask[tasks.size()];
            return tasks.toArray(taskIds);
        }

        // Reached only when the list is empty: it queries the database for downloading music and
        // returns null if the query gives null.
        List<DownloadTask> db_datas = DownloadTaskDao.getDownloadingMusic(1);
        if (db_datas != null) {
            final DownloadTask[] taskIds = new DownloadTask[db_datas.size()];
            return db_datas.toArray(taskIds);
        }
        return null;
    }
}
