/*
 * Shows a multi-line lyric block across the bottom third of the screen and reacts to player and
 * lyric events. onViewCreated fixes the lyric view's size, colours, spacing and click behaviour,
 * then leaves it hidden. The nested presenter then shows, hides and restyles it as
 * PlayerPresenter.PlayerEvent and LyricChangeEvent arrive. A tap on the lyrics when
 * PlayerSettings.blurLevel is 3 posts PlayerEvent code 4 and copies blurLevel into shadowLevel.
 * Those static settings are therefore state shared between this view and the rest of the player.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.BaseMvpPercentRelativeLayout;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.List;

public class PlayerXFullLyricView extends BaseMvpPercentRelativeLayout implements MvpView {

    /**
     * Assigned in onViewCreated. getLyricView returns null until then.
     */
    private MultipleLineLyricView lyricView;

    public PlayerXFullLyricView(Context context) {
        super(context);
        initParams();
    }

    public PlayerXFullLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerXFullLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.c8f, this);
    }

    @Override
    protected void onViewCreated(View view) {
        lyricView = (MultipleLineLyricView) view.findViewById(R.id.cp1);

        lyricView.setCanSlide(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lyricView.getLayoutParams();
        // Height is one third of the second entry of DisplayUtils.getScreenSize. On a
        // 2400-pixel-tall screen that is 800 pixels, and the block is pinned to the bottom of this
        // layout.
        layoutParams.height = DisplayUtils.getScreenSize(getContext())[1] / 3;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lyricView.setLayoutParams(layoutParams);
        // Starts hidden. PlayerEvent code 3 later makes both this layout and the lyric view
        // visible.
        lyricView.setVisibility(View.GONE);
        lyricView.setPressColor(getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        // Per-cell click and long-click handling are both off, and taps are reported through the
        // whole-view listener set below.
        lyricView.setCellClickEnable(false);
        lyricView.setCellLongClickEnable(false);
        lyricView.setTextColor(Color.parseColor("#bfFFFFFF"));
        lyricView.setDefaultMessageStyle(-1);
        lyricView.setBreakFactor(0.7f);
        // Highlight zoom is opt-in. Only a config value of exactly 1 enables it, and the default
        // of 0 leaves it off. When it is on, the highlighted text is scaled by 1.15.
        if (ConfigManager.getInstance().getInt(AppConstants.PLAYER_LYRIC_HIGHLIGHT_ZOOM, 0) == 1) {
            lyricView.setHighLightZoomEnable(true);
            lyricView.setTextHighLightZoom(1.15f);
        }
        // Row margin and sub-lyric top margin are given in dp and converted to pixels for the
        // display density. Line spacing is passed as a raw 3.
        lyricView.setCellRowMargin(DisplayUtil.dip2px(getContext(), 10f));
        lyricView.setCellLineSpacing(3);
        lyricView.setSubLyricMarginTop(DisplayUtil.dip2px(getContext(), 3f));
        lyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
        // onLyricViewClick first records the click, swallowing any Throwable from collection. It
        // then applies the same blur-level check as onLyricClick.
        lyricView.setOnLyricViewClickListener(new BaseLyricView.OnLyricViewClickListener() {

            void trackLyricClick(View v) {
                // Only when blurLevel is 3: posts PlayerEvent code 4 on the default bus and copies
                // blurLevel into shadowLevel so the two shared settings agree.
                if (PlayerSettings.blurLevel == 3) {
                    EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 4));
                    if (PlayerSettings.shadowLevel != PlayerSettings.blurLevel) {
                        PlayerSettings.shadowLevel = PlayerSettings.blurLevel;
                    }
                }
            }

            @Override
            public void onLyricClick() {
                if (PlayerSettings.blurLevel == 3) {
                    EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 4));
                    if (PlayerSettings.shadowLevel != PlayerSettings.blurLevel) {
                        PlayerSettings.shadowLevel = PlayerSettings.blurLevel;
                    }
                }
            }

            @Override
            public void onLyricViewClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }
                trackLyricClick(view);
            }
        });

    }

    public MultipleLineLyricView getLyricView() {
        return lyricView;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected PlayerXFullLyricPresenter newPresenter() {
        return new PlayerXFullLyricPresenter(this);
    }

    @Override
    protected void onPause() {

    }

    /**
     * Holds no state of its own. Each handler fetches the view through getView() and drops the
     * event when it is null.
     */
    public static class PlayerXFullLyricPresenter extends BasePresenter<PlayerXFullLyricView> {

        public PlayerXFullLyricPresenter(PlayerXFullLyricView playerXFullLyricView) {
            super(playerXFullLyricView);
        }

        public void onEventMainThread(LyricChangeEvent event) {
            if (getView() == null) {
                return;
            }
            // Type 19 carries the new highlight colour as an Integer, and invalidate forces a
            // redraw so the colour shows at once. Other types, or non-Integer data, are ignored.
            if (event.type == 19) {
                if (event.data instanceof Integer) {
                    getView().getLyricView().setTextHighLightColor((Integer) event.data);
                    getView().getLyricView().invalidate();
                }
            }
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            // Codes not listed here are ignored.
            switch (event.getWhat()) {
                // Codes 1 and 2 hide the whole layout and leave the inner lyric view's own
                // visibility unchanged.
                case 1:
                case 2:
                    getView().setVisibility(GONE);
                    break;

                case 3:
                    // Both calls are needed: the inner lyric view was set GONE in onViewCreated,
                    // so showing only the layout would leave it empty.
                    getView().setVisibility(VISIBLE);
                    getView().getLyricView().setVisibility(VISIBLE);
                    break;

                case 28:
                    // Senders of code 28 must put a Typeface, or null, at argument 0, because it
                    // is cast directly.
                    getView().getLyricView().setTypeface((Typeface) event.getArgument(0));
                    break;
                case 29:
                    if (event.getArgument(0) instanceof Integer) {
                        // Only an Integer argument is applied. Anything else leaves the size
                        // unchanged.
                        getView().getLyricView().setTextSize((Integer) event.getArgument(0));
                    }
                    break;

                case 30: {
                    // Refreshes through the shared LyricManager instead of acting on this view
                    // directly.
                    LyricManager.getInstance().refresh();
                }
                break;

                case 17: {
                    Object arg = event.getArgument(0);
                    if (arg instanceof String) {
                        getView().getLyricView().setDefaultMsg((String) arg);
                    }
                }
                break;
                case 27: {
                    // Replaces the lyric view's usable-type collection with the given list rather
                    // than merging into it. This happens only when blurLevel is 3 and
                    // refreshStyle() is true; otherwise the list is ignored.
                    if (event.getArgument(0) instanceof List) {
                        if (PlayerSettings.blurLevel == 3 && PlayerSettings.refreshStyle()) {
                            getView().getLyricView().getCanUseType().clear();
                            getView().getLyricView().getCanUseType().addAll((Collection) event.getArgument(0));
                        }
                    }
                }
                break;
            }
        }
    }
}
