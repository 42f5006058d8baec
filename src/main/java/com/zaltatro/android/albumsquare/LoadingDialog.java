/*
 * A dialog with a transparent background, no title, a message line and a frame animation that
 * plays while it is visible. initView runs once from the constructor, so the content view and the
 * animation exist before any show. show and dismiss are routed through showLoading and
 * stopLoading, which also start or stop the animation, with a DataCollector report around each.
 */
package com.zaltatro.android.albumsquare;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

/** 带有动画的加载对话框窗体
 * @Title: LoadingDialog.java
 */
public class LoadingDialog extends Dialog {

    private ImageView loadingImage;
    private AnimationDrawable animation;
    private String message;
    /** 构造方法 */
    public LoadingDialog(Context context, String message) {
        super(context);
        this.message=message;
        initView();
    }

    private void initView() {
        // 背景透明
        if(getWindow()!=null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.yq);
        TextView textView= (TextView) findViewById(com.tencent.talvarix.R.id.text);
        textView.setText(message);
        loadingImage = (ImageView) findViewById(R.id.g97);

        // 获得动画
        animation = (AnimationDrawable) AppContext.get().getDrawable(R.anim.k);
        loadingImage.setImageDrawable(animation);
        animation.start(); //开始动画
    }

    // 显示加载对话框
    public void showLoading() {
        setCanceledOnTouchOutside(false);//不可触摸取消
        super.show();
        // The animation was already started in initView. The isRunning check stops showLoading
        // from restarting it, yet starts it again after an earlier stopLoading.
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }

    //取消
    public void stopLoading() {
        super.dismiss();
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().trackDismiss(this);
        } catch (Throwable e) {
        }
        // stopLoading calls super.dismiss rather than dismiss, which keeps this override from
        // calling itself again.
        stopLoading();
    }

    @Override
    public void show() {
        showLoading();
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable e) {
        }
    }
}
