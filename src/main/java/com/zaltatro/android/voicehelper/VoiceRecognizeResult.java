/*
 * Holds the outcome of one recognition: the success flag, the error code and message and, on
 * success, the action parsed from the semantic result, together with the song list and pause flag
 * derived from it. setAction is where those derived fields are filled, so the parsing constructor
 * and any caller that sets an action get them the same way.
 */
package com.zaltatro.android.voicehelper;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.voicehelper.command.MusicCommand;
import com.zaltatro.android.voicehelper.command.PlayVoiceAction;
import com.zaltatro.android.voicehelper.command.SearchVoiceAction;
import com.zaltatro.android.voicehelper.command.SongCommand;
import com.zaltatro.android.voicehelper.command.VoiceAction;
import com.zaltatro.android.voicehelper.command.VoiceActionParser;
import com.zaltatro.android.voicehelper.command2.BaseCommand;
import com.zaltatro.android.voicehelper.model.SemanticResult;

import java.util.List;

import org.json.JSONArray;

public class VoiceRecognizeResult {

    private int errorCode;
    private String errorMessage;
    private boolean isSuccess;
    private boolean isPauseCommand;
    private VoiceAction action;
    private List<KGSong> songList;
    private boolean isSongCannotPlay = false;
    
    public VoiceRecognizeResult() {
        super();
    }
    
    /**
     * The action is parsed only for successful results. A failed one keeps a null action, so
     * getActionText returns "" and getActionJson returns null.
     */
    public VoiceRecognizeResult(SemanticResult result) {
        if (result.isSuccess()) {
            setAction(VoiceActionParser.parse(result));
        }
        setSuccess(result.isSuccess());
        setErrorCode(result.errorCode);
        setErrorMessage(result.getErrorMessage());
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSongCannotPlay() {
        return isSongCannotPlay;
    }

    public void setSongCannotPlay(boolean isSongCannotPlay) {
        this.isSongCannotPlay = isSongCannotPlay;
    }
    
    public boolean isPauseCommand() {
        return isPauseCommand;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public VoiceAction getAction() {
        return action;
    }

    public void setAction(VoiceAction action) {
        this.action = action;
        // These three action types are treated as MusicCommand so their songs can be copied; for
        // any other action songList keeps its previous value.
        if (action instanceof SongCommand || action instanceof SearchVoiceAction || action instanceof PlayVoiceAction) {
            setSongList(((MusicCommand) action).songs);
        }
        // The pause flag changes only for BaseCommand actions; for others it keeps its current
        // value, which starts as false.
        if (action instanceof BaseCommand) {
            isPauseCommand = ((BaseCommand) action).pausesPlayback;
        }
    }

    /**
     * Returns "" rather than null when there is no action.
     */
    public String getActionText() {
        if (action == null) {
            return "";
        }
        return action.getText();
    }
    
    public JSONArray getActionJson() {
        if (action == null) {
            return null;
        }
        return action.getJsonArray();
    }

    public List<KGSong> getSongList() {
        return songList;
    }

    public void setSongList(List<KGSong> songList) {
        this.songList = songList;
    }

    /**
     * Prints the song count rather than the songs, and the action's intent, with "null" written
     * for a missing list or action.
     */
    @Override
    public String toString() {
        return "VoiceRecognizeResult{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", isSuccess=" + isSuccess +
                ", isPauseCommand=" + isPauseCommand +
                ", isSongCannotPlay=" + isSongCannotPlay +
                ", mKgSongList.size=" + (songList != null ? songList.size() : "null") +
                ", action.getIntent=" + (action != null ? action.getIntent() : "null") +
                '}';
    }

}
