/*
 * Process-wide singleton over a preference store named "ai_preference". It reads and writes three
 * values: an int reader speed, an int person index and a boolean radio flag. Each getter takes a
 * fallback from the caller and returns it when nothing is stored under that key.
 */
package com.zaltatro.android.aiRead.make;

import com.zaltatro.common.preferences.BasePreference;

public class AiReadPreferences extends BasePreference {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AiReadPreferences instance = null;
    String speedKey = "KEY_WEB_READER_SPEED_VALUE";
    String personIndexKey = "KEY_WEB_AIREADER_PERSON_INDEX";
    String radioKey = "KEY_WEB_AIREADER_RADIO";

    private AiReadPreferences(String name) {
        super(name);
    }

    public static AiReadPreferences getInstance() {
        if (instance == null) {
            synchronized (AiReadPreferences.class) {
                if (instance == null) {
                    instance = new AiReadPreferences("ai_preference");
                }
            }
        }
        return instance;
    }

    public int getReaderSpeed(int defaultVlaue) {
        return readInt(speedKey, defaultVlaue);
    }

    public void setPersonIndex(int personIndex) {
        writeInt(personIndexKey, personIndex);
    }

    public int getPersonIndex(int defaultVlaue) {
        return readInt(personIndexKey, defaultVlaue);
    }


    public void setReaderSpeed(int speed) {
        writeInt(speedKey, speed);
    }

    public boolean isRadioEnabled(boolean defaultValue) {
        return readBoolean(radioKey, defaultValue);
    }

    public void setRadioEnabled(boolean enabled) {
        writeBoolean(radioKey, enabled);
    }
}
