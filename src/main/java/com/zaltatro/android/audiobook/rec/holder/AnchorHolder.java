/*
 * Shows a tips card on the recommendation page that invites the user either to become an anchor or
 * to publish audio. bind reads the entrance switch and the anchor status from the PlaybackItem's
 * play info and calls updateState, which sets the texts and the isAnchor flag, and reports a show
 * event when the tips container was not already visible. A click on the action button (or, for the
 * recommend source, on the whole content layout) reaches onActionClick. For a user without a valid
 * login it only opens a Flutter route; otherwise it opens the upload page or the anchor web page
 * depending on isAnchor, then reports the click. The optional alert icon and feedback views get
 * their own listeners in the constructor.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.flexowebview.uploadaudio.UploadAudioUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.AudioBookPreference;
import com.zaltatro.android.audiobook.PlaybackItem;
import com.zaltatro.android.audiobook.n.AnchorEntranceManager;
import com.zaltatro.android.audiobook.n.AnchorUtils;
import com.zaltatro.android.audiobook.helper.AudioBookDialogGuard;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 推荐页主播tips
 */

public class AnchorHolder extends AudioBookBaseViewHolder {

    private View tipsContainer;
    private Button actionButton;
    private TextView tipsView;

    /**
     * Stays false until updateState runs, so a click before any bind takes the non-anchor path.
     */
    private boolean isAnchor = false; // 操作成为主播或者发布声音
    /**
     * Reported as svar1 in both the show and the click events; the constructor replaces this
     * default with its argument.
     */
    private int sourceType = TYPE_REC_SOURCE;
    private static final int TYPE_REC_SOURCE = 1;

    public AnchorHolder(View itemView, DelegateFragment fragment, int sourceType) {
        super(itemView, fragment);
        tipsContainer = findView(R.id.iwb);
        actionButton = (Button) findView(R.id.iwd);
        tipsView = (TextView) findView(R.id.iwc);
        actionButton.setOnClickListener(this);
        // Only the recommend source makes the whole content layout clickable; other sources
        // respond only to the button. The check uses the parameter because the field is assigned a
        // few lines below.
        if (sourceType == TYPE_REC_SOURCE) {
            itemView.findViewById(com.zaltatro.common.R.id.content_layout).setOnClickListener(this);
        }

        this.sourceType = sourceType;
        ImageView alert = (ImageView) itemView.findViewById(R.id.iwe);
        // The alert icon is optional in the layout. When it is hidden it is INVISIBLE rather than
        // GONE, so it keeps its space.
        if (alert != null) {
            if (AudioBookDialogGuard.shouldShowGuide()) alert.setVisibility(View.VISIBLE);
            else alert.setVisibility(View.INVISIBLE);

            alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onAlertClick(v);
                }

                public void onAlertClick(View v) {
                    // Turns off the short-dialog preference and reports a trace; the icon's
                    // visibility is left unchanged until the next construction.
                    AudioBookPreference.getInstance().setNeedShowShortDialog(false);
                    StatisticsReporter.reportTrace(EasyTraceKeys.CLICK_AUDIOBOOK_ALERT);
                }
            });
        }

        View feedback = itemView.findViewById(R.id.iwf);
        // Hidden on API level 19 and below; the listener below is still attached in every case.
        if (feedback != null && Build.VERSION.SDK_INT <= 19) {
            feedback.setVisibility(View.GONE);
        }
        if (feedback != null) {
            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    openSurvey(v);
                }

                public void openSurvey(View v) {
                    KugouWebUtils.openWebFragment("", "http://survey.example/fb/app/home/100021");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onActionClick(v);
    }

    public void onActionClick(View v) {
        super.onClick(v);

        // Returns before the statistics call, so the click event is reported only for logged-in
        // users.
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startFlutterRoute(fragment, "其他");
            return;
        }
        if (isAnchor) {
            UploadAudioUtils.openUploadPage(fragment, true);
        } else {
            AudioBookNavigator.openActivityWeb(fragment);
        }

        // svar2 carries the button text currently shown, which tells the become-anchor clicks
        // apart from the publish clicks.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceKeys.CLICK_AUDIOBOOK_ANCHOR_ENTRY)
                .setSvar1(String.valueOf(sourceType))
                .setSvar2(AnchorUtils.getTextSafe(actionButton))
                .setFo(fragment.getSourcePath()));
    }

    @Override
    public void bind(RadioItem item, int position) {
        super.bind(item, position);
        PlaybackItem playbackItem = (PlaybackItem) item;

        // A disabled entrance still shows the card, in the non-anchor state. Status 1 means
        // anchor, and 0 or 2 means not an anchor; a null play info or any other status leaves the
        // previous state and texts untouched.
        if (!AnchorEntranceManager.getInstance().isEntranceEnabled()) {
            updateState(false);
        } else if (playbackItem.getPlayInfo() != null) {
            if (playbackItem.getPlayInfo().getAnchorStatus() == 1) {
                updateState(true);
            } else if (playbackItem.getPlayInfo().getAnchorStatus() == 0
                    || playbackItem.getPlayInfo().getAnchorStatus() == 2) {
                updateState(false);
            }
        }
    }

    private void updateState(boolean isAnchor) {
        // Visibility is read before showViews, so the show event fires only on a change from
        // hidden to visible, not on every rebind.
        boolean hasShown = PlayerUtils.isViewVisible(tipsContainer);
        PlayerUtils.showViews(new View[]{tipsContainer});

        this.isAnchor = isAnchor;
        if (isAnchor) {
            tipsView.setText(com.zaltatro.common.R.string.kg_longaudio_anchor_create_tips);
            actionButton.setText(com.zaltatro.common.R.string.kg_longaudio_anchor_create);
        } else {
            tipsView.setText(com.zaltatro.common.R.string.kg_longaudio_become_anchor_tips);
            actionButton.setText(com.zaltatro.common.R.string.kg_longaudio_become_anchor);
        }
        if (!hasShown) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.SHOW_AUDIOBOOK_ANCHOR_ENTRY)
                    .setSvar1(String.valueOf(sourceType))
                    .setSvar2(AnchorUtils.getTextSafe(actionButton))
                    .setFo(fragment.getSourcePath()));
        }
    }
}
