/*
 * Shows a recommendation strip, an icon and a title, for the current video's partner and opens its
 * link on click. updateRecommendView hides the strip, records parter_id and asks
 * SvRecommendManager for data. showRecommendView draws the loaded entity only if it still matches
 * the recorded id, the delegate is not destroyed and long-audio mode is on. Playback, toggle and
 * swipe-tab events from EventBus then show or hide the strip through setRecommendVisible, which
 * needs a positive id and a non-empty title to show it. attachEventBus must run for those events
 * to arrive, and destroy unregisters and makes late loads be ignored.
 */
package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.shortvideo.entity.SvRecommendEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.event.PlaybackState;
import com.zaltatro.android.app.player.shortvideo.event.ToggleEvent;
import com.zaltatro.android.app.player.shortvideo.cache.ContributeBtnManager;
import com.zaltatro.android.app.player.shortvideo.cache.SvRecommendManager;
import com.zaltatro.android.app.player.shortvideo.config.ShortVideoConfig;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.download.DkDownloadManager;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.TraceEventTask;
import com.zaltatro.glide.RoundedCornersTransformation;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

public class RecommendViewDelegate {
    /**
     * Set by the PlaybackState and ToggleEvent handlers. showRecommendView reads it to decide
     * whether a freshly loaded recommendation becomes visible at once.
     */
    private boolean hiddenByPlayer = false;

    /**
     * True after destroy and false again after attachEventBus. A recommendation that arrives while
     * it is true is dropped.
     */
    private boolean destroyed;
    private RecommendCallback callback;
    private View bindViews;
    private ImageView recommendIcon;
    private TextView recommendTitle;
    /**
     * Partner id of the current video, or -1 when there is none. It starts at 0, and any value of
     * zero or less keeps the strip from showing.
     */
    private int parterId;

    public interface RecommendCallback {
        void onRecommendHide();

        Context getHostContext();
    }

    public RecommendViewDelegate(View rootView, RecommendCallback callback) {
        this.callback = callback;
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        bindViews = rootView.findViewById(R.id.jg0);
        recommendIcon = (ImageView) rootView.findViewById(R.id.jg1);
        recommendTitle = (TextView) rootView.findViewById(R.id.jg2);
    }

    /**
     * Returns the runtime class name, so a subclass gets its own key.
     */
    protected String getEventKey() {
        return getClass().getName();
    }

    public void updateRecommendView(SvVideoInfoEntity.DataBean dataBean) {

        // Hiding first resets parterId to -1 and clears the old tag and click listener, so nothing
        // from the previous video stays tappable while the new request is pending.
        hideRecommendView();
        if (dataBean != null && dataBean.parter_id > 0) {
            // Recorded before the request so the reply can be matched. If video A (id 5) is
            // replaced by video B (id 7) before A's reply lands, parterId is 7 and the reply for 5
            // is ignored in showRecommendView.
            this.parterId = dataBean.parter_id;
            if (DebugLog.isDebug) {
                DebugLog.log("SvRecommendManager", "SvRecommendDelegate updateRecommendView mParterId:" + parterId + ",name:" + dataBean.nickname);
            }
            SvRecommendManager.getInstance().requestRecommend(dataBean, new SvRecommendManager.RecommendListener() {
                @Override
                public void onRecommendLoaded(SvRecommendEntity svRecommendEntity) {

                    showRecommendView(svRecommendEntity);
                }
            });
        } else {
            if (DebugLog.isDebug) {
                DebugLog.log("SvRecommendManager", "SvRecommendDelegate updateRecommendView not parter_id  name:" + (dataBean != null ? dataBean.nickname : ""));
            }
            this.parterId = -1;
        }

    }

    //条转跳转
    private void openRecommendLink(SvRecommendEntity.DataBean dataBean) {

        // A null or empty url ends here without opening anything.
        if (TextUtils.isEmpty(dataBean.getUrl())) {

            if (DebugLog.isDebug) DebugLog.log("SvRecommendManager", "jump url is null");
            return;
        }
        if (DebugLog.isDebug) DebugLog.log("SvRecommendManager", "jump dataBean:" + dataBean.toString());
        // Type 1 starts a web activity on the application context. Type 2 opens a web fragment
        // with the url passed as both arguments. Any other type does nothing.
        if (dataBean.getType() == 1) {

            KugouWebUtils.startWebActivity(KGCommonApplication.getContext(), dataBean.getUrl());

        } else if (dataBean.getType() == 2) {
            KugouWebUtils.openWebFragment(dataBean.getUrl(), dataBean.getUrl());
        }
    }


