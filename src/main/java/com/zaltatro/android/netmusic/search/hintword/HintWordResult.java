package com.zaltatro.android.netmusic.search.hintword;

import com.google.gson.JsonElement;

/** The answer of the hint-word call: a status (1 is success), an error code and the raw data. */
public class HintWordResult {
    private int status;
    private int error_code;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public JsonElement getData() {
        return data;
    }
}
