package com.zaltatro.android.app.flexowebview.uploadvideo;

/** A video uploader that the web page logic keeps a field for; it calls none of its members. */
public class VideoUploader {
}
