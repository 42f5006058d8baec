/*
 * Chooses and applies a playback quality for a StreamInfo2, switches an entity's line, layout and
 * rate, and loads the settings that decide whether smart-rate selection is in effect.
 */
package com.zaltatro.fanxing.allinone.base.fastream.quality;

import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;

public interface QualityController {
    
    void applyQuality(StreamInfo2 entity);
    
    void loadSettings(Boolean useSmartRate, boolean enableSmartRate);

    boolean updateEntity(StreamInfo2 entity, int line, int layout, int rate);

    boolean switchQuality(StreamInfo2 entity, int quality, int line, int layout, boolean forceUpdate);

    boolean isSmartRateEnabled();

    int getQualityById(int qualityId);

    int getQuality(StreamInfo2 entity);
}
