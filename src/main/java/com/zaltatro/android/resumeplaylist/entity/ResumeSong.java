package com.zaltatro.android.resumeplaylist.entity;

/** A song of a deleted playlist that can be recovered: its file id (the key it is selected by), hash and name. */
public class ResumeSong {
    private int fileId;
    private String hash;
    private String name;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