    /**
     * Called by showRecommendView just before the strip is filled in. It is skipped when no
     * callback was supplied.
     */
    private void notifyCallbackHide() {
        if (callback != null) {
            callback.onRecommendHide();
        }
    }

    /**
     * 宿主未提供context时回退到Application的context
     */
    private Context resolveContext() {
        Context context = null;
        if (callback != null) {
            context = callback.getHostContext();
        }
        if (context == null) {
            context = KGCommonApplication.getContext();
        }
        return context;
    }


    public void setRecommendVisible(boolean visible) {
        // Showing needs both a positive partner id and a title that showRecommendView has filled
        // in. With an empty title the call leaves visibility unchanged instead of hiding.
        if (visible && parterId > 0) {
            if (recommendTitle != null && !TextUtils.isEmpty(recommendTitle.getText())) {
                PlayerUtils.showViews(bindViews);
            }
        } else {
            // Any hide request, or a show request with no partner id, makes the strip invisible.
            PlayerUtils.invisibleViews(bindViews);
        }
    }

    public void onEventMainThread(PlaybackState event) {
        // Shown only when the event reports playing and not paused. Every other state hides it
        // and sets hiddenByPlayer.
        if (event.isPlaying() && !event.isPaused()) {
            hiddenByPlayer = false;
            // This still goes through the id and title checks in setRecommendVisible, so playback
            // alone cannot show an empty strip.
            setRecommendVisible(true);
        } else {
            hiddenByPlayer = true;
            setRecommendVisible(false);
        }
    }

    public void onEventMainThread(ToggleEvent event) {
        // A toggle turned off sets hiddenByPlayer. Showing also requires long-audio mode.
        hiddenByPlayer = !event.enabled;
        // hiddenByPlayer follows the toggle alone. Showing also depends on long-audio mode and on
        // the checks in setRecommendVisible.
        if (event.enabled && PlayerSettings.isLongAudio()) {
            setRecommendVisible(true);
        } else {
            setRecommendVisible(false);
        }
    }

    public void onEventMainThread(PlayerSwipeTabViewPagerLayout.SwipeTabEvent event) {
        // Swipe events are ignored until ShortVideoConfig reports the player ready. Only what == 1
        // is handled.
        if (!ShortVideoConfig.isPlayerReady()) return;
        if (event.getWhat() == 1) {
            // Argument 0 is read as the new page and argument 2 as the previous page, both unboxed
            // from Integer.
            int newPager = (Integer) event.getArgument(0);
            int prePager = (Integer) event.getArgument(2);

            //折叠播放页面
            boolean backToCover = 0 == newPager;

            //切换到音频mv
            boolean switchMv = 1 == newPager && prePager == 3;

            // Moving to page 0 hides the strip. Moving from page 3 to page 1 makes it follow
            // isShowCcEntry. Every other page change leaves it as it is.
            if (backToCover) {
                //折叠播放页面时要隐藏按钮
                setRecommendVisible(false);
            } else if (switchMv) {
                setRecommendVisible(PlayerSettings.isShowCcEntry());
            }
        }
    }

    public void hideRecommendView() {
        if (DebugLog.isDebug) {
            DebugLog.log("SvRecommendManager", "hideRecommendView");
        }
        // Clears the contribute button's guide flag, which showRecommendView sets to true.
        ContributeBtnManager.getInstance().setGuideShown(false);

        parterId = -1;
        PlayerUtils.invisibleViews(bindViews);
        if (bindViews != null) {
            // With the tag and listener cleared, a tap after hiding neither opens a link nor
            // reports a click.
            bindViews.setTag(null);
            bindViews.setOnClickListener(null);
        }
    }

    public void attachEventBus() {
        destroyed = false;
        // Re-syncs visibility on attach. The strip is shown only if the CC entry setting is on and
        // a partner id is recorded, and setRecommendVisible still requires a title.
        if (PlayerSettings.isShowCcEntry() && parterId > 0) {
            setRecommendVisible(true);
        } else {
            setRecommendVisible(false);
        }
        try {
            // Registering lets the onEventMainThread methods receive events. Any
            // EventBusException, such as one from a repeated attach, is swallowed.
            EventBus.getDefault().register(this);
        } catch (EventBusException ignored) {
        }
    }

