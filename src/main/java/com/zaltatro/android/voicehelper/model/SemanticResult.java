package com.zaltatro.android.voicehelper.model;

/**
 * What the speech service understood of a spoken command: the words heard, the intent found, the
 * reply to speak and the data of the answer (songs, a channel) as JSON. Error code 0 is success.
 */
public class SemanticResult {

    public int errorCode;
    public String errorMessage;
    /** The words heard. */
    public String text;
    /** The intent found, as the service names it. */
    public String intent;
    /** The sentence to answer with, or null. */
    public String reply;
    /** The answer's data; its toString() is the JSON. */
    public Object data;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
