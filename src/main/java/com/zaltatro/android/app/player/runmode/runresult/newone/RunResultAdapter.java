/*
 * Feeds a run result screen made of exactly two rows: position 0 is a summary board and position 1
 * is the list of songs played. The view type equals the position, so onCreateViewHolder picks the
 * holder by position, and each holder fills itself in bindData from the adapter's fields. Callers
 * push data through updateSummary, setOutdoorMode and setSongs; each stores the values and calls
 * notifyDataSetChanged, so both rows are rebound with the latest values. The inner holders are
 * non-static, which lets them read those fields and the adapter's context directly.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.runmode.common.CustomFontTextView;
import com.zaltatro.android.app.player.runmode.runresult.RunResultVoiceHelper;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.netmusic.radio.util.WebPageLauncher;
import com.zaltatro.android.netmusic.radio.runner.MapMarkerHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;

/**
 * 结果页
 *
 */

public class RunResultAdapter extends RecyclerView.Adapter<RunResultAdapter.ResultViewHolder> {

    /**
     * Used for inflation, strings and screen size, and cast to Activity by the fix button, so it
     * has to be an Activity for that click to work.
     */
    private Context context;
    private RunResultVoiceHelper resultListener;
    /**
     * Null until setSongs is first called; the song row treats null and empty alike.
     */
    private ArrayList<KGSong> songs;

    /**
     * 聚合后的数据
     */
    private String durationText;
    private String distanceText;
    private String calorieText;
    private String paceText;
    /**
     * Formatted into the BPM text through the run_mode_no_bpm string.
     */
    private int bpmValue;
    /**
     * Chooses which hint set the summary shows and which fix page its button opens.
     */
    private boolean inaccurateDataMode;

    /**
     * 是否是室外模式
     */
    private boolean outdoorMode;

