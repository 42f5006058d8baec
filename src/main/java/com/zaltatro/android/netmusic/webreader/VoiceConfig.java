/*
 * Holds the voice settings for reading a web page aloud: one of four voice persons, one of three
 * speed options, and speed and tone values of 50. loadDefault builds a config from the person and
 * speed indices stored in preferences, falling back to the first person and the middle speed when
 * a stored index is out of range. copyOf copies all four fields into a new object, and isSameAs
 * compares them. Persons and speeds are compared by reference, so two configs match only when both
 * point at the same entries of the shared PERSONS and SPEED_OPTIONS arrays.
 */
package com.zaltatro.android.netmusic.webreader;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.prefs.PreferenceManager2;

public class VoiceConfig {
    /**
     * loadDefault maps a stored person index through this array's order, so reordering the entries
     * changes which voice a saved index selects.
     */
    public static final VoicePerson[] PERSONS = {
            new VoicePerson(R.drawable.c21, "DUXIAOMEI", "标准女声", "标准\n女声"),
            new VoicePerson(R.drawable.c22, "DUYAYA", "萌趣女声", "萌趣\n女声"),
            new VoicePerson(R.drawable.c23, "DUXIAOYU", "标准男声", "标准\n男声"),
            new VoicePerson(R.drawable.c24, "DUXIAOYAO", "情感男声", "情感\n男声"),
    };


    /**
     * Index 1, with value 50, is the default taken by the constructor and loadDefault; a stored
     * speed index selects from this order.
     */
    public static final SpeedOption[] SPEED_OPTIONS = {
            new SpeedOption(37, "语速0.5倍", "0.5x", "0.5x\n语速"),
            new SpeedOption(50, "正常语速", "1x", "1x\n语速"),
            new SpeedOption(75, "语速1.5倍", "1.5x", "1.5x\n语速"),
    };

    private  SpeedOption speed;
    /**
     * Stays 50 on every path shown: the constructor, loadDefault and copyOf all keep or copy 50,
     * and there is no setter; the chosen rate is carried by the SpeedOption in speed.
     */
    private int speedValue = 50;

    private int toneValue = 50;

    private  VoicePerson person;

    public VoiceConfig() {
        person = VoiceConfig.PERSONS[0];
        speed = SPEED_OPTIONS[1];
    }

    public int getSpeedValue() {
        return speedValue;
    }

    public int getToneValue() {
        return toneValue;
    }

    public VoicePerson getPerson() {
        return person;
    }

    public void setPerson(VoicePerson person) {
        this.person = person;
    }

    public SpeedOption getSpeed() {
        return speed;
    }

    public void setSpeed(SpeedOption speed) {
        this.speed = speed;
    }

    /**
     * Shallow copy: the new config shares the same VoicePerson and SpeedOption objects, so
     * isSameAs returns true for the original and the copy until a setter changes either one.
     */
    public static VoiceConfig copyOf(VoiceConfig fromConfig){
        VoiceConfig toObject = new VoiceConfig();

        toObject.speed = fromConfig.getSpeed();
        toObject.speedValue = fromConfig.getSpeedValue();
        toObject.toneValue = fromConfig.getToneValue();
        toObject.person = fromConfig.getPerson();

        return toObject;
    }

    public static VoiceConfig loadDefault(){
        VoiceConfig config = new VoiceConfig();
        // The arguments are the values used when nothing is stored: person 0 and speed 1.
        int personIdx = PreferenceManager2.getInstance().getWebReaderPersonIndex(0);
        int speedIdx = PreferenceManager2.getInstance().getWebReaderSpeedIndex(1);
        // With four persons, a stored person index of 4 falls back to 0; a stored speed index of
        // -1 falls back to 1 below.
        if(personIdx < 0 || personIdx >= VoiceConfig.PERSONS.length){
            personIdx = 0;
        }

        if(speedIdx < 0 || speedIdx >= VoiceConfig.SPEED_OPTIONS.length){
            speedIdx = 1;
        }

        config.speed = VoiceConfig.SPEED_OPTIONS[speedIdx];
        config.speedValue = 50;

        config.toneValue = 50;

        config.person = VoiceConfig.PERSONS[personIdx];

        return config;
    }

    /**
     * A null argument gives false; persons and speeds must be the very same objects, not merely
     * equal in content.
     */
    public boolean isSameAs(VoiceConfig anotherConf){
        if(anotherConf == null){
            return false;
        }

        return getPerson() == anotherConf.getPerson()
                && getSpeed() == anotherConf.getSpeed()
                && getSpeedValue() == anotherConf.getSpeedValue()
                &&getToneValue() == anotherConf.getToneValue();
    }

    @Override
    public String toString() {
        return "VoiceConfig{" +
                "mSpeed=" + speed +
                ", mTone=" + speedValue +
                ", mVolume=" + toneValue +
                ", mPerson='" + person + '\'' +
                '}';
    }

    public static class VoicePerson{
        String key, name,description;
        int resId;

        public VoicePerson(int resId, String key, String name, String description) {
            this.resId = resId;
            this.key = key;
            this.name = name;
            this.description = description;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getResId() {
            return resId;
        }
    }

    public static class SpeedOption{
        String shortLabel;
        String name;
        String label;
        /**
         * The option's own rate value: 37, 50 or 75 for the three shown options.
         */
        int speedValue;


        public SpeedOption(int speedValue, String shortLabel, String name, String label) {
            this.speedValue = speedValue;
            this.shortLabel = shortLabel;
            this.name = name;
            this.label = label;
        }

        public int getSpeedValue() {
            return speedValue;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public String getShortLabel() {
            return shortLabel;
        }
    }
}
