/*
 * Shows a small player badge with the current track's audio quality or a cloud label, plus a
 * spinner that can take the place of its icon. updateQuality reads the current track from
 * PlaybackServiceUtil and decides the badge's visibility and text. ToneQualityPresenter calls
 * updateQuality on player events 1, 2, 3, 22 and 23 and on ToneQualityEvent code 2.
 * ToneQualityEvent code 1 toggles the spinner, and PlayerEvent type 51 reapplies the theme colors.
 * When the network is up, a tap posts TopAlphaEvent code 1 on PlayerEventBus.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.audiobook.rec.holder.ContinuePlayHolder;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.BaseEventBusEvent;

public class PlayerToneQualityView extends BaseMvpFrameLayout implements MvpView {
    private TextView qualityText;
    private View qualityBackground;
    private ImageView qualityIcon;
    private ProgressBar loadingBar;

    public PlayerToneQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerToneQualityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected View inflateLayout(Context context) {
        // Inflating with this view as root attaches the layout directly, so the views found in
        // initViews belong to this frame.
        return LayoutInflater.from(getContext()).inflate(R.layout.c8c, this);
    }

    @Override
    protected void onUpdate() {

    }

    @Override
    protected void bindViews(View rootView) {
        initViews();

        setOnClickListener(new View.OnClickListener() {
            public void onClickImpl(View v) {
                // With no network the tap opens dialog 1001 and returns without posting anything.
                if (!NetworkChecker.isNetworkAvailable()) {
                    NetworkChecker.showNetworkDialog(1001);
                    return;
                }

                PlayerEventBus.post(new TopAlphaEvent((short)1));
            }

            @Override
            public void onClick(View v) {
                try {
                    // Tracking failures are swallowed so the tap action always runs.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                onClickImpl(v);
            }
        });
    }

    protected ToneQualityPresenter newPresenter() {
        return new ToneQualityPresenter(this);
    }

    private void initViews() {
        this.qualityText = (TextView) findViewById(R.id.ctd);
        qualityBackground = findViewById(R.id.cte);
        qualityText.setSelected(true);
        qualityIcon = (ImageView)findViewById(R.id.ctc);
        loadingBar = (ProgressBar)findViewById(R.id.ctf);
        setSelected(true);
        int nOff = DisplayUtils.dp2px(5f);
        int nOff2 = DisplayUtils.dp2px(3.5f);
        // The touch area of the background is widened by 5dp for the first two edge arguments and
        // by 3.5dp for the last two.
        ContinuePlayHolder.expandTouchArea(qualityBackground, nOff, nOff, nOff2, nOff2);

        // 图标染色
        int themeColor = getResources().getColor(com.zaltatro.common.R.color.player_tab_text_color);
        qualityIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

        updateTheme();
    }

    public void updateTheme() {
        // There are two looks. When refreshStyle is true the badge uses the a7m background and the
        // normal tab color. Otherwise it uses the highlight color and a7p. In both cases the icon
        // tint follows the text color.
        if (PlayerSettings.refreshStyle()) {
            int themeColor = getResources().getColor(com.zaltatro.common.R.color.player_tab_text_color);
            this.qualityBackground.setBackgroundResource(R.drawable.a7m);
            this.qualityText.setTextColor(themeColor);

            qualityIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            int textColor = getResources().getColor(com.zaltatro.common.R.color.player_tab_text_color_highlight);
            this.qualityText.setTextColor(textColor);
            this.qualityBackground.setBackgroundResource(R.drawable.a7p);

            qualityIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The icon and the spinner are shown one at a time, never both.
     */
    public void showLoading(boolean show) {
        if (show) {
            qualityIcon.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            qualityIcon.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void setQCText(String text) {
        qualityText.setText(text);
    }

    /**
     * The checks run in order: a paid track hides the badge, a cloud track may show the cloud
     * label, and otherwise the play quality picks the text. When hidedelay is true the quality
     * branch never forces the badge visible, so it keeps its current visibility, but it can still
     * hide it.
     */
    public void updateQuality(boolean hidedelay) {
        KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        // A paid track hides the badge and stops here, so neither the text nor the cloud flag
        // changes.
        if (PurchaseUtils.isWrapperPaid(currentWrapper)) {
            setVisibility(View.GONE);
            return;
        }

        if (MusicCloudManager.getInstance().isWrapperInCloud(currentWrapper, true)) {
            // 正在播放云盘歌曲时直接显示云盘
            if (PlaybackServiceUtil.isCloudPlaying()) {
                setVisibility(View.VISIBLE);
                setQCText("云盘");
                return;
            }

            // A cloud track with no positive cloud id, or a fee track, is labeled as cloud, and
            // the flag in PlaybackServiceUtil is set.
            if (currentWrapper.getCloudId() <= 0 || MusicFeeUtils.isFeeTrack(currentWrapper.getFileHash())) {
                setVisibility(View.VISIBLE);
                PlaybackServiceUtil.setCloudFlag(true);
                setQCText("云盘");
                return;
            } else {
                // Otherwise the cloud file is looked up by id or by local path. The cloud label is
                // used only if the remote path is non-empty, the track is marked as a cloud song,
                // the remote path equals the local file path, and the file has not been scanned.
                // If any of these fails, control falls through to the quality label.
                KGFile file = PlaybackServiceUtil.getInnerKGFile();
                if (file != null) {
                    MusicCloudFile cloudFile = MusicCloudManager.getInstance().getCloudFileByKeyOrId(currentWrapper.getCloudId(),
                            file.getFilePath());
                    if (cloudFile != null) {
                        String remotePath = cloudFile.getRemotePath();
                        if (!TextUtils.isEmpty(remotePath) && currentWrapper.isCloudSong() && remotePath.equals(file.getFilePath())
                                && !ScanUtil.isFileScanned(file, false)) {
                            setVisibility(View.VISIBLE);
                            PlaybackServiceUtil.setCloudFlag(true);
                            setQCText("云盘");
                            return;
                        }
                    }
                }
            }
        }

        int playQuality = PlaybackServiceUtil.getCurrentPlayQuality();
        // A quality of -1 hides the badge with no text change.
        if (playQuality == -1) {
            setVisibility(View.GONE);
        } else {
            if (!hidedelay) {
                setVisibility(View.VISIBLE);
            }
            // Four levels each get their own label; for example QUALITY_SUPER shows "无损". Any
            // other level hides the badge and leaves the old text in place.
            QualityLevel bitRateType = QualityLevel.fromValue(playQuality);
            switch (bitRateType) {
                case QUALITY_LOW:
                    setQCText("流畅");
                    break;
                case QUALITY_STANDARD:
                    setQCText("标准");
                    break;
                case QUALITY_HIGHEST:
                    setQCText("高品");
                    break;
                case QUALITY_SUPER:
                    setQCText("无损");
                    break;
                default:
                    setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The arguments carry the payload; both codes handled by the presenter read a Boolean from
     * argument 0.
     */
    public static class ToneQualityEvent extends BaseEventBusEvent {
        public ToneQualityEvent(short what, Object... arguments) {
            super(what, arguments);
        }
    }

    public static class ToneQualityPresenter extends BasePresenter<PlayerToneQualityView> {
        public ToneQualityPresenter(PlayerToneQualityView view) {
            super(view);
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }

            short what = event.getWhat();
            switch (what) {
                case 1:
                case 2:
                    getView().updateQuality(false);
                    break;
                case 3:
                    getView().updateQuality(true);
                    break;
                case 22:
                case 23:
                    // At blur level 3, codes 22 and 23 refresh the text without forcing the badge
                    // visible; at any other level they show it.
                    getView().updateQuality(PlayerSettings.blurLevel == 3);
                    break;
                default:
                    break;
            }
        }

        public void onEventMainThread(ToneQualityEvent event) {
            if (getView() == null) {
                return;
            }

            short what = event.getWhat();
            switch (what) {
                case 1:
                    // The argument is cast and unboxed, so a non-Boolean argument throws
                    // ClassCastException and a null one throws NullPointerException.
                    getView().showLoading((Boolean)event.getArgument(0));
                    break;
                case 2:
                    getView().updateQuality((Boolean) event.getArgument(0));
                    break;
                default:
                    break;
            }
        }

        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null) {
                return;
            }

            // Type 51 only reapplies the colors and never changes the quality text.
            if (event.type == 51) {
                getView().updateTheme();
            }
        }

    }
}
