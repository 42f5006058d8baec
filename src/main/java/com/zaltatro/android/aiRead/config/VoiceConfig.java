/*
 * Holds the voice tables and read-aloud settings as static state, filled once by the static
 * initializer. That initializer reads the default voice type, loads four arrays from string
 * resources, reorders them by a configured sequence string, and then sets the timeout and rate.
 * The lookups map a voice type string to an icon and a name by its index in voiceTypes, so
 * voiceTypes, voiceIcons and voiceDescriptions must stay index-aligned.
 */
package com.zaltatro.android.aiRead.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.aiRead.sound.PersonBean;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class VoiceConfig {

    /**
     * These arrays are replaced by loadResourceArrays during static initialization, so their real
     * lengths come from the resources and not from these sizes.
     */
    public static String[] voiceTypes = new String[5];
    public static String[] voiceIds = new String[4];
    public static String[] voiceLabels = new String[4];
    public static String[] voiceDescriptions = new String[5];
    /**
     * Indexed in step with voiceTypes by getVoiceIcon, so entry i is the icon for voiceTypes[i].
     */
    public static int[] voiceIcons = new int[]{
            R.drawable.c52,
            R.drawable.c54,
            R.drawable.c50,
            R.drawable.c51,
            R.drawable.d1u
    };

    public static int defaultVoice;
    public static int requestTimeout;
    private static int defaultRate;
    public static int configuredRate;

    static {
        // 1 is passed as the fallback voice type.
        defaultVoice = ConfigManager.getInstance().getInt(AppConstants.AI_READ_VOICE_TYPE, 1);

        String voiceSequence = ConfigManager.getInstance().getString(AppConstants.AI_READ_VOICE_ORDER);
        if (DebugLog.isDebug) DebugLog.d("TAG", "=====config=====:::" + voiceSequence);

        // Resources must load before parsing, because the parser overwrites entries of these
        // arrays in place; the reverse order would lose the configured sequence.
        loadResourceArrays();

        parseVoiceConfigJson(voiceSequence);

        requestTimeout = 5000;
        defaultRate = 1000;
        // defaultRate is assigned just before this call because loadConfiguredRate uses it as both
        // fallback and floor; before that assignment it would still be 0.
        configuredRate = loadConfiguredRate();
    }

    private static void loadResourceArrays() {
        voiceTypes = KGCommonApplication.getContext().getResources().getStringArray(R.array.b);
        voiceIds = KGCommonApplication.getContext().getResources().getStringArray(R.array.d);
        voiceDescriptions = KGCommonApplication.getContext().getResources().getStringArray(R.array.c);
        voiceLabels = KGCommonApplication.getContext().getResources().getStringArray(R.array.e);
    }

    /**
     * 解析语音配置
     * 解析失败，也就保持当前的配置
     */
    private static void parseVoiceConfigJson(String voiceSequence) {
        // An empty or null sequence leaves the resource values untouched.
        if (TextUtils.isEmpty(voiceSequence))
            return;
        try {
            // A fixed table of single-letter types, each paired with a voice id and a name; the
            // sequence string selects entries from it by letter.
            String json = "[{\"type\":\"a\",\"id\":\"5003\", \"name\":\"磁性男声\"}," +
                    "{ \"type\":\"b\",\"id\":\"3\", \"name\":\"磁性男声\"},"
                    + "{ \"type\":\"c\",\"id\":\"5118\", \"name\":\"甜美女声\"},"
                    + "{ \"type\":\"d\",\"id\":\"111\",\"name\":\"情感女声\"}," +
                    "{ \"type\":\"e\",\"id\":\"5\", \"name\":\"情感女声\"},"
                    + "{ \"type\":\"f\", \"id\":\"103\", \"name\":\"可爱童声\"},"
                    + "{\"type\":\"g\", \"id\":\"110\", \"name\":\"可爱童声\"},"
                    + "{\"type\":\"h\",\"id\":\"106\", \"name\":\"情感男声\"},"
                    + "{\"type\":\"i\",\"id\":\"1\", \"name\":\"标准男声\"},"
                    + "{\"type\":\"j\",\"id\":\"0\",\"name\":\"标准女声\"},"
                    + "{\"type\":\"k\",\"id\":\"4\",\"name\":\"标准童声\"}]";

            List<PersonBean> items = new Gson().fromJson(json, new TypeToken<List<PersonBean>>() {
            }.getType());

            // Each character of the sequence picks the table entry whose type equals it. For
            // example, "cak" puts entry c in slot 0, a in slot 1 and k in slot 2, while a
            // character that matches no type leaves its slot unchanged.
            for (int j = 0; j < voiceSequence.length(); j++) {
                for (int i = 0; i < items.size(); i++) {
                    PersonBean bean = items.get(i);
                    if (!TextUtils.isEmpty(bean.getType()) && voiceSequence.contains(bean.getType())
                            && TextUtils.equals(String.valueOf(voiceSequence.charAt(j)), bean.getType())) {
                        // Characters at positions past voiceIds' length are ignored. voiceTypes
                        // and voiceDescriptions are written one index later, so their index 0
                        // keeps the resource value.
                        if (j < voiceIds.length) {
                            voiceIds[j] = bean.getId();
                            voiceTypes[j + 1] = bean.getId();
                            voiceDescriptions[j + 1] = bean.getName();
                            voiceLabels[j] = bean.getName();
                        }
                        break;
                    }
                }
            }
        } catch (JsonSyntaxException ignored) { //解析失败，也就保持当前的默认配置
        }
    }

    /**
     * @param voiceLevel    音量
     * @param itemViewType  item类型
     */
    public static int calcVoiceLevel(int voiceLevel, int itemViewType) {
        // Type 1 scales 0–100 into 0–15, e.g. 60 gives 60*15/100 = 9; any other type maps into
        // 6–100, e.g. 60 gives 6 + 5640/100 = 62, with integer division truncating.
        if (itemViewType == 1) {
            return (voiceLevel * 15 / 100);
        }
        return 6 + (voiceLevel * 94 / 100);
    }

    public static int loadConfiguredRate() {
        int rate = ConfigManager.getInstance().getInt(AppConstants.AI_READ_RATE, defaultRate);
        // A configured value of zero or below falls back to defaultRate, 1000.
        if (rate <= 0) {
            rate = defaultRate;
        }
        return rate;
    }

    /** 获取 VoiceId. */
    public static String getVoiceId(int itemLayout, int position) {
            // itemLayout is not used, and a position outside voiceIds throws
            // ArrayIndexOutOfBoundsException.
            return voiceIds[position];
    }

    public static int getVoiceIcon(String voiceType) {
        // voiceType must be non-null since equals is called on it; an unknown type gets the first
        // icon.
        for (int i = 0; i < voiceTypes.length; i++) {
            if (voiceType.equals(voiceTypes[i])) {
                return voiceIcons[i];
            }
        }
        return voiceIcons[0];
    }

    public static String getVoiceName(String voiceType) {
        // Same index lookup as getVoiceIcon, falling back to the first description.
        for (int i = 0; i < voiceTypes.length; i++) {
            if (voiceType.equals(voiceTypes[i])) {
                return voiceDescriptions[i];
            }
        }
        return voiceDescriptions[0];
    }
}
