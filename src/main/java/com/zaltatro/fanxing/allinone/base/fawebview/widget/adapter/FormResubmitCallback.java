/*
 * Carries the answer to a form resubmission prompt; FAWebViewClient cancels by default.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

public interface FormResubmitCallback{
    //继续重新提交
    public void resend();
    //直接取消，停止加载当前页面
    public void cancel();
}
