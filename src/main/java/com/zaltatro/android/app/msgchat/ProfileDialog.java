package com.zaltatro.android.app.msgchat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The chat partner's card on the chat's detail page: the avatar, the remark the user gave them
 * and their own name below it; a tap anywhere closes it. The chat's tag is not shown.
 */
public class ProfileDialog extends Dialog {

    private final String name;
    private final String remarkName;
    private final String avatarUrl;

    public ProfileDialog(Context context, String name, String remarkName, String avatarUrl, String tag) {
        super(context);
        this.name = name;
        this.remarkName = remarkName;
        this.avatarUrl = avatarUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(context, 24);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xFFFFFFFF);

        ImageView avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = dp(context, 72);
        content.addView(avatar, new LinearLayout.LayoutParams(size, size));
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(context).load(avatarUrl).into(avatar);
        }

        TextView remarkView = new TextView(context);
        remarkView.setTextColor(0xFF333333);
        remarkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        remarkView.setGravity(Gravity.CENTER);
        remarkView.setText(remarkName);
        LinearLayout.LayoutParams remarkParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        remarkParams.topMargin = dp(context, 12);
        content.addView(remarkView, remarkParams);

        TextView nameView = new TextView(context);
        nameView.setTextColor(0xFF999999);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameView.setGravity(Gravity.CENTER);
        nameView.setText(name);
        content.addView(nameView);

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
        setContentView(content);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
