package com.zaltatro.framework.mymusic.cloudtool;

/**
 * The cloud lists' sync. The cloud list page only keeps a field of its callback type and calls
 * nothing on it, so neither holds members.
 */
public class CloudMusicSync {

    public interface Callback {
    }
}
