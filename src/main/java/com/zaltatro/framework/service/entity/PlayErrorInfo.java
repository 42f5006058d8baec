package com.zaltatro.framework.service.entity;

/**
 * Why a song could not be played: the error code (a PlayErrorInfo code or a player error code),
 * the message shown to the user and the kind of failure.
 */
public class PlayErrorInfo {

    /** The file of a local song is gone. */
    public static final int CODE_FILE_NOT_EXIST = 1;
    /** The player failed while preparing or playing. */
    public static final int CODE_PLAYER_ERROR = 2;
    /** A net song could not load for lack of a network. */
    public static final int CODE_NO_NETWORK = 3;

    /** A failure of the player itself, not of loading the song. */
    public static final int TYPE_PLAYER = 1;

    private int errorCode;
    private int errorType;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMsg() {
        return message;
    }

    public void setErrorMsg(String message) {
        this.message = message;
    }
}
