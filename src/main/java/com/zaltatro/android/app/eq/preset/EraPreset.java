/*
 * Era effect: enable resets EQ bands and common levels, then, on an extended player, turns the era
 * stage on and pushes era parameters through PlaybackServiceUtil. The parameters are chosen from
 * the era and strength in settings fetched for a fixed key. release turns the era stage off and
 * leaves the bands as enable wrote them.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 年代音效。
 */
public class EraPreset extends PresetEffectBase {

    @Override
    public void release() {
        super.release();
        if (!player.isExtendedPlayer()) return;
        player.getPlaybackAdapter().setEraEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        applyBaseBands();
        applyCommonBands();

        if (!player.isExtendedPlayer()) return;

        // 开启年代音效
        player.getPlaybackAdapter().setEraEnabled(true);
        applyEra(EqBroadcaster.getEraSettings(514560));
    }

    private void applyEra(EqBroadcaster.EraSettings settings) {
        float baseBr = 1980.0f;
        float maxBr = 2010.0f;
        float targetBr = -0.5f;
        float cutoff = 78.0f;

        // Each case starts from the defaults 1980/2010/-0.5/78 and overrides only some of them;
        // e.g. 1930 gives base 1930, max 1940, target 0.6 and cutoff 78, while any unlisted era
        // gives base 2010, max 2010, target 0 and cutoff 78.
        switch (settings.era) {
            case 1900:
                cutoff = 50.0f;
                maxBr = 1920.0f;
                baseBr = 1900.0f;
                break;
            case 1930:
                targetBr = 0.6f;
                maxBr = 1940.0f;
                baseBr = 1930.0f;
                break;
            case 1960:
                maxBr = 1960.0f;
                break;
            case 1980:
                targetBr = 0.3f;
                maxBr = 1990.0f;
                break;
            case 2010:
                baseBr = 2010.0f;
                break;
            default:
                targetBr = 0.0f;
                baseBr = 2010.0f;
                break;
        }

        PlaybackServiceUtil.setEraMaxYear(maxBr);
        PlaybackServiceUtil.setEraBaseYear(baseBr);
        PlaybackServiceUtil.setEraCutoff(cutoff);
        PlaybackServiceUtil.setEraTarget(targetBr);

        // Strength is scaled by 1/100 with no clamping, so 75 becomes 0.75, and the same value
        // goes to the low, mid and high alignment.
        float align = settings.strength / 100.0f;
        PlaybackServiceUtil.setEraAlignLow(align);
        PlaybackServiceUtil.setEraAlignMid(align);
        PlaybackServiceUtil.setEraAlignHigh(align);
    }

    @Override
    public int getId() {
        return 6;
    }
}
