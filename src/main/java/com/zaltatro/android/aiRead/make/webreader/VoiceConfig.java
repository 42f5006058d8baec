/*
 * Holds the reading settings: speed, tone, volume and a voice preset. The fixed preset list is
 * built from VoicePresets when the class loads. createDefault reads the saved voice position and
 * speed from preferences and replaces out-of-range values. isSameConfig is the comparison
 * VoiceGenerator uses to decide whether a synthesized result still matches the current settings.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.text.TextUtils;

import com.zaltatro.android.aiRead.make.AiReadPreferences;
import com.zaltatro.android.aiRead.voice.VoicePresets;

public class VoiceConfig {

    public static class SpeedConfig {
        int index;

        public SpeedConfig(int index, String label) {
            this.index = index;
            this.label = label;
        }

        String label;

        public int getLevel() {
            return index;
        }

        public String getLabel() {
            return label;
        }
    }

    public static class PersonConfig {
        int id;

        public PersonConfig(int id, String name, String voiceCode, String description) {
            this.id = id;
            this.name = name;
            this.voiceCode = voiceCode;
            this.description = description;
        }

        String voiceCode;
        String name;
        String description;

        public String getName() {
            return name;
        }

        public String getVoiceCode() {
            return voiceCode;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * There are four fixed slots, filled one per name by the static block.
     * VoicePresets.personNames must have at most four entries and personIds at least one more than
     * that, or class loading throws. Slots without a name stay null.
     */
    public static PersonConfig[] presets = new PersonConfig[4];


    static {
        for (int i = 0; i < VoicePresets.personNames.length; i++) {
            // ids are taken one position ahead of names and labels
            presets[i] = new PersonConfig(VoicePresets.personIds[i + 1], VoicePresets.personNames[i], VoicePresets.personLabels[i], formatPersonName(VoicePresets.personLabels[i]));
        }

    }

    private SpeedConfig speed;
    /**
     * Tone and volume start at 5 and have no setters; only copyOf and createDefault write them.
     */
    private int tone = 5;
    private int volume = 5;
    private PersonConfig person;

    public VoiceConfig() {
        // Every new config starts on the first preset and has a null speed until one is set.
        this.person = presets[0];
    }

    public SpeedConfig getSpeed() {
        return speed;
    }

    public void setSpeed(SpeedConfig config) {
        this.speed = config;
    }

    public PersonConfig getPerson() {
        return person;
    }

    public void setPerson(PersonConfig voice) {
        this.person = voice;
    }

    public int getTone() {
        return tone;
    }

    public int getVolume() {
        return volume;
    }

    // 格式化名称，添加换行符
    public static String formatPersonName(String personName) {
        if (TextUtils.isEmpty(personName)) return "";
        if (personName.length() <= 2) return personName;
        // Splits after the second character, so "ABCDE" becomes "AB\nCDE". Null or empty input
        // gives "", and strings of two characters or fewer come back unchanged.
        return personName.substring(0, 2) + "\n" + personName.substring(2, personName.length());
    }


    public static VoiceConfig copyOf(VoiceConfig other) {
        VoiceConfig config = new VoiceConfig();
        // This is a shallow copy: the speed and person objects are shared with the source, not
        // duplicated.
        config.speed = other.getSpeed();
        config.tone = other.getTone();
        config.volume = other.getVolume();
        config.person = other.getPerson();
        return config;
    }

    public static VoiceConfig createDefault() {
        VoiceConfig config = new VoiceConfig();
        int readerVoicePos = AiReadPreferences.getInstance().getPersonIndex(0);
        int speedIndex = AiReadPreferences.getInstance().getReaderSpeed(5);
        // A saved voice position outside the preset array falls back to the first preset. A speed
        // outside 0..15 falls back to 5.
        if(readerVoicePos < 0 || readerVoicePos >= presets.length) {
            readerVoicePos = 0;
        }
        if(speedIndex < 0 || speedIndex > 15) {
            speedIndex = 5;
        }
        config.speed = new SpeedConfig(speedIndex, SpeechRateUtil.formatSpeedLabel(speedIndex));
        config.tone = 5;
        config.volume = 5;
        config.person = presets[readerVoicePos];

        return config;
    }

    public boolean isSameConfig(VoiceConfig config) {
        if(config == null)
            return false;

        // Voices are compared by parsing their names as integers, so a non-numeric name throws
        // NumberFormatException.
        if(Integer.parseInt(getPerson().getName()) != Integer.parseInt(config.getPerson().getName()))
            return false;

        // Both configs need a non-null speed here. A config straight from the constructor has
        // none.
        if(getSpeed().getLevel() != config.getSpeed().getLevel())
            return false;

        if(getTone() != config.getTone())
            return false;

        if(getVolume() != config.getVolume())
            return false;

        return true;
    }

    @Override
    public String toString() {
        return "VoiceConfig{" +
                ", mTone=" + tone +
                ", mVolume=" + volume +
                ", mPerson='" + person + '\'' +
                '}';
    }
}
