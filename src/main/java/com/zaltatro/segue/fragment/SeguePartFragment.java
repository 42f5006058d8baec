/*
 * Lets the user choose a contiguous, inclusive range of lyric lines for a relay duet, shows how
 * long that range lasts, and passes the range on to the next page. The flow starts in
 * initArguments. It reads the lyric data, the song name and the initial range from the fragment
 * arguments, and fills the adapter with one joined string per lyric line. After the view is
 * created, initViews wires the chooser callback. It also adds a one-shot layout listener that
 * applies the initial range once rows have real heights. The live selection is held in
 * selectedStart and selectedEnd, which the duration text, the row colours and commitSelection all
 * read.
 */
package com.zaltatro.segue.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.util.click.KtvLoginChecker;
import com.zaltatro.segue.adapter.SegueLyricAdapter;
import com.zaltatro.segue.callback.SegueCallback;
import com.zaltatro.segue.helper.LyricDataUtil;
import com.zaltatro.segue.widget.SegueChooseLyricView;

import java.util.ArrayList;
import java.util.List;

/**
 * 接唱-选择演唱歌词分段页
 *
 */
@FragmentId(value = 381956149)
public class SeguePartFragment extends KtvBaseTitleFragment implements View.OnClickListener {


    private TextView selectedTimeView;
    private SegueChooseLyricView lyricListView;
    private SkinButtonCornerView commitButton;
    /**
     * Stays true until the first global layout has applied the initial range, so that block runs
     * only once.
     */
    private boolean needCurPlaying;
    private SegueLyricAdapter lyricAdapter;
    /**
     * Requested initial range, inclusive line indexes; defaults to 0..7 when the arguments carry
     * none.
     */
    private int startPosition;
    private int endPosition;
    /**
     * Current inclusive range as last reported by the chooser view or set after the first layout.
     */
    private int selectedStart;
    private int selectedEnd;

    private LyricData lyricData;

