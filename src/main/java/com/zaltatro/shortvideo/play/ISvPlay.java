package com.zaltatro.shortvideo.play;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.fanxing.base.BaseFragment;

/** The short-video plug-in's entry: loads one of its pages by resource type. */
public interface ISvPlay {
    rx.Observable<BaseFragment> loadResource(int resourceType, Context context, Bundle arguments);
}
