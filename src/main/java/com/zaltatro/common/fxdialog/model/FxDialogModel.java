package com.zaltatro.common.fxdialog.model;

/** The data of the live-room suggestion that an MV or song page may show. */
public class FxDialogModel {

    /** The song that a live room was matched on: its name and how it matched (1: by the song itself). */
    public static class MatchItem {
        public String songName;
        public int matchType;
    }
}
