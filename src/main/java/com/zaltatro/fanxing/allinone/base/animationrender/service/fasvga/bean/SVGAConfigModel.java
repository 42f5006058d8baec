package com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean;

/**
 * Config of one SVGA gift animation: the folder its files were unpacked to and, when the gift
 * carries them, the paths of its movie and extra-data files. Gift downloads fill it from the
 * saved "svgPath" and file paths, and the animation preprocessor parses it from a resource folder.
 */
public class SVGAConfigModel {
    public String dirPath;
    public SVGABaseItem data;
}
