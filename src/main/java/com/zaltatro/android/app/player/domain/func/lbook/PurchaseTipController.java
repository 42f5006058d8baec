/*
 * Shows a toast when a stored auto-purchase result matches the currently playing track. The result
 * is read as JSON from UserPrefs key 10109. Once a refresh passes the active check, the stored
 * value is always cleared, matched or not, so each result is handled at most once. Refreshes run
 * only between start and stop, and are triggered by start, by play-state changes and by a switch
 * to LongAudio mode.
 */
package com.zaltatro.android.app.player.domain.func.lbook;

import android.text.TextUtils;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseTipController extends PlayerDomainBase {
    private DelegateFragment fragment;
    private boolean active = false;
    private AutoPayInfo autoPayInfo;

    public PurchaseTipController(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    public void refreshPurchaseTip() {
        if (!active)
            return;
        if (!LongAudioUtils.isLongAudioActive())
            applyPayInfo("");
        else {
            String info = UserPrefs.getKey10109Value();
            applyPayInfo(info);
        }
    }

    private void applyPayInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            clearPayInfo();
            return;
        }

        // A malformed string leaves status 0 and hash null, so no toast is shown for it.
        autoPayInfo = new AutoPayInfo(info);
        String currentHash = PlaybackServiceUtil.getCurrentHashvalue();
        // any non-zero status on the current track means it was bought automatically
        if (!TextUtils.isEmpty(currentHash)
                && currentHash.equalsIgnoreCase(autoPayInfo.hash)
                && autoPayInfo.status != 0) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "已为你购买本节目");
        }
        clearPayInfo();
    }

    private void clearPayInfo() {
        UserPrefs.setKey10109Value("");
    }

    public void start() {
        active = true;
        refreshPurchaseTip();
    }

    public void stop() {
        active = false;
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    public void onPlayModeChanged(String modeTag) {
        // Leaving LongAudio mode discards any pending result without showing it; modeTag must not
        // be null.
        if (modeTag.equals("LongAudio")) {
            refreshPurchaseTip();
        } else
            clearPayInfo();
    }

    public void onPlayStateChanged(boolean isPlaying) {
        refreshPurchaseTip();
    }

    /**
     * Holds the parsed status and the nested autopay string; hash is set only when
     * ProgramPayParams returns a result for that string and otherwise stays null.
     */
    public class AutoPayInfo {
        public int status;
        public String autoPay;
        private ProgramPayParams payInfo;
        public String hash;

        public AutoPayInfo(String info) {
            try {
                JSONObject json = new JSONObject(info);
                // Missing fields fall back to status 0 and an empty autopay string instead of
                // throwing.
                status = json.optInt("status", 0);
                autoPay = json.optString("autopay", "");
                payInfo = ProgramPayParams.newInstance().fromJson(autoPay);
                if (payInfo != null)
                    hash = payInfo.getCurrentHash();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
