/*
 * Keeps the Application it is constructed with and acts as a
 * PreloadManager.LayoutRegistry.LayoutListener, declaring no methods beyond its constructor.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import android.app.Application;

import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;

public class AgentAdapter implements PreloadManager.LayoutRegistry.LayoutListener {

    private Application application;

    public AgentAdapter(Application application) {
        this.application = application;
    }
}
