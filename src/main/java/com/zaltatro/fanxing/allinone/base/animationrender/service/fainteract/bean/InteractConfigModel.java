package com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.bean;

import java.util.List;

/**
 * The config of an interactive frame animation, read from the animation's JSON: the folder that
 * holds its frames and the animated items.
 */
public class InteractConfigModel {
    /** The folder of the unpacked animation. */
    public String dirPath;
    public List<InteractAnimationItem> items;
}
