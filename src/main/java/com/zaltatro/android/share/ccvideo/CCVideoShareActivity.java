/*
 * Hosts the video-share screen by attaching a CCShareVideoFragment to the m9k container and
 * sending activity results, back presses and Weibo share outcomes to it. Music that is playing
 * when the screen is created is paused, and it is resumed when the activity finishes. Resume and
 * pause drive ShareStatsReporter's preview timer and the status bar text colour. The Weibo result
 * callbacks use the intent that onNewIntent stored earlier.
 */
package com.zaltatro.android.share.ccvideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.ccvideo.export.ShareStatsReporter;
import com.zaltatro.common.ShareEventLogger;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.fanxing.shortvideo.musiccollection.BackPressHandler;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.sina.weibo.sdk.share.WbShareCallback;

@FragmentId(id = 133423313)
public class CCVideoShareActivity extends KGSwipeBackActivity implements WbShareCallback {
    /**
     * Null until onCreate attaches a fragment, and it stays null if that step throws; onNewIntent
     * then falls back to the default handling.
     */
    private CCShareVideoFragment shareFragment;
    /**
     * Read once in onCreate; finish() uses it so that only playback this screen paused is
     * restarted.
     */
    private boolean wasPlaying;
    private Intent newIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cjb);
        MediaBaseEntry.init(KGCommonApplication.getContext());
        enableSwipeBack(false);
        ShareStatsReporter.resetTimers();
        Bundle bundle = getIntent().getExtras();
        try {
            // After recreation the fragment manager already holds the fragment in m9k, so it is
            // reused instead of a second one being added; otherwise a new one is built from the
            // launch intent's extras.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.m9k);
            if (restored instanceof CCShareVideoFragment) {
                shareFragment = (CCShareVideoFragment) restored;
            } else {
                shareFragment = (CCShareVideoFragment) Fragment.instantiate(this, CCShareVideoFragment.class.getName(), bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.m9k, shareFragment).commit();
            }
        } catch (Exception e) {
            // A failure here is only logged, and the activity stays open with shareFragment
            // possibly null.
            DebugLog.printException(e);
        }
        // Music playback is paused while this page is open and resumed in finish()
        wasPlaying = PlaybackServiceUtil.isPlaying();
        if (wasPlaying) {
            PlaybackServiceUtil.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts the preview timer and each pause adds to it, so the two calls pair up
        // across every visible period.
        ShareStatsReporter.startPreviewTimer();
        StatusBarUtils.setStatusBarDarkText(getActivity().getWindow(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShareStatsReporter.accumulatePreviewTime();
        StatusBarUtils.setStatusBarDarkText(getActivity().getWindow(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.m9k);
        if (frg != null) {
            frg.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.m9k);
        // A fragment that implements BackPressHandler handles the back press entirely, and the
        // activity is not closed here; any other fragment gets the default behaviour.
        if (frg instanceof BackPressHandler) {
            BackPressHandler fragment = (BackPressHandler) frg;
            fragment.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (wasPlaying) {
            PlaybackServiceUtil.play();
        }
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        lastShareTime = System.currentTimeMillis();
    }

    /**
     * Starts at 0, so before any dismissal the elapsed time equals the whole current epoch time
     * and wasRecentlyShared returns false.
     */
    private long lastShareTime = 0;

    // True within one second after the progress dialog was dismissed
    public boolean wasRecentlyShared() {
        // Example: dismissed at 10000 ms and checked at 10800 gives 800, which is true; checked at
        // 11001 gives 1001, which is false.
        return System.currentTimeMillis() - lastShareTime <= 1000;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.debug("CCVideoShareActivity", "onWbShare: ");
        this.newIntent = intent;
        if (shareFragment == null) {
            super.onNewIntent(intent);
        } else {
            // This activity is passed as the WbShareCallback that receives the share outcome.
            shareFragment.forwardWeiboCallback(intent, this);
        }
    }

    @Override
    public void onWbShareSuccess() {
        // Each outcome first hands the stored intent back to the fragment, then shows a toast and
        // logs two result events; success logs "1", while cancel and fail log "0".
        shareFragment.onWeiboResult(newIntent, this);
        ToastUtils.showSuccessToast(this, R.string.chl);
        ShareEventLogger.logShareResult("\u5206\u4eab\u6210\u529f", "\u5fae\u535a");
        ShareEventLogger.logShareResult("1", "04");
        DebugLog.debug("CCVideoShareActivity", "onWbShareSuccess: ");
    }

    @Override
    public void onWbShareCancel() {
        shareFragment.onWeiboResult(newIntent, this);
        ToastUtils.showToast(this, "\u5206\u4eab\u53d6\u6d88");
        ShareEventLogger.logShareResult("\u53d6\u6d88\u5206\u4eab", "\u5fae\u535a");
        DebugLog.debug("CCVideoShareActivity", "onWbShareCancel: ");
        ShareEventLogger.logShareResult("0", "04");
    }

    @Override
    public void onWbShareFail() {
        shareFragment.onWeiboResult(newIntent, this);
        ToastUtils.showToastRes(this, R.string.cgp);
        ShareEventLogger.logShareResult("\u5206\u4eab\u5931\u8d25", "\u5fae\u535a");
        ShareEventLogger.logShareResult("0", "04");
        DebugLog.debug("CCVideoShareActivity", "onWbShareFail: ");
    }
}
