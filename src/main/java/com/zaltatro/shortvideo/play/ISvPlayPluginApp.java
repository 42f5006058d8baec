package com.zaltatro.shortvideo.play;

/** The loaded short-video plug-in, as SvPlayJumper hands it on. */
public interface ISvPlayPluginApp {

    /** The plug-in's entry object, through which its pages are loaded. */
    Object getPluginApp();
}
