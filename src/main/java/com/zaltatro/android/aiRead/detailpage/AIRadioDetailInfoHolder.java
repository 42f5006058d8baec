/*
 * Fills and wires the header section of an AI radio detail page. It looks up the header views from
 * an inflated layout, attaches click and touch handlers, and fills the views from two sources: the
 * AIRadioDetail passed to bindData and the AIRadioDetailInfoModel passed to bindInfo. initView
 * must run first, because the other methods use the view fields and the AudioDetailHeader that it
 * creates. That header helper loads the cover, the blur background and the intro dialog, and
 * reacts to scrolling. Subscribe taps and user-page navigation go back to the owning
 * AIRadioDetailMainFragment. The radio id that bindInfo stores is later sent with the intro click
 * statistics.
 */
package com.zaltatro.android.aiRead.detailpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.detailpage.entity.AIRadioDetailInfoModel;
import com.zaltatro.android.audiobook.detail.widget.AudioDetailHeader;
import com.zaltatro.android.audiobook.detail.widget.AudioDetailTagLayout;
import com.zaltatro.android.audiobook.detail.widget.NewProgramSubscibeCornerTextView;
import com.zaltatro.android.audiobook.helper.AiRadioNavigator;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class AIRadioDetailInfoHolder {
    /**
     * Set only in bindInfo and null until then, so an intro click before any info arrives reports
     * a null id.
     */
    String radioId = null;
    private AIRadioDetail dataModel;
    private AudioDetailHeader bottomBarHelper;
    private RelativeLayout contentLayout;
    private ImageView touchMaskView;
    private TextView titleText, nicknameText;
    private TextView summaryText;
    protected NewProgramSubscibeCornerTextView subscribeView;
    private TextView playCountText;
    private RoundedImageView coverImage;
    /**
     * Processed cover URL from the previous bindData call, compared against the new one so the
     * same image is not loaded twice.
     */
    private String lastCoverUrl;
    private AIRadioDetailMainFragment fragment;
    private AudioDetailTagLayout tagLayout;


    public AIRadioDetailInfoHolder(AIRadioDetailMainFragment fragment, AIRadioDetail dataModel) {
        this.fragment = fragment;
        this.dataModel = dataModel;
    }

    /**
     * Does not tear anything down; it only asks the header helper to refresh, and the fragment
     * calls it when the skin changes. The null check covers a call made before initView.
     */
    public void release() {
        if (bottomBarHelper != null) {
            bottomBarHelper.refresh();
        }
    }

    public AudioDetailHeader getBottomBarHelper() {
        return bottomBarHelper;
    }

    /**
     * Order matters: findViews creates every field that the next two calls use. savedInstanceState
     * is not read.
     */
    public void initView(View view, Bundle savedInstanceState) {
        findViews(view);
        initSubscribeState();
        bindListeners();

    }

    private void initSubscribeState() {
        // Sets the badge to unsubscribed whatever data may already be bound.
        subscribeView.setSubscibed(false);
    }

    private void findViews(View view) {
        contentLayout = (RelativeLayout) view.findViewById(R.id.gm2);
        titleText = (TextView) view.findViewById(R.id.ems);
        tagLayout = (AudioDetailTagLayout) view.findViewById(R.id.f26);
        nicknameText = (TextView) view.findViewById(R.id.gm8);
        summaryText = (TextView) view.findViewById(R.id.gm_);
        subscribeView = (NewProgramSubscibeCornerTextView) view.findViewById(R.id.gm9);
        playCountText = (TextView) view.findViewById(R.id.gm6);
        touchMaskView = (ImageView) view.findViewById(R.id.gm0);
        coverImage = (RoundedImageView) view.findViewById(R.id.emo);
        // The header helper shares the same root view and fragment, and it exists only from this
        // point on.
        bottomBarHelper = new AudioDetailHeader(view, fragment);
        // The tag row starts hidden, and nothing in this class shows it again.
        tagLayout.setVisibility(View.GONE);
    }


    private void bindListeners() {
        nicknameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are caught and ignored, so analytics errors cannot stop the
                // click's real action.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // A user id of zero or less means there is no author page to open, so the tap only
                // gets tracked.
                if (dataModel.getUserId() > 0) {
                    AiRadioNavigator.openAiUserPage(fragment, dataModel.getUserId(), dataModel.getAvatarUrl(), dataModel.getNickname(), false);
                }
            }
        });
        // consumes every touch on the mask so it does not reach the views below
        touchMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                return true;
            }
        });
        // throttleFirst lets the first click through and drops further clicks for 500 ms, so a
        // double tap sends a single subscribe request.
        RxViewUtil.clicks(subscribeView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                fragment.onSubscribeClick(subscribeView);
            }
        });
        summaryText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // The summary text and the whole content area run the same steps: report an intro
                // click with the radio id from bindInfo, then open the intro dialog with the
                // current data model.
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.RADIO_INTRO_CLICK).setIvar1(radioId).setSvar1("有声电台/AI电台"));
                bottomBarHelper.showAiReadDialog(fragment,dataModel);
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.RADIO_INTRO_CLICK).setIvar1(radioId).setSvar1("有声电台/AI电台"));
                bottomBarHelper.showAiReadDialog(fragment,dataModel);
            }
        });
    }

    public void onScrollChanged(int currentY, int maxY) {
        bottomBarHelper.onScrollChanged(currentY);
    }


    public void reset() {

    }


    /**
     * The title is always updated, but the cover is reloaded only when the processed URL changes.
     * Example: two calls with the same non-empty cover URL load it once, and the second call
     * returns right after setting the title. An empty URL never counts as a match, so every call
     * with no cover falls through and loads the blur background again.
     */
    public void bindData(AIRadioDetail data) {
        titleText.setText(data.getName());
        String coverUrl = DisplayUtils.getImageUrl(fragment.getContext(),data.getCoverUrl(),2,true);
        if (!TextUtils.isEmpty(coverUrl)&&coverUrl.equalsIgnoreCase(lastCoverUrl)){
            return;
        }else {
            lastCoverUrl = coverUrl;
        }
        if (!StringUtils.isEmpty(lastCoverUrl)) {
            bottomBarHelper.loadCoverImage(fragment, lastCoverUrl, coverImage);
        }else {
            bottomBarHelper.loadBlurBackground();
        }
    }

    /**
     * A null model or null data payload is tolerated: the nickname and summary get hidden, and the
     * counts are left as they were.
     */
    public void bindInfo(AIRadioDetailInfoModel model) {
        String nickName = null;
        if (model != null&&model.getData()!=null) {
            nickName = model.getData().getNickname();
            radioId = model.getData().getRadio_id();
        }
        if (!TextUtils.isEmpty(nickName)) {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(nickName);
        } else {
            nicknameText.setVisibility(View.GONE);
        }
        if (model != null&&model.getData()!=null) {
            // The subscribe count string is parsed to a long, with 0L passed as the default, and
            // then formatted. setSubscribeText also makes the badge visible.
            String subscribeCount = com.zaltatro.android.netmusic.search.exposure.CountFormatter.formatCount(StringUtils.parseLong(model.getData().getSubscribe_count(), 0L));
            setSubscribeText(subscribeCount);

            AudiobookViewUtils.setCountTextLongFromString(model.getData().getPlay_count(), playCountText);
        }


        if (model != null&&model.getData()!=null&&!TextUtils.isEmpty(model.getData().getSummary())) {
            summaryText.setVisibility(View.VISIBLE);
            // Only the first non-empty line of the summary is shown in the header.
            summaryText.setText(AudioBookNavigator.extractFirstNonEmptyLine(model.getData().getSummary()));
        } else {
            summaryText.setVisibility(View.GONE);
            // After the summary is hidden, the header helper is asked to update its layout.
            bottomBarHelper.updateLayout();
        }
    }

    /**
     * Makes the badge visible even when the count text is empty.
     */
    public void setSubscribeText(String countText) {
        subscribeView.setSubscriberText(countText);
        subscribeView.setVisibility(View.VISIBLE);
    }
}
