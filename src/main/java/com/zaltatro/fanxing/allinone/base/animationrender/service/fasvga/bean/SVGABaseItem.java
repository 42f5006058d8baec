package com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean;

/**
 * The file paths of one SVGA animation: the SVGA file, its movie entity and its extra data.
 */
public class SVGABaseItem {
    public String svgaFilePath;
    public String svgaMovieEntityFilePath;
    public String svgaExtraDatasFilePath;
}
