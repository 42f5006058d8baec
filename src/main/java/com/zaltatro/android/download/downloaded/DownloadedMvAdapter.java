/*
 * A RecyclerView adapter that lists downloaded MV tasks as rows, plus one footer row after the
 * last task that shows a count-and-size summary. The tasks and the KGFile records (keyed by task
 * id) come in through the constructor or updateTasks; both go through resetData, which fills the
 * shown list, the source list and the file map together. Each row's holder looks up its task, then
 * binds the title, singer, cover, quality label and, in edit mode, a check box. Check state lives
 * in EnvManager's selected list, not in the adapter, so every change to it is followed by
 * notifyDataSetChanged so the rows redraw.
 */
package com.zaltatro.android.download.downloaded;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.download.BatchSelectDataSource;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.android.download.DownloadListener;
import com.zaltatro.android.download.event.DownloadCountEvent;
import com.zaltatro.android.download.tracker.MvBubbleTracker;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadedMvAdapter extends BaseRecyclerAdapter implements AdapterView.OnItemClickListener, BatchSelectDataSource, DownloadListener {
    private Context context;
    /**
     * Maps a task id to the KGFile that holds that task's name, singer, cover and quality. A row
     * whose task has no entry here gets no text or image bound.
     */
    private Map<Long, KGFile> fileByTaskId;
    /**
     * The tasks shown as rows, in order. Position displayTasks.size() is the footer, so there is
     * always one more adapter item than tasks when the list is not empty.
     */
    private List<DownloadTask> displayTasks;
    /**
     * A copy of the last non-null task list. The counts, total size and "delete all" set are taken
     * from it rather than from the shown list.
     */
    private List<DownloadTask> sourceTasks;
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener playClickListener = null;
    private View.OnClickListener downloadClickListener = null;
    private View.OnClickListener deleteClickListener = null;
    private View.OnClickListener moreClickListener = null;
    /**
     * A listener that does nothing. The end hint row gets it while it is shown and loses it again
     * when the holder is reused for a normal row.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    /**
     * Set once in the constructor as 1 dp and 10 dp, converted to pixels for this context.
     */
    private int dividerPx;
    private int marginPx;

    private int totalCount;
    private int selectedPosition = -1;

    @Override
    public Object getItem(int i) {
        return getTaskAt(i);
    }

    /**
     * Built in the constructor. On a click it first reports the view to DataCollector, ignoring
     * any error from that, and then opens BusinessUtil if it is available.
     */
    private View.OnClickListener statClickListener;

    /**
     * Needs a fragment that is attached to an activity, because the context and the inflater both
     * come from it. A null list leaves the adapter empty, and a null map leaves every row without
     * file data.
     */
    public DownloadedMvAdapter(DelegateFragment fragment, List<DownloadTask> list, Map<Long, KGFile> map, View.OnClickListener itemClickListener) {
        this.fileByTaskId = new HashMap();
        this.displayTasks = new ArrayList();
        this.sourceTasks = new ArrayList();
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater((Bundle) null);
        this.itemClickListener = itemClickListener;
        if (list != null) {
            this.sourceTasks.clear();
            this.sourceTasks.addAll(list);
        }
        // resetData clears sourceTasks again when the list is non-null, so the copy made just
        // above is replaced, not doubled.
        resetData(list, map);
        this.dividerPx = DisplayUtil.dip2px(this.context, 1.0f);
        this.marginPx = DisplayUtil.dip2px(this.context, 10.0f);
        this.statClickListener = new View.OnClickListener() {
            public void handleStatClick(View view) {
                if (BusinessUtil.isAvailable()) {
                    BusinessUtil.open();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().track(view);
                } catch (Throwable th) {
                }
                handleStatClick(view);
            }
        };
    }

    /**
     * Replaces the shown tasks and the file map. With a non-null list, sourceTasks ends up equal
     * to that list. With a null list, displayTasks and the map are emptied but sourceTasks keeps
     * its old tasks, because adding the empty display list to it changes nothing.
     */
    private void resetData(List<DownloadTask> list, Map<Long, KGFile> map) {
        this.displayTasks.clear();
        this.fileByTaskId.clear();
        if (list != null) {
            this.sourceTasks.clear();
            this.displayTasks.addAll(list);
        }
        if (map != null) {
            this.fileByTaskId.putAll(map);
        }
        // This has to run after displayTasks is filled, so that sourceTasks receives the new
        // tasks.
        this.sourceTasks.addAll(this.displayTasks);
        List<DownloadTask> tasks = this.sourceTasks;
        this.totalCount = tasks == null ? 0 : tasks.size();
    }

    /**
     * Returns, in list order, the source tasks that are non-null and have a file id other than -1.
     * This skips the end-hint entries that use -1.
     */
    public DownloadTask[] getValidTasks() {
        ArrayList arrayList = new ArrayList();
        List<DownloadTask> list = this.sourceTasks;
        if (list != null) {
            for (DownloadTask next : list) {
                if (next != null && next.getFileId() != -1) {
                    arrayList.add(next);
                }
            }
        }
        return (DownloadTask[]) arrayList.toArray(new DownloadTask[arrayList.size()]);
    }

    @Override
    public int[] getSelectedIds() {
        // Returns every shown position from 0 to size - 1, whatever the check state is. For
        // example, three tasks give {0, 1, 2}.
        int size = this.displayTasks.size();
        int[] positions = new int[size];
        for (int i = 0; i < size; i++) {
            positions[i] = i;
        }
        return positions;
    }

    // The position after the last task is the footer.
    @Override
    public int getViewTypeForPosition(int i) {
        return i == this.displayTasks.size() ? 4 : 1;
    }

    @Override
    public int getItemType(int i) {
        return getViewTypeForPosition(i);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        // Type 1 is a task row and type 4 is the footer. Any other type gets no holder.
        if (i == 1) {
            return new ItemViewHolder(this.inflater.inflate(R.layout.afe, viewGroup, false), viewGroup);
        }
        if (i != 4) {
            return null;
        }
        return new FooterViewHolder(this.inflater.inflate(R.layout.af9, viewGroup, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        // At the footer position getTaskAt is out of range and passes null. The footer holder
        // ignores that value and reads the summary from the adapter instead.
        if (viewHolder != null) {
            viewHolder.refresh(getTaskAt(i), i);
        }
    }

    /**
     * Counts the source tasks that are non-null with a file id other than -1. This is the same
     * rule getValidTasks uses, so the two always agree on the count.
     */
    public int getDownloadedCount() {
        List<DownloadTask> list = this.sourceTasks;
        int i = 0;
        if (list != null) {
            for (DownloadTask next : list) {
                if (next != null && next.getFileId() != -1) {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Counts only the shown tasks whose file id is greater than 0, and adds up their task-reported
     * sizes. Size 0 from a task is not looked up in the file map here, unlike in getTotalSize. For
     * example, two tasks of 5 MB and 3 MB give the hint string with 2, followed by the formatted 8
     * MB.
     */
    public String getSummaryText() {
        List<DownloadTask> list = this.displayTasks;
        float f = 0.0f;
        int i = 0;
        if (list != null) {
            for (DownloadTask next : list) {
                if (next != null && next.getFileId() > 0) {
                    i++;
                    f += (float) next.getFileSize();
                }
            }
        }
        return this.context.getString(com.zaltatro.common.R.string.kg_dm_mv_list_end_hint, new Object[]{Integer.valueOf(i)}) + StringUtils.formatSize(f);
    }

    /**
     * Sums the sizes of the tasks that getValidTasks would return. When a task reports size 0, the
     * KGFile's size for that task id is used instead, if there is one.
     */
    public long getTotalSize() {
        List<DownloadTask> list = this.sourceTasks;
        long j = 0;
        if (list != null) {
            for (DownloadTask next : list) {
                if (next != null && next.getFileId() != -1) {
                    float f = (float) next.getFileSize();
                    if (((double) f) == 0.0d) {
                        KGFile file = this.fileByTaskId.get(Long.valueOf(next.getTaskId()));
                        if (file != null) {
                            f = file.getSize();
                        }
                    }
                    // The sum is done in float and cut back to long at each step. For example, j =
                    // 1000 and f = 250.0 give 1250.
                    j = (long) (j + f);
                }
            }
        }
        return j;
    }

    /**
     * Asks the database for the downloading tasks of type 1. Returns null, not an empty array,
     * when the query returns no list.
     */
    public DownloadTask[] getDownloadingTasks() {
        List<DownloadTask> downloadingMusic = DownloadTaskDao.getDownloadingMusic(1);
        if (downloadingMusic != null) {
            return (DownloadTask[]) downloadingMusic.toArray(new DownloadTask[downloadingMusic.size()]);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        DownloadTask taskAt = getTaskAt(i);
        // The footer, or any position out of range, has no task, so its position becomes its id.
        // With 3 tasks, the footer at position 3 gets id 3.
        return taskAt != null ? taskAt.getTaskId() : (long) i;
    }

    /**
     * Measures the width in pixels that str would take at a text size given in pixels. A throwaway
     * TextView supplies the default typeface, and getPaint returns that view's own paint, so
     * setting the size after fetching it still applies.
     */
    private int measureTextWidth(Context ctx, String str, int i) {
        TextView textView = new TextView(ctx);
        Paint paint = textView.getPaint();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) i);
        return (int) paint.measureText(str);
    }

    /**
     * Looks in the MV image folder for name plus ".jpg" and returns that path if the file exists.
     * Otherwise it returns the ".png" path whether or not that file exists.
     */
    private String findCoverPath(String name) {
        String jpgPath = StoragePaths.mvImageDir + name + ".jpg";
        if (FileUtils2.exists(jpgPath)) {
            return jpgPath;
        }
        String pngPath = StoragePaths.mvImageDir + name + ".png";
        if (FileUtils2.exists(pngPath)) {
        }
        return pngPath;
    }

    /**
     * A null map gives null, the same as a map without the id.
     */
    public static KGFile getFileById(Map<Long, KGFile> map, long j) {
        if (map == null) {
            return null;
        }
        return map.get(Long.valueOf(j));
    }

    /**
     * Fills one task row from the task at position i and its KGFile. Views are reused across rows,
     * so every branch below sets each view it touches. When no KGFile is found, the views keep
     * whatever the previous row left in them.
     */
    private void bindItemView(int i, View view) {
        KGCornerImageView coverView = (KGCornerImageView) view.findViewById(R.id.ao8);
        TextView qualityView = (TextView) view.findViewById(R.id.dw9);
        TextView nameView = (TextView) view.findViewById(R.id.a7f);
        TextView infoView = (TextView) view.findViewById(R.id.a73);
        TextView tagView = (TextView) view.findViewById(R.id.h8g);
        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.h8e);
        SkinCustomCheckbox checkbox = (SkinCustomCheckbox) view.findViewById(R.id.qa);
        LinearLayout actionLayout = (LinearLayout) view.findViewById(R.id.a6q);
        View divider = view.findViewById(com.zaltatro.common.R.id.horizontal_divider);
        KGImageView bubbleView = (KGImageView) view.findViewById(R.id.h8f);
        DownloadTask taskAt = getTaskAt(i);
        if (taskAt != null && (taskAt instanceof DownloadTask)) {
            DownloadTask downloadTask = taskAt;
            // The action bar carries the task as its tag for the shared item click listener, but
            // it is kept hidden.
            actionLayout.setOnClickListener(this.itemClickListener);
            actionLayout.setTag(R.id.a6p, downloadTask);
            actionLayout.setVisibility(View.GONE);
            KGFile fileById = getFileById(this.fileByTaskId, downloadTask.getTaskId());
            if (fileById != null) {
                int measureTextWidth = measureTextWidth(this.context, fileById.getTitle() + "    by ", (int) this.context.getResources().getDimension(R.dimen.ep));
                String name = fileById.getName();
                String singer = "";
                String title;
                // A null file name gives an empty title. Otherwise SongNameParser takes the track
                // name out of the stored name.
                if (name == null) {
                    title = "";
                } else {
                    title = SongNameParser.parseTrackName(fileById.getName());
                }
                if (fileById.getSinger() != null) {
                    singer = fileById.getSinger();
                }
                nameView.setText(title);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
                int width = contentLayout.getWidth();
                measureTextWidth(this.context, singer, (int) this.context.getResources().getDimension(R.dimen.ep));
                // The second line reads as the file's title, four spaces, "by" and the singer. A
                // missing singer leaves the line ending in "by ".
                infoView.setText(fileById.getTitle() + "    by " + singer);
                tagView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(fileById.getCoverUrl())) {
                    // The bubble is shown only for covers the tracker reports as shown. Rows
                    // without a cover URL hide the bubble and show the placeholder image.
                    bubbleView.setVisibility(MvBubbleTracker.getInstance().isShown(fileById.getCoverUrl()) ? 0 : 8);
                    findCoverPath(fileById.getCoverUrl());
                    // The thumbnail edge length for a two-column layout. It fills the "{size}"
                    // slot of a ready-made thumbnail URL, or it is the width passed to
                    // buildThumbnailUrl.
                    int thumbnailSize = DisplayUtils.getImageWidth(this.context, 2, false);
                    String thumbnailUrl = fileById.getThumbnailUrl();
                    String url;
                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        url = thumbnailUrl.replace("{size}", String.valueOf(thumbnailSize));
                    } else {
                        String value = ConfigManager.getInstance().getValue(AppConstants.MV_COVER_URL_KEY);
                        String coverUrl = fileById.getCoverUrl();
                        // The fallback URL asks for a width-to-height ratio of 3:2. For example, a
                        // width of 300 gives a height of 300 / 1.5 = 200, built from the cover URL
                        // and the configured MV cover template.
                        double d = (double) thumbnailSize;
                        Double.isNaN(d);
                        url = SongHashUtil.buildThumbnailUrl(coverUrl, thumbnailSize, (int) (d / 1.5), value);
                    }
                    if (DebugLog.enabled) {
                        DebugLog.d("jdoe_MV", "initAudioView,thumbnailURL=" + url);
                    }
                    coverView.setTag(url);
                    // The URL is also put in the view's tag, and the placeholder stays visible
                    // until Glide has loaded the image.
                    Glide.with(this.fragment).load(url).placeholder(R.drawable.d1n).into(coverView);
                } else {
                    bubbleView.setVisibility(View.GONE);
                    coverView.setImageResource(R.drawable.d1n);
                }
                // Only the five known quality values get a label. Any other value makes the label
                // INVISIBLE rather than GONE, so the row's layout keeps its space.
                int quality = fileById.getQuality();
                qualityView.setVisibility(View.VISIBLE);
                if (quality == AudioQuality.LE.getValue()) {
                    qualityView.setText(AudioQuality.LE.getDisplayName());
                } else if (quality == AudioQuality.SD.getValue()) {
                    qualityView.setText(AudioQuality.SD.getDisplayName());
                } else if (quality == AudioQuality.HD.getValue()) {
                    qualityView.setText(AudioQuality.HD.getDisplayName());
                } else if (quality == AudioQuality.SQ.getValue()) {
                    qualityView.setText(AudioQuality.SQ.getDisplayName());
                } else if (quality == AudioQuality.RQ.getValue()) {
                    qualityView.setText(AudioQuality.RQ.getDisplayName());
                } else {
                    qualityView.setVisibility(View.INVISIBLE);
                }
                LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
                // In edit mode the content is moved 18 dp to make room for the check box, and the
                // divider starts at 190 dp instead of 144 dp.
                if (isEditMode()) {
                    ((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).rightMargin = DisplayUtils.dip2px(18.0f);
                    nameView.setPadding(0, 0, DisplayUtils.dip2px(18.0f), 0);
                    checkbox.setVisibility(View.VISIBLE);
                    // Check state is looked up by task id, while the check box's tag holds the row
                    // position for the click handler.
                    checkbox.setChecked(EnvManager.isSelectedListContain(downloadTask.getTaskId()));
                    checkbox.setTag(Integer.valueOf(i));
                    dividerParams.leftMargin = DisplayUtils.dip2px(KGApplication.getContext(), 190.0f);
                } else {
                    ((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).rightMargin = 0;
                    nameView.setPadding(0, 0, 0, 0);
                    checkbox.setVisibility(View.GONE);
                    dividerParams.leftMargin = DisplayUtils.dip2px(KGApplication.getContext(), 144.0f);
                }
            }
        }
    }

    /**
     * Holds the summary line shown after the last task. It rebuilds the text on every bind, so it
     * reflects the current shown list.
     */
    private class FooterViewHolder extends KGRecyclerView.ViewHolder {
        private TextView summaryView;

        public FooterViewHolder(View view) {
            super(view);
            this.summaryView = (TextView) view.findViewById(R.id.h81);
        }

        @Override
        public void refresh(Object obj, int i) {
            this.summaryView.setText(DownloadedMvAdapter.this.getSummaryText());
        }
    }

    /**
     * The holder for a task row. Depending on its task, it shows either the full row content or
     * only the end hint.
     */
    private class ItemViewHolder extends KGRecyclerView.ViewHolder {
        View container = null;
        TextView endHintView;
        View divider;
        private ViewGroup parent;

        public ItemViewHolder(View view, ViewGroup viewGroup) {
            super(view);
            this.parent = viewGroup;
            // Fills the parent's width and wraps its content's height.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            this.container = view.findViewById(R.id.a6n);
            this.endHintView = (TextView) view.findViewById(R.id.a7k);
            this.divider = view.findViewById(com.zaltatro.common.R.id.horizontal_divider);
        }

        @Override
        public void refresh(Object obj, int i) {
            // Runs on every row bind, so each bind also posts a fresh count event, before the
            // row's own content is chosen.
            updateEndHint();
            StringBuilder sb = new StringBuilder();
            sb.append("item state :");
            sb.append(obj != null && (obj instanceof DownloadTask));
            sb.append("---position :");
            sb.append(i);
            DebugLog.d("jdLogDM", sb.toString());
            // A null task hides the row content but leaves the end hint's visibility as it was.
            if (obj == null || !(obj instanceof DownloadTask)) {
                this.container.setVisibility(View.GONE);
                return;
            }
            // A task without a file id stands for the end hint row.
            if (((DownloadTask) obj).getFileId() == -1) {
                this.endHintView.setVisibility(View.VISIBLE);
                this.endHintView.setOnClickListener(DownloadedMvAdapter.this.emptyClickListener);
                this.container.setVisibility(View.GONE);
            } else {
                this.endHintView.setVisibility(View.GONE);
                this.endHintView.setOnClickListener((View.OnClickListener) null);
                this.container.setVisibility(View.VISIBLE);
                DownloadedMvAdapter.this.bindItemView(i, itemView);
            }
        }

        /**
         * Works out the downloaded count and total size from the source tasks, tells listeners the
         * count through a DownloadCountEvent on the default EventBus, and puts the same numbers in
         * the end hint. A count of 0 uses the "no download" string without any size.
         */
        private void updateEndHint() {
            int downloadedCount = DownloadedMvAdapter.this.getDownloadedCount();
            float totalSize = (float) DownloadedMvAdapter.this.getTotalSize();
            EventBus.getDefault().post(new DownloadCountEvent(1, downloadedCount));
            this.endHintView.setText(downloadedCount == 0 ? DownloadedMvAdapter.this.context.getString(com.zaltatro.common.R.string.kg_dm_MV_list_end_hint_no_download) : DownloadedMvAdapter.this.context.getString(com.zaltatro.common.R.string.kg_dm_MV_list_end_hint, new Object[]{Integer.toString(downloadedCount)}) + StringUtils.formatSize(totalSize));
        }
    }

    /**
     * An empty list shows nothing at all, not even the footer. Otherwise there is one more item
     * than tasks, for the footer.
     */
    @Override
    public int getCount() {
        List<DownloadTask> list = this.displayTasks;
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return this.displayTasks.size() + 1;
    }

    /**
     * Returns null for any position outside the shown list, which includes the footer position.
     */
    public DownloadTask getTaskAt(int i) {
        if (i < 0 || i >= this.displayTasks.size()) {
            return null;
        }
        return this.displayTasks.get(i);
    }

    @Override
    public long[] getItemIdArray() {
        int i;
        int size = this.displayTasks.size();
        // When there is more than one task and the last one has file id -1, that last entry is an
        // end hint and is left out. For example, 4 tasks ending in -1 give 3 ids. A single task is
        // always kept, even if its id is -1.
        if (this.displayTasks.size() <= 1 || this.displayTasks.get(size - 1).getFileId() != -1) {
            i = size;
        } else {
            i = size - 1;
        }
        long[] ids = new long[i];
        for (int i2 = 0; i2 < i; i2++) {
            ids[i2] = this.displayTasks.get(i2).getTaskId();
        }
        return ids;
    }

    /**
     * Row clicks come in through the listeners set on each row's views, so this callback and the
     * listener callbacks below do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback animationCallback) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onHashChanged(String hash) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public int getDataCount() {
        List<DownloadTask> list = this.displayTasks;
        int size = list != null ? list.size() : 0;
        List<DownloadTask> tasks = this.displayTasks;
        // Uses the same rule as getItemIdArray: a trailing file id -1 is left out only when there
        // are at least two tasks. For example, 5 tasks ending in -1 give 4.
        return (tasks == null || tasks.size() <= 1 || this.displayTasks.get(size - 1).getFileId() != -1) ? size : size - 1;
    }

    /**
     * Only stores the four listeners. The binding code in this adapter never attaches them to any
     * view.
     */
    public void setClickListeners(View.OnClickListener playListener, View.OnClickListener downloadListener, View.OnClickListener deleteListener, View.OnClickListener moreListener) {
        this.playClickListener = playListener;
        this.downloadClickListener = downloadListener;
        this.deleteClickListener = deleteListener;
        this.moreClickListener = moreListener;
    }

    /**
     * A linear search of the shown tasks that returns the first one with a matching task id, or
     * null if none matches.
     */
    public DownloadTask getTaskById(long j) {
        List<DownloadTask> list = this.displayTasks;
        if (list == null) {
            return null;
        }
        for (DownloadTask next : list) {
            if (next.getTaskId() == j) {
                return next;
            }
        }
        return null;
    }

    /**
     * Replaces the data in the same way as updateTasks, including the redraw.
     */
    public void setData(List<DownloadTask> list, Map<Long, KGFile> map) {
        updateTasks(list, map);
    }

    /** The page's list is in edit mode: the rows show their check boxes. */
    public boolean isEditMode() {
        return fragment.getRecyclerEditModeDelegate() != null && fragment.getRecyclerEditModeDelegate().isEditMode();
    }

    /** Every downloaded task, for "delete all". */
    public DownloadTask[] getAllTasks() {
        return getValidTasks();
    }

    /** The MV tasks still downloading, which "clear" stops and deletes. */
    public DownloadTask[] getClearableTasks() {
        return getDownloadingTasks();
    }

    /** A row was checked or unchecked: the rows show the selection anew. */
    public void onItemChecked(String menuKey) {
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the check boxes read EnvManager's selected list again.
     */
    public void refreshChecked() {
        notifyDataSetChanged();
    }

    /** Checks every task's row (by its task id), or none. */
    public void checkAll(boolean select) {
        // The old selection is cleared first, so checking all never leaves stale ids, and
        // unchecking all leaves the list empty.
        EnvManager.clearSelectedList();
        if (select) {
            for (int i = 0; i < getDataCount(); i++) {
                // Stores each position with its task id, leaving out a trailing end hint through
                // getDataCount.
                EnvManager.addToSelectedList(i, getItemId(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the shared selected list and redraws, so every check box shows unchecked.
     */
    public void clearChecked() {
        EnvManager.clearSelectedList();
        notifyDataSetChanged();
    }

    /**
     * Must run on the main thread, because it ends with notifyDataSetChanged. A null list keeps
     * the old source tasks but empties the shown rows; see resetData.
     */
    public void updateTasks(List<DownloadTask> list, Map<Long, KGFile> map) {
        if (list != null) {
            this.sourceTasks.clear();
            this.sourceTasks.addAll(list);
        }
        // Fills the shown list and the file map, and syncs sourceTasks with them before the rows
        // are redrawn.
        resetData(list, map);
        notifyDataSetChanged();
    }
}
