/*
 * Balance effect: enable resets the EQ bands and common levels, then, on an extended player only,
 * turns the balance stage on, applies a pan of -50 and sets the tuning. release turns the balance
 * stage off and leaves the bands as enable wrote them.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;

/**
 * 平衡音效 — 默认平衡值 -50。
 */
public class BalancePreset extends PresetEffectBase {

    @Override
    public void release() {
        super.release();
        // On a non-extended player nothing runs beyond the base null check.
        if (!player.isExtendedPlayer()) return;
        player.getPlaybackAdapter().setBalanceEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        applyBaseBands();
        applyCommonBands();

        if (!player.isExtendedPlayer()) return;

        // 开启平衡
        player.getPlaybackAdapter().setBalanceEnabled(true);
        // 默认平衡值 -50
        applyBalance(-50);
        // 设置平衡参数 (0.8, 3)
        player.getPlaybackAdapter().setBalanceTuning(0.8f, 3.0f);
    }

    /**
     * Maps pan to left/right gains that always sum to 1, with 0 giving 0.5 each and ±100 giving
     * all of it to one side; e.g. -50 gives right = 0.5 + (-50 * 0.5 / -100) = 0.75 and left =
     * 0.25.
     */
    private void applyBalance(int pan) {
        final float granularity = 0.5f;
        final float center = 0.5f;
        float left, right;
        int clipped = pan;
        if (clipped > 0) {
            left = center + (clipped * granularity / 100.0f);
            right = 1.0f - left;
        } else if (clipped < 0) {
            right = center + (clipped * granularity / -100.0f);
            left = 1.0f - right;
        } else {
            left = 0.5f;
            right = 0.5f;
        }
        player.getPlaybackAdapter().setChannelBalance(left, right, 3.0f);
    }

    @Override
    public int getId() {
        return 7;
    }
}