    /**
     * Starts with no summary data and a null song list; both stay so until the setters are called.
     */
    public RunResultAdapter(Context context) {
        this.context = context;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 0:
                // 构建看板
                return new SummaryViewHolder(inflater.inflate(R.layout.b8a, parent, false));
            case 1:
                // 构建歌曲列表
                return new SongListViewHolder(inflater.inflate(R.layout.b8b, parent, false));
        }
        // Not reached with the current item count, since the only view types are 0 and 1.
        return null;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // Holders read the adapter's fields themselves, so the position is not needed here.
        holder.bindData();
    }

    public void updateSummary(String durationString, String distance, String calorie, String pace, int bpm,
                              boolean inaccurateDataMode) {
        this.durationText = durationString;
        this.distanceText = distance;
        this.calorieText = calorie;
        this.paceText = pace;
        this.bpmValue = bpm;
        this.inaccurateDataMode = inaccurateDataMode;
        // Rebinds both rows, the song list included, even though only summary values changed.
        notifyDataSetChanged();
    }

    public void setOutdoorMode(boolean outdoorMode) {
        this.outdoorMode = outdoorMode;
        notifyDataSetChanged();
    }

    public void setSongs(ArrayList<KGSong> songs) {
        // A null list is replaced by an empty one, so the song row shows its empty state.
        this.songs = songs == null ? new ArrayList<KGSong>() : songs;
        notifyDataSetChanged();
    }

    /**
     * Releases the voice helper when one is set; nothing happens while it is null.
     */
    public void notifyResultListener() {
        if (this.resultListener != null) {
            this.resultListener.release();
        }
    }

    @Override
    public int getItemCount() {
        // Always two, however many songs there are; the songs live in a nested list inside row 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type equals position, which onCreateViewHolder relies on to choose 0 for the summary and
        // 1 for the songs.
        return position;
    }

    /**
     * ViewHolder基类
     */
    public static abstract class ResultViewHolder extends RecyclerView.ViewHolder {

        public ResultViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on every bind; fills the views from the enclosing adapter's current fields.
         */
        public abstract void bindData();
    }

    /**
     * 数据看板ViewHolder
     */
    public class SummaryViewHolder extends ResultViewHolder {
        /**
         * 视图绑定
         */
        private void bindViews(View v) {
            // All views come from the summary layout; an id missing from it leaves the field null,
            // and the later use in loadAvatar or bindData fails.
            this.avatarImage = (CircleImageView) v.findViewById(R.id.e6z);
            this.header = (RelativeLayout) v.findViewById(R.id.h1x);
            this.dataHint = v.findViewById(R.id.j3s);
            this.locationHint = v.findViewById(R.id.j3r);
            this.nameText = (TextView) v.findViewById(R.id.ern);
            this.titleText = (TextView) v.findViewById(R.id.j3q);
            this.distanceValue = (CustomFontTextView) v.findViewById(R.id.a5i);
            this.inaccurateDistance = (CustomFontTextView) v.findViewById(R.id.j3l);
            this.inaccurateHint = (TextView) v.findViewById(R.id.j3m);
            this.paceValue = (CustomFontTextView) v.findViewById(R.id.dpw);
            this.caloriesValue = (CustomFontTextView) v.findViewById(R.id.a7s);
            this.bpmText = (CustomFontTextView) v.findViewById(R.id.j3t);
            this.fixButton = v.findViewById(R.id.j3n);
            this.fixLabel = (TextView) v.findViewById(R.id.j3o);
        }

        /**
         * 头部头像
         */
        private CircleImageView avatarImage;

        /**
         * 数据不准提示
         */
        private View dataHint;
        /**
         * 定位不准提示
         */
        private View locationHint;

        private TextView nameText;

        private TextView titleText;

        /**
         * 总里程
         */
        private CustomFontTextView distanceValue;

        /**
         * 不准确的里程数
         */
        private CustomFontTextView inaccurateDistance;

        /**
         * 不准确的里程提示
         */
        private TextView inaccurateHint;

        /**
         * 配速
         */
        private CustomFontTextView paceValue;

        /**
         * 卡路里
         */
        private CustomFontTextView caloriesValue;

        /**
         * BPM
         */
        private CustomFontTextView bpmText;

        /**
         * 顶部视图
         */
        private RelativeLayout header;

        /**
         * 数据不准确按钮
         */
        private View fixButton;

        /**
         * 数据不准确文字
         */
        private TextView fixLabel;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            // Views must be found before loadAvatar, which writes into avatarImage and nameText;
            // the avatar is loaded once per holder, not on each bind.
            this.bindViews(itemView);
            this.loadAvatar();
        }

        /**
         * Uses the stored avatar file only for a valid user whose path is non-empty and exists;
         * otherwise, or if decoding throws, the default drawable is shown.
         */
        private void loadAvatar() {
            Bitmap rawImage = null;
            if (UserPrefs.hasValidUser()) {
                String imagePath = PreferenceManager2.getInstance().getUserAvatarPath();
                if (!TextUtils.isEmpty(imagePath) && FileUtils2.isFileExist(imagePath)) {
                    try {
                        rawImage = BitmapUtil.decodeFile(imagePath);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            }
            if (rawImage != null) {
                avatarImage.setImageBitmap(rawImage);
            } else {
                avatarImage.setImageResource(R.drawable.evv);
            }
            // The nickname is set whatever happened with the image.
            nameText.setText(PreferenceManager2.getInstance().getUserNickName());
        }

        @Override
        public void bindData() {
            // Makes the header as tall as the screen minus the status bar, so the summary fills
            // the first screen, e.g. 1920 - 72 = 1848 pixels; the cast needs the header's parent
            // to be a LinearLayout.
            int height = DisplayUtils.getScreenHeight(context) - DisplayUtils.getStatusBarHeight(context);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
            layoutParams.height = height;
            header.setLayoutParams(layoutParams);
            titleText.setText(durationText);
            // One formatted distance string feeds both the normal and the inaccurate distance
            // views.
            String distanceString = String.format(context.getString(com.zaltatro.common.R.string.kg_runmode_result_data_distance), distanceText);
            distanceValue.setText(distanceString);
            inaccurateDistance.setText(distanceString);
            caloriesValue.setText(calorieText);
            paceValue.setText(paceText);
            String bpmStr = String.format(context.getResources().getString(com.zaltatro.common.R.string.run_mode_no_bpm), bpmValue);
            bpmText.setText(bpmStr);
            // Inaccurate mode shows the extra distance and hint and hides the location hint; the
            // data hint is hidden only when the preference flag and MapMarkerHelper.isSupported()
            // are both true.
            if (inaccurateDataMode) {
                inaccurateDistance.setVisibility(View.VISIBLE);
                inaccurateHint.setVisibility(View.VISIBLE);
                fixLabel.setText("数据不准?");
                if (AudioEffectPreferences.getInstance().getEmptyKeyFlag() && MapMarkerHelper.isSupported()) {
                    dataHint.setVisibility(View.GONE);
                } else {
                    dataHint.setVisibility(View.VISIBLE);
                }
                locationHint.setVisibility(View.GONE);
            } else {
                // Normal mode shows the location hint instead and labels the button for location
                // problems.
                inaccurateDistance.setVisibility(View.GONE);
                inaccurateHint.setVisibility(View.GONE);
                locationHint.setVisibility(View.VISIBLE);
                dataHint.setVisibility(View.GONE);
                fixLabel.setText("定位不准?");

            }
            // The button is shown in both modes; each bind sets a new listener in place of the
            // previous one.
            fixButton.setVisibility(View.VISIBLE);
            fixButton.setOnClickListener(new View.OnClickListener() {
                public void openFixPage(View v) {
                    // inaccurateDataMode is read from the adapter at click time, so the page that
                    // opens follows the mode current then, not the mode at bind time.
                    WebPageLauncher.openInActivity((Activity) context, inaccurateDataMode ? "解决数据不准设置" : "解决定位不准设置");
                }

                @Override
                public void onClick(View view) {
                    // Tracking errors are swallowed, so a failing collector never stops the page
                    // from opening.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable th) {
                    }
                    openFixPage(view);
                }
            });
        }

    }

    /**
     * 歌曲列表ViewHolder
     */
    public class SongListViewHolder extends ResultViewHolder {
        /**
         * 视图绑定
         */
        private void bindViews(View va) {
            this.container = (LinearLayout) va.findViewById(R.id.j3u);
            this.songList = (KGRecyclerView) va.findViewById(R.id.dnk);
            this.countText = (TextView) va.findViewById(R.id.j3v);
            this.emptyText = (TextView) va.findViewById(R.id.j3w);
            this.divider = va.findViewById(R.id.j3x);
        }

        /**
         * 歌曲曲单
         */
        private KGRecyclerView songList;
        /**
         * Created on the first bind that has songs, then reused by this holder.
         */
        private SongListAdapter songAdapter;
        private LinearLayout container;

        /**
         * 总曲目数
         */
        private TextView countText;

        /**
         * 空视图
         */
        private TextView emptyText;

        /**
         * 分割线
         */
        private View divider;

        public SongListViewHolder(View itemView) {
            super(itemView);
            this.bindViews(itemView);
            // The nested list gets its layout manager here, before bindData attaches an adapter.
            this.songList.setLayoutManager(new LinearLayoutManager(context));

        }

        @Override
        public void bindData() {
            // A null list (before setSongs) and an empty list both take the empty state.
            if (songs == null || songs.size() <= 0) {
                this.showEmptyState();
            } else {
                this.songList.setVisibility(View.VISIBLE);
                this.emptyText.setVisibility(View.GONE);
                // Created once per holder; later binds only hand over the current list and refresh
                // it.
                if (this.songAdapter == null) {
                    this.songAdapter = new SongListAdapter(context);
                    this.songList.setAdapter(this.songAdapter);
                }
                this.songAdapter.setSongs(songs);
                this.songAdapter.notifyDataSetChanged();
                int count = songs.size();
                // Shows the number of songs; for 12 songs the label string is formatted with 12.
                this.countText.setText(String.format(context.getString(com.zaltatro.common.R.string.kg_runmode_result_label_run_count), count));
            }
        }

        /**
         * 显示空状态
         */
        private void showEmptyState() {
            // Only toggles visibility; the count text keeps whatever it was last set to.
            this.songList.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.VISIBLE);
        }
    }
}
