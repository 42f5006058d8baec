package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The preview of a user center's background: the picture that the page hands over
 * ("arg_current_bg"), for the user (KEY_USER_INFO) whose page it is.
 */
public class PreViewUserCenterBgFragment extends DelegateFragment {
    public static final String KEY_USER_INFO = "key_user_info";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String bg = getArguments() == null ? null : getArguments().getString("arg_current_bg");
        if (!TextUtils.isEmpty(bg)) {
            com.bumptech.glide.Glide.with(getContext()).load(bg).into(image);
        }
        return image;
    }
}
