/*
 * Shows the player's background-mode chip, which labels the current
 * PlayStateHolder.BackgroundStyle and opens PlayerBgModeSelectedFragment when tapped. updateMode
 * reads the style from PlayerSettings each time it runs. It hides the chip for the Run style, for
 * ad playback or for fee songs, then sets a short label and applies one of two theme looks. It
 * runs once through post after the views are bound, and again from TopModePresenter on PlayerEvent
 * type 51 and on player event codes 7 and 11.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.playbgmode.PlayerBgModeSelectedFragment;
import com.zaltatro.android.app.player.sv.PlayFeeChecker;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlayerTopModeView extends BaseMvpFrameLayout implements MvpView {
    private ViewGroup modeContainer;
    private TextView modeText;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public PlayerTopModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTopModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View inflateLayout(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.c8a, this);
    }

    @Override
    protected void onUpdate() {

    }

    @Override
    protected void bindViews(View rootView) {
        initViews();

        setOnClickListener(new View.OnClickListener() {
            public void onClickImpl(View v) {
                // With no fragment registered in PlayerSettings, the tap does nothing beyond the
                // tracking.
                DelegateFragment fragment = PlayerSettings.getFragment();
                if (fragment != null) {
                    fragment.startFragment(PlayerBgModeSelectedFragment.class, null, true);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    // Tracking errors are swallowed so the fragment still opens.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                onClickImpl(v);
            }
        });
    }

    protected TopModePresenter newPresenter() {
        return new TopModePresenter(this);
    }

    private void initViews() {
        modeContainer = (ViewGroup) findViewById(R.id.ll1);
        modeText = (TextView) findViewById(R.id.ll2);

        setSelected(true);

        // View.post defers the first updateMode until the UI thread runs the queued task, queuing
        // it until the view is attached if it is not yet, rather than running it inside bindViews.
        post(new Runnable() {
            @Override
            public void run() {
                updateMode();
            }
        });

    }

    public void updateMode() {
        PlayStateHolder.BackgroundStyle currentStyle = PlayerSettings.getCurrentStyle();
        // Visibility is decided separately from the label, so the text and colors below are still
        // updated while the chip is hidden.
        if (currentStyle == PlayStateHolder.BackgroundStyle.Run ||
                PlaybackServiceUtil.isAdPlaying() || PlayFeeChecker.isFeeSong()) {
            setVisibility(View.GONE);
        } else
            setVisibility(View.VISIBLE);


        if (currentStyle == PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG) {
            modeText.setText("封面");
        } else if (currentStyle == PlayStateHolder.BackgroundStyle.Album_SQUARE_SMALL) {
            modeText.setText("方形");
        } else if (currentStyle == PlayStateHolder.BackgroundStyle.Album) {
            modeText.setText("旋转");
        } else if (currentStyle == PlayStateHolder.BackgroundStyle.SoClip) {
            modeText.setText("动感");
        }  else if (currentStyle == PlayStateHolder.BackgroundStyle.FullScreen) {
            modeText.setText("写真");
        }  else if (currentStyle == PlayStateHolder.BackgroundStyle.None) {
            modeText.setText("皮肤");
        }else {
            // Styles without a fixed label show the first two characters of their label, so "ABCD"
            // becomes "AB". A label shorter than two characters throws
            // StringIndexOutOfBoundsException.
            modeText.setText(currentStyle.label.substring(0, 2));
        }

        // When refreshStyle is true the chip uses the a7m background with the normal tab color;
        // otherwise it uses the highlight color with a7p.
        if (PlayerSettings.refreshStyle()) {
            this.modeContainer.setBackgroundResource(R.drawable.a7m);
            this.modeText.setTextColor(getResources().getColor(com.zaltatro.common.R.color.player_tab_text_color));
        } else {
            this.modeText.setTextColor(Color.WHITE);
            this.modeText.setTextColor(getResources().getColor(com.zaltatro.common.R.color.player_tab_text_color_highlight));
            this.modeContainer.setBackgroundResource(R.drawable.a7p);
        }

    }

    public static class TopModePresenter extends BasePresenter<PlayerTopModeView> {
        public TopModePresenter(PlayerTopModeView view) {
            super(view);
        }

        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null) {
                return;
            }

            // Type 51 reruns the whole of updateMode, so visibility and label are refreshed along
            // with the colors.
            if (event.type == 51) {
                getView().updateMode();
            }
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }

            short what = event.getWhat();
            switch (what) {
                // Codes 7 and 11 both trigger a full refresh; every other code is ignored.
                case 7:
                case 11:
                    getView().updateMode();
                    break;
                default:
                    break;
            }
        }
    }

}
