/*
 * Shows a play-mode picker with three options (order, shuffle, repeat) as a dialog that does not
 * dim what is behind it. The constructor inflates the layout, wires the click listeners and marks
 * the option that matches the stored PlayModeSetting value. Callers show it through onPanelSlide
 * or adjustBottomPadding, which set the bottom padding before showing. A click on an option
 * reports a statistics event, broadcasts a switch_playmode intent carrying the mode number, and
 * dismisses. A click on the root view only dismisses.
 */
package com.zaltatro.android.app.child;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class PlayModeDialog extends BaseDialog implements View.OnClickListener {

    KGTransTextView orderButton;
    KGTransTextView shuffleButton;
    KGTransTextView repeatButton;
    ImageView iconView;
    View footerView;
    /**
     * Mode read from PlayModeSetting at construction: 1 is order, 3 is shuffle and 2 is repeat,
     * the same numbers onOptionClicked sends.
     */
    int playMode;
    Context context;
    View rootView;
    public PlayModeDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.fs);
        setAnimationStyle(com.zaltatro.common.R.style.PlayerQueueListAnimation);
        // Clearing FLAG_DIM_BEHIND keeps the content behind the dialog at full brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        rootView = findViewById(R.id.cqt);
        orderButton = (KGTransTextView) findViewById(R.id.cs8);
        shuffleButton = (KGTransTextView) findViewById(R.id.cs9);
        repeatButton = (KGTransTextView) findViewById(R.id.cs_);
        iconView = (ImageView) findViewById(R.id.cre);
        footerView = findViewById(R.id.crf);
        orderButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        // Tapping the root area collects the click and closes the dialog without changing the
        // mode.
        rootView.setOnClickListener(new View.OnClickListener() {
            public void dismissAfterClick(View view) {
                dismiss();
            }
            @Override
            public void onClick(View view) {
                // DataCollector failures are swallowed so the click handling after them still
                // runs.
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable ignored) {}

                dismissAfterClick(view);
            }
        });

        styleOption(orderButton);
        styleOption(shuffleButton);
        styleOption(repeatButton);
        loadPlayMode();
    }

    /**
     * Options are dimmed to 60% alpha and become fully opaque while pressed.
     */
    private void styleOption(KGTransTextView view) {
        view.setNormalAlpha(0.6F);
        view.setPressedAlpha(1.0F);
    }

    private void loadPlayMode() {
        this.playMode = PlayModeSetting.getInstance().getPlayMode();
        selectMode(this.playMode);
    }

    /**
     * Marks the button for mode i as pressed, focusable and selected; shuffle (3) and repeat (2)
     * also get the highlight text color. Any other value leaves all buttons unmarked.
     */
    private void selectMode(int i) {
        if(i==1) {
            orderButton.setPressed(true);
            orderButton.setFocusable(true);
            orderButton.setSelected(true);
        } else if(i==3) {
            shuffleButton.setPressed(true);
            shuffleButton.setFocusable(true);
            shuffleButton.setSelected(true);
            highlightOption(shuffleButton);
        }else if(i==2) {
            repeatButton.setPressed(true);
            repeatButton.setFocusable(true);
            repeatButton.setSelected(true);
            highlightOption(repeatButton);
        }
    }

    private void highlightOption(KGTransTextView view) {
        // Uses the third entry of PlayerSettings.gradientColors as the highlight color, so that
        // array needs at least three entries.
        view.setTextColor(PlayerSettings.gradientColors[2]);
    }

    /**
     * Sets the root's bottom padding before showing, keeping the other three paddings: 110 dp when
     * the bottom bar is visible, otherwise 80 dp. slideOffset is passed to showAt unchanged.
     */
    public void adjustBottomPadding(View view, int slideOffset, boolean isShowBottomBar) {
        final int defaultPadding = DisplayUtils.dpToPx(80f);
        int bottomPadding = isShowBottomBar ? DisplayUtils.dpToPx(110f) : defaultPadding;

        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(),
                rootView.getPaddingRight(), bottomPadding);
        super.showAt(view, slideOffset);
    }

    protected void initViews() {
    }
    @Override
    protected void fillActions(ArrayList<ActionItem> actionItems) {
    }

    @Override
    protected void onPrepareShow() {}

    /**
     * Applies the padding, shows the dialog at the given view, then registers it with
     * DataCollector; registration errors are ignored so showing is not affected.
     */
    public void onPanelSlide(View view, int slideOffset, boolean isShowBottomBar) {
        adjustBottomPadding(view, slideOffset, isShowBottomBar);
        try {
            DataCollector.getInstance().register(this);
        } catch (Throwable ignored) {}
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().collect(view);
        } catch (Throwable ignored) {}

        onOptionClicked(view);
    }
    /**
     * Maps the clicked view id to a mode number (cs8 to 1, cs9 to 3, cs_ to 2). Any other id
     * leaves -1, which is still reported and broadcast.
     */
    public void onOptionClicked(View view) {
        int playMode = -1;
        String svar1 = "";
        switch (view.getId()) {
            case R.id.cs8:
                playMode = 1;
                svar1 = "";
                break;
            case R.id.cs9:
                playMode = 3;
                svar1 = "";
                break;
            case R.id.cs_:
                playMode = 2;
                svar1 = "";
                break;
            default:
                break;
        }
        EasyTraceTask easyTraceTask = new EasyTraceTask(StatisticsKeys.PLAY_MODE_CLICK);
        easyTraceTask.setSvar1(svar1);
        StatisticsReporter.report(easyTraceTask);
        // The dialog does not write PlayModeSetting itself; the new mode leaves only as the
        // PlayMode extra of this broadcast.
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.switch_playmode");
        intent.putExtra("PlayMode", playMode);
        BroadcastHelper.send(intent);
        dismiss();
    }

}