    /**
     * Holds the layout listener so it can be destroyed after its first useful pass.
     */
    private ViewTreeObserverRegister layoutRegister;
    private String songName;
    private String lyricId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugLog.isDebug) {
            DebugLog.log("RecordPartFragment onCreate");
        }
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (DebugLog.isDebug) {
            DebugLog.log("RecordPartFragment onFragmentFirstStart");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initArguments() {
        Bundle args = getArguments();
        lyricData = (LyricData) args.getParcelable("lyricData");
        songName = args.getString("songName", "");
        startPosition = 0;
        endPosition = 7;
        startPosition = args.getInt("record_start_position", startPosition);
        endPosition = args.getInt("record_end_position", endPosition);
        needCurPlaying = true;
        lyricAdapter = new SegueLyricAdapter(getActivity());
        lyricId = args.getString("lyricId");

        // Without lyric data the fragment calls finish(); otherwise the end index is clamped, e.g.
        // with 5 lines a default end of 7 becomes min(4, 7) = 4.
        if (lyricData == null) {
            finish();
        } else {
            //防止数组越界
            endPosition = Math.min(LyricDataUtil.getLineCount(lyricData) - 1,
                    endPosition);


            // Row i of the adapter is line i of the lyric, so adapter positions and lyric line
            // indexes are the same numbers used by the range.
            List<String> textList = new ArrayList<>();
            for (String[] line : lyricData.getWords()) {
                StringBuilder sb = new StringBuilder("");
                for (String word : line) {
                    sb.append(word);
                }
                textList.add(sb.toString());
            }
            lyricAdapter.setList(textList);


        }

    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isDebug) {
            DebugLog.log("RecordPartFragment onCreateView");
        }

        View view = inflater.inflate(R.layout.ktv_record_segue_part_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DebugLog.isDebug) {
            DebugLog.log("RecordPartFragment onViewCreated");
        }
        initDelegates();
        getTitleDelegate().initTitle();
        getTitleDelegate().setTitle(songName);
        getTitleDelegate().getBackButton().setOnClickListener(this);
        initViews(view);
    }


    private void initViews(View view) {
        selectedTimeView = (TextView) view.findViewById(R.id.ktv_part_sel_time);
        lyricListView = (SegueChooseLyricView) view.findViewById(R.id.ktv_record_part_lyricListView);
        commitButton = (SkinButtonCornerView) view.findViewById(R.id.ktv_record_part_btn_commit);
        commitButton.setCorner(DisplayUtil.dip2px(editMode, 20.0F));
        TextView segueTip= (TextView) view.findViewById(R.id.ktv_segue_tip);
        commitButton.setText("唱高亮部分");
        segueTip.setText("接唱方唱其他部分");


        lyricListView.setChooseCallBack(new SegueCallback() {

            @Override
            public void onProgress(int start, int end) {
                // A report with the same start and end as before does not recompute the duration
                // text.
                boolean update = !(start == selectedStart && end == selectedEnd);
                selectedStart = start;
                selectedEnd = end;
                if (update) {
                    updateSelectedDuration();
                }
            }

            @Override
            public void onViewAttached(View view, int position) {
                updateLineColor(view, position);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStateChanged(boolean dragging) {
                // The dragging flag is passed straight to computeDistances with the same 2 and 999
                // row factors used after the first layout.
                setLyricViewEnabled(dragging);
            }

        });

        layoutRegister = new ViewTreeObserverRegister();
        // Drag distances depend on row height, which is only known after layout. So the initial
        // range, the adapter highlight and the distances are set here rather than in initViews.
        layoutRegister.observe(lyricListView, new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (needCurPlaying) {
                    needCurPlaying = false;
                    lyricListView.setRange(startPosition, endPosition);
                    lyricListView.invalidate();
                    // The range is read back from the view after setRange, so the selection state
                    // matches what the view holds.
                    selectedStart = lyricListView.getStartPosition();
                    selectedEnd = lyricListView.getEndPosition();
                    updateSelectedDuration();
                    lyricAdapter.setStartPosition(selectedStart);
                    lyricAdapter.setEndPosition(selectedEnd);
                    lyricAdapter.notifyDataSetChanged();
                    if (lyricListView.getChildCount() > 0) {
                        // Both limits scale with the first row's height; with 60 px rows the
                        // maximum is 60 × 999 = 59940 px and the minimum is 60 × 2 = 120 px.
                        lyricListView.setMaxDistance(lyricListView.getChildAt(0).getHeight() * 999);
                        lyricListView.setMinDistance(lyricListView.getChildAt(0).getHeight() * 2);
                    }
                    if (layoutRegister != null) {
                        layoutRegister.destroy();
                    }
                }
            }
        });
        lyricListView.setAdapter(lyricAdapter);
        // The list scrolls so the line before the start is shown first, only when start ≥ 2; e.g.
        // a start of 5 selects row 4, while a start of 1 leaves the list at the top.
        if (startPosition - 1 > 0) {
            lyricListView.setSelection(startPosition - 1);
        }
        commitButton.setOnClickListener(this);

    }

    private void setLyricViewEnabled(boolean enabled) {
        // The first two arguments are row-count factors for the distances, matching the 2 and 999
        // multipliers applied after the first layout.
        lyricListView.computeDistances(2, 999, enabled);
    }

    /**
     * Duration runs from the begin time of the first selected line to the end of the last selected
     * line. An out-of-range index leaves both ends at 0, so nothing is shown.
     */
    private void updateSelectedDuration() {
        int count = LyricDataUtil.getLineCount(lyricData);
        long start = 0, end = 0;
        if (selectedStart >= 0 && selectedStart < count &&
                selectedEnd >= 0 && selectedEnd < count) {
            start = lyricData.getRowBeginTimes()[selectedStart];
            // The final line's end is taken from the last row of word begin times, e.g. a row
            // begin of 60000 and a row of [0, 400, 800, 1200] give 60000 + 800 = 60800.
            if (selectedEnd == count - 1) {
                long[] lineTimes = lyricData.getRowBeginTimes();
                long[] lineDurations = lyricData.getRowDelayTimes();
                long[][] syllableTimes = lyricData.getWordBeginTimes();
                long[] syllableDurations = null;
                if (syllableTimes != null && syllableTimes.length > 0) {
                    syllableDurations = syllableTimes[syllableTimes.length - 1];
                }

                if (syllableDurations != null &&
                        lineTimes.length >= syllableTimes.length &&
                        lineDurations.length >= syllableTimes.length &&
                        syllableDurations.length > 1) {
                    end = lineTimes[syllableTimes.length - 1] +
                            syllableDurations[syllableDurations.length - 2];
                }
            } else {
                end = LyricDataUtil.getLineEndTime(lyricData, selectedEnd);
            }
        }


        long duration = end - start;
        // A zero or negative duration leaves the previous text unchanged instead of showing a bad
        // value.
        if (duration > 0) {
            selectedTimeView.setText("已选时长" + TimeUtil.formatDuration(duration));
        }
    }

    private void updateLineColor(View lineView, int currentPosition) {
        TextView lineText = (TextView) lineView.findViewById(R.id.ktv_record_lyric_txt);
        TextView scoreText = (TextView) lineView.findViewById(R.id.ktv_record_score);
        int centerPosition = (selectedEnd - selectedStart) / 2 + selectedStart;
        if (selectedStart <= currentPosition && currentPosition <= selectedEnd && currentPosition <= centerPosition) {
            lineText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            scoreText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));

        } else if (selectedStart <= currentPosition && currentPosition <= selectedEnd && currentPosition >= centerPosition) {
            lineText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            scoreText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        } else {
            int color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            lineText.setTextColor(color);
            scoreText.setTextColor(color);
        }
    }


    @Override
    public void onClick(View v) {
        // Click tracking errors are swallowed so that a failing collector can never stop the click
        // from being handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        // A click that KtvLoginChecker.isFastClick(2000) flags is dropped before any action.
        if (KtvLoginChecker.isFastClick(2000)) {
            return;
        }

        if (v == commitButton) {
            commitSelection();
        }  else if (v == getTitleDelegate().getBackButton()) {
            goBack();
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Nothing happens when either index lies outside the lyric, e.g. when there are no lines at
     * all. Otherwise the range is written into this fragment's own arguments bundle under the same
     * keys initArguments reads, and that bundle is handed to SegueMainFragment.
     */
    private void commitSelection() {
        int count = LyricDataUtil.getLineCount(lyricData);
        if (selectedStart >= 0 && selectedStart < count &&
                selectedEnd >= 0 && selectedEnd < count) {
            Bundle bundle = getArguments();
            bundle.putInt("record_start_position", selectedStart);
            bundle.putInt("record_end_position",  selectedEnd);
            bundle.putString("lyricId", lyricId);
            startFragmentFromRecent(SegueMainFragment.class, bundle);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the title back button and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public int getStatusBarActionType() {
        return 3;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
