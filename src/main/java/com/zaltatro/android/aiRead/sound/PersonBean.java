package com.zaltatro.android.aiRead.sound;

/**
 * One reading voice of the voice configuration, read by Gson: its slot letter (type), the
 * synthesis voice id and the name shown for it.
 */
public class PersonBean {
    private String type;
    private String id;
    private String name;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