    public void destroy() {
        try {
            // Unregister errors are swallowed. The views, parterId and title are left as they are;
            // only the destroyed flag stops pending loads from drawing.
            EventBus.getDefault().unregister(this);
        } catch (EventBusException e) {
        }
        if (DebugLog.isDebug) {
            DebugLog.log("SvRecommendManager", "showRecommendView destory mParterId:" + parterId);
        }

        destroyed = true;
    }

    private void showRecommendView(SvRecommendEntity svRecommendEntity) {
        if (DebugLog.isDebug) {
            DebugLog.log("SvRecommendManager", "showRecommendView mParterId:" + parterId + ",svRecommendEntity:" + svRecommendEntity.toString());
        }

        // These checks drop replies whose id changed since the request, replies that arrive after
        // destroy, and replies outside long-audio mode. Nothing is reported in those cases.
        if (parterId == svRecommendEntity.getParter_id() && !destroyed && PlayerSettings.isLongAudio()) {

            // Marks the contribute button guide as shown and notifies the host through
            // onRecommendHide before the strip is filled.
            ContributeBtnManager.getInstance().setGuideShown(true);
            notifyCallbackHide();
            // The view is shown here only when hiddenByPlayer is false. Otherwise it stays hidden
            // until setRecommendVisible(true) runs.
            if (!hiddenByPlayer) {
                PlayerUtils.showViews(bindViews);
            }
            // The title is set even when the strip stays hidden, so a later
            // setRecommendVisible(true) can pass its non-empty-title check.
            recommendTitle.setText(svRecommendEntity.getData().getTitle());
            // The icon is center-cropped and then given 2 dp rounded corners. A placeholder
            // drawable shows until the image arrives.
            Glide.with(resolveContext())
                    .load(svRecommendEntity.getData().getIcon())
                    .placeholder(com.zaltatro.common.R.drawable.kg_sv_contribute_red_icon)
                    .bitmapTransform(new BitmapTransformation[]{new CenterCrop(resolveContext()), new RoundedCornersTransformation(KGCommonApplication.getContext(), DisplayUtils.dip2px(2.0F), DisplayUtils.dip2px(2.0F))})
                    .into(recommendIcon);
            // The tag carries the entity to the click listener, which reads it back instead of
            // capturing it. Clearing the tag in hideRecommendView therefore disables the click.
            bindViews.setTag(svRecommendEntity);

            bindViews.setOnClickListener(new View.OnClickListener() {
                public void handleRecommendClick(View v) {
                    // A null tag, or a tag of another type, makes the click do nothing.
                    if (v.getTag() instanceof SvRecommendEntity) {
                        SvRecommendEntity svRecommendEntity = (SvRecommendEntity) v.getTag();
                        openRecommendLink(svRecommendEntity.getData());
                        StatisticsReporter.report(new TraceEventTask(TraceEvents.SV_RECOMMEND_CLICK).setSvar1(String.valueOf(svRecommendEntity.getParter_id())));
                        // Quiet download starts only if the short video manager is ready, the
                        // setting selienceDownloadEnable equals 1 and tryAutoDownload(2) returns
                        // true. The start is then reported with the saved source as text.
                        if (ShortVideoManager.getInstance().isReady() && ShortVideoSettings.getInt("selienceDownloadEnable", 0) == 1 && DkDownloadManager.getInstance().tryAutoDownload(2)) {

                            String staySource = DkDownloadManager.getInstance().getSavedSource() + "";
                            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_quietdownload_start", "", "2", staySource + "");
                        }
                    }
                }

                @Override
                public void onClick(View v) {
                    // Click-tracking errors are swallowed so they cannot stop the click from being
                    // handled.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    handleRecommendClick(v);
                }
            });
            // One show event is reported for each successful bind, whether or not the strip became
            // visible.
            StatisticsReporter.report(new TraceEventTask(TraceEvents.SV_RECOMMEND_SHOW).setSvar1(String.valueOf(svRecommendEntity.getParter_id())));

        }
    }

}
