package com.zaltatro.android.splash.model;

import android.graphics.Bitmap;
import android.graphics.Movie;

import java.io.File;

/**
 * The media of a splash ad: where it is fetched from and stored, and what was decoded from it for
 * showing (a picture, an animated picture or a video file, and the voice played with it).
 */
public class AdResource {
    /** The ad's media on the server. */
    public String url;
    /** The video of the ad on the device, once it is there. */
    public String localVideo;
    /** The ad's media file on the device; empty when it isn't there. */
    public String filePath;
    /** The video file to play. */
    public File file;
    public Bitmap bitmap;
    /** The decoded animated picture. */
    public Movie gifDrawable;
    /** The voice file played with the ad. */
    public String voicePath;
}
