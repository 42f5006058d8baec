/*
 * Picks a playback rate for StreamInfo2 entities and keeps quality settings in the stream data
 * source. loadSettings runs its body once per instance, guarded by a class-wide lock and
 * settingsLoaded. It parses the two saved comma strings, falls back to defaults on any failure,
 * then calls onServerEvent. The callback registered in onStart receives config, updates tips,
 * block duration, status and quality names, and saves them again. getQuality tries the smart-rate
 * choice, then the shared preferredQuality, then the entity's default; switchQuality applies a
 * combination and records it as the preference.
 */
package com.zaltatro.fanxing.allinone.base.fastream.quality;

import android.app.Application;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.allinone.base.fastream.service.BaseServiceModule;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.player.PlayerApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QualityManager extends BaseServiceModule implements QualityController {

    /**
     * Saved as the first field of the line config; loadSettings resets it to 0 when that config
     * cannot be parsed.
     */
    private int status;
    private int blockDuration;
    private StreamDataSource settings;
    private PlayerApi playerController;
    /**
     * Set from the server's lineTips value; lineTipsEnabled is false only when it is 0.
     */
    private int lineTips;
    private boolean lineTipsEnabled;
    private boolean smartRateEnabled;
    /**
     * A value of 1 turns smart rate on, but isSmartRateEnabled also needs smartRateEnabled;
     * loadSettings forces 0 when useSmartRate is false.
     */
    private int smartRateSwitch;
    /**
     * Rate returned when smart rate is on and the entity offers it; saved together with
     * smartRateSwitch as "switch,quality".
     */
    private int selectedQuality;
    private volatile boolean settingsLoaded;
    /**
     * Maps quality id to display name; ids 1 to 5 are loaded and saved, while other ids from the
     * server are kept only in memory.
     */
    private SparseArray<String> qualityNames;
    private static String lineSettingKey = "key_mutiline_setting";
    private static String smartRateSettingKey = "key_smart_rate_switch_setting";
    /**
     * Static, so one value is shared by every instance; 0 means no preference, and switchQuality
     * sets it on success.
     */
    private static int preferredQuality = 0;

    public QualityManager() {
        status = 0;
        blockDuration = 1800;
        lineTips = 1;
        smartRateEnabled = true;
        lineTipsEnabled = false;
        smartRateSwitch = 1;
        selectedQuality = 0;
        settingsLoaded = false;
        qualityNames = new SparseArray<String>();
    }

    @Override
    public void init(Application application, boolean debug) {
        super.init(application, debug);
        playerController = getHub().getAudioModule();
        settings = getHub().getNetworkModule();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only onInfo acts; onError and onReset do nothing.
        settings.setErrorCallback(new StreamDataSource.ErrorCallback() {
            @Override
            public void onInfo(JSONObject content) {
                // Each optInt falls back to the current value, so keys missing from the server
                // keep their old values.
                lineTips = content.optInt("lineTips", lineTips);
                if (lineTips == 0) {
                    lineTipsEnabled = false;
                } else {
                    lineTipsEnabled = true;
                }
                blockDuration = content.optInt("blockDur", blockDuration);
                status = content.optInt("status", status);
                if (content.has("qualityMaping")) {
                    int key;
                    JSONArray strings = content.optJSONArray("qualityMaping");
                    int size = strings.length();
                    // Entries that are not objects, or that lack id or name, are skipped; a
                    // repeated id keeps the last name.
                    for (int i = 0; i < size; ++i) {
                        JSONObject optJSONObject = strings.optJSONObject(i);
                        if (optJSONObject == null) {
                            continue;
                        }
                        if (!optJSONObject.has("id")) {
                            continue;
                        }
                        if (!optJSONObject.has("name")) {
                            continue;
                        }
                        key = optJSONObject.optInt("id");
                        qualityNames.put(key, optJSONObject.optString("name"));
                    }
                }
                // Saves on every info, whether or not a mapping arrived.
                saveQualityConfig();
            }

            @Override
            public void onError(Integer reason, String state) {
            }

            @Override
            public void onReset() {
            }
        });
    }

    public void onLevelChanged(int level) {
        super.onLevelChanged(level);
    }

    @Override
    public void applyQuality(StreamInfo2 info) {
        if (info != null) {
            // 获取应播清晰度
            info.switchRate(getQuality(info));
        }
    }

    private boolean containsQuality(StreamInfo2 info, int quality) {
        // Also false for null or empty rates. indexOf autoboxes quality to an Integer, so it
        // matches by value.
        List<Integer> rates = info.getCurrentRates();
        if (rates == null || rates.size() == 0 || rates.indexOf(quality) <= -1) {
            return false;
        }
        return true;
    }

    private void saveQualityConfig() {
        // Writes status and then names 1 to 5, e.g. "0,流畅,标清,高清,超清,蓝光"; a missing name is written
        // as the text null.
        String config = String.format("%d,%s,%s,%s,%s,%s", status, qualityNames.get(1), qualityNames.get(2), qualityNames.get(3), qualityNames.get(4), qualityNames.get(5));
        settings.setStringParam(lineSettingKey, config);
    }

    @Override
    public void loadSettings(Boolean useSmartRate, boolean enableSmartRate) {
        smartRateEnabled = enableSmartRate;
        synchronized (QualityManager.class) {
            // 如果已经加载过
            if (settingsLoaded) {
                if (useSmartRate != null) {
                    smartRateSwitch = useSmartRate.booleanValue() ? smartRateSwitch : 0;
                }
                return;
            }

            // 设置
            boolean alreadyLoaded = settingsLoaded;
            settingsLoaded = true;
            if (alreadyLoaded) {
                return;
            }
        }
        // Parsing runs after the lock is released. A null string throws in split, and so does a
        // string with fewer than six fields: "2,a,b,c,d" sets status to 2, then vars[5] throws,
        // and every value, status included, falls back to its default.
        String qualityNamesTemp = settings.formatValue(lineSettingKey, null);
        String smartRateCfgTemp = settings.formatValue(smartRateSettingKey, null);
        status = 0;
        String smooth, normal, hd, sd, fhd;
        try {
            String[] vars = qualityNamesTemp.split(",");
            status = Integer.valueOf(vars[0]);
            smooth = vars[1];
            normal = vars[2];
            hd = vars[3];
            sd = vars[4];
            fhd = vars[5];
        } catch (Exception e) {
            status = 0;
            smooth = "流畅";
            normal = "标清";
            hd = "高清";
            sd = "超清";
            fhd = "蓝光";
        }


        try {
            // For example, "1,3" gives switch 1 and quality 3; any failure gives 1 and 0.
            String[] values = smartRateCfgTemp.split(",");
            smartRateSwitch = Integer.valueOf(values[0]);
            selectedQuality = Integer.valueOf(values[1]);
        } catch (Exception e) {
            smartRateSwitch = 1;
            selectedQuality = 0;
        }
        if (useSmartRate != null) {
            smartRateSwitch = useSmartRate.booleanValue() ? smartRateSwitch : 0;
        }
        qualityNames.put(1, smooth);
        qualityNames.put(2, normal);
        qualityNames.put(3, hd);
        qualityNames.put(4, sd);
        qualityNames.put(5, fhd);
        // Then asks the server for the live config, whose answer reaches the ErrorCallback set in
        // onStart. This method writes no new values itself.
        settings.onServerEvent();
    }

    @Override
    public int getQualityById(int qualityId) {
        // Looks the id up through the PlayerApi taken in init; no entity gives 0.
        return getQuality(playerController.getEntity(qualityId));
    }

    @Override
    public int getQuality(StreamInfo2 info) {
        if (info == null) {
            return 0;
        }
        // 当智能码率生效且包含智能码率时直接返回
        if (isSmartRateEnabled()) {
            if (containsQuality(info, selectedQuality)) {
                return selectedQuality;
            }
        }

        int defaultRate = info.getDefaultRate();

        if (preferredQuality == 0) {
            return defaultRate;
        }

        return (containsQuality(info, preferredQuality) ? preferredQuality : defaultRate);
    }

    private void saveSelectedQuality(int quality) {
        // Stored as "smartRateSwitch,selectedQuality", e.g. "1,3", the form loadSettings parses.
        selectedQuality = quality;
        settings.setStringParam(smartRateSettingKey, smartRateSwitch + "," + selectedQuality);
    }

    @Override
    public boolean isSmartRateEnabled() {
        return smartRateSwitch == 1 && smartRateEnabled;
    }

    @Override
    public boolean switchQuality(StreamInfo2 info, int quality, int line, int layout, boolean forceUpdate) {
        if (updateEntity(info, line, layout, quality) == false) {
            return false;
        }
        if (forceUpdate) {
            saveSelectedQuality(quality);
        }
        preferredQuality = quality;
        return true;
    }

    @Override
    public boolean updateEntity(StreamInfo2 entity, int line,
                               int layout, int rate) {
        if (entity == null) {
            return false;
        }

        // Checked against the entity's current protocol; zero URLs for the combination leaves the
        // entity unchanged.
        int count = entity.getUrlCount(line, layout, rate, entity.getCurrentProtocol());
        if (count == 0) {
            return false;
        }

        entity.selectLine(line);
        entity.switchLayout(layout);
        entity.switchRate(rate);
        return true;
    }
}
