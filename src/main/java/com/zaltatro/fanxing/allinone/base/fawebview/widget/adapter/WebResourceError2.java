/*
 * Carries an error in engine-neutral form; FAWebViewClient reads its code and description for
 * main-frame failures.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

/**
 * 标准错误信息格式
 */

public abstract class WebResourceError2 {
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
