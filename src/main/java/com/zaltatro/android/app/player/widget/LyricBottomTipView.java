/*
 * Shows an animated hint bar under the lyrics when the current artist name contains one of the
 * keywords, limited by a per-day counter. Player events reach TipPresenter, which calls updateTip,
 * showTip or hideTip on this view. showTip checks the keyword, a per-artist preference value and
 * the daily quota before it makes the bar visible and restarts the text animation. Panel offset
 * events move the bar vertically.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.domain.radio.event.PanelOffsetEvent;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Calendar;

/**
 * 歌词底部的提示栏
 */
public class LyricBottomTipView extends BaseMvpFrameLayout implements MvpView {
    private LyricTipTextView tipView;
    /**
     * Checked in order, so the first keyword contained in the artist name is the one shown.
     */
    private static final String artistKeywords[] = {"王源","王俊凯","毛不易"};

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public LyricBottomTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LyricBottomTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.c6w, this);
    }

    @Override
    protected void bindViews(View parent) {
        tipView = parent.findViewById(R.id.lhs);
    }

    @Override
    protected void onSetup() {

    }

    /**
     * Kept separate from createPresenter so a subclass can supply a different TipPresenter.
     */
    protected TipPresenter newPresenter() {
        return new TipPresenter(this);
    }


    private void updateTip() {
        // The tip is tied to blur level 1, and any other level hides it.
        if (PlayerSettings.blurLevel == 1) {
            showTip();
        } else {
            hideTip();
        }
    }

    private void hideTip() {
        // Acts only when visible, so repeated hide events do nothing.
        if(getVisibility() == View.VISIBLE){
            tipView.stopAnimation();
            setVisibility(View.GONE);
        }
    }

    private void showTip() {
        String findKeyword = findKeywordInArtist();
        if(!TextUtils.isEmpty(findKeyword)){
            // The quota is checked last, and && skips it when shouldShowTip fails, so only tips
            // that are actually shown are counted.
            if(shouldShowTip() && checkDailyQuota()){
                setVisibility(View.VISIBLE);
                tipView.setText("可在歌词设置切换"+findKeyword+"字体");
                tipView.restartAnimation();
            }else{
                tipView.stopAnimation();
                setVisibility(View.GONE);
            }
        }else{
            tipView.stopAnimation();
            setVisibility(View.GONE);
        }
    }
    private String findKeywordInArtist(){
        for (int i = 0; i < artistKeywords.length; i++) {
            if (PlaybackServiceUtil.getCurrentArtistName().contains(artistKeywords[i])){
                return artistKeywords[i];
            }
        }
        return "";
    }

    private boolean shouldShowTip(){
        // These checks use exact equality, while findKeywordInArtist uses contains. An artist name
        // that only contains a keyword is never suppressed here.
        if(PlaybackServiceUtil.getCurrentArtistName().equals("王源") && UserPrefs.getKey144Value() == 254){
            return false;
        }
        if(PlaybackServiceUtil.getCurrentArtistName().equals("王俊凯") && UserPrefs.getKey144Value() == 255){
            return false;
        }
        if(PlaybackServiceUtil.getCurrentArtistName().equals("毛不易") && UserPrefs.getKey144Value() == 256){
            return false;
        }
        return true;
    }

    // 每天最多展示有限次数，过了当天零点后重置计数
    private boolean checkDailyQuota(){
        // The stored date is the next local midnight. Before that time, a counter above 100
        // refuses the show; otherwise the counter is incremented and the tip is allowed. After
        // that time, the next midnight is stored and the counter is reset to 0, which also allows
        // a show. Counts 0 through 100 then each pass, so 102 shows fit in one day.
        long nowTime = Calendar.getInstance().getTimeInMillis();

        if(nowTime < AudioEffectPreferences.getInstance().getStarFontTipShowDate()){
            if(AudioEffectPreferences.getInstance().getStarFontTipShowTimes() > 100){
                return false;
            }else{
                int times = AudioEffectPreferences.getInstance().getStarFontTipShowTimes();
                AudioEffectPreferences.getInstance().setStarFontTipShowTimes(times + 1);
                return true;
            }
        }else{
            Calendar calendar = Calendar.getInstance();
            // Tomorrow's date with all time fields zeroed gives the next midnight in the default
            // time zone.
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            AudioEffectPreferences.getInstance().setStarFontTipShowDate(calendar.getTimeInMillis());
            AudioEffectPreferences.getInstance().setStarFontTipShowTimes(0);
            return true;
        }
    }


    public static class TipPresenter extends BasePresenter<LyricBottomTipView> {
        public TipPresenter(LyricBottomTipView view) {
            super(view);
        }

        /**
         * Returns early when the presenter holds no view. Event 11 re-checks the blur level, and
         * events 1, 3 and 13 hide the bar. Event 2 shows it only when the play queue is not empty,
         * and it skips the blur check.
         */
        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (this.getView() == null)return;
            switch (event.getWhat()) {
                case 11:
                    getView().updateTip();
                    return;
                case 1:
                case 3:
                case 13:
                    getView().hideTip();
                    return;
                case 2:
                    if (PlaybackServiceUtil.getQueueSize() > 0){
                        getView().showTip();
                    }
                    return;
                default:
                    return;
            }
        }



        public void onEventMainThread(PanelOffsetEvent flowZoneUtils) {
            if (this.getView() == null)return;
            // Only type 48 moves the bar, which is shifted up by the panel offset.
            if (flowZoneUtils.type == 48) {
                getView().setTranslationY(-flowZoneUtils.offset);
            }
        }

    }

}
