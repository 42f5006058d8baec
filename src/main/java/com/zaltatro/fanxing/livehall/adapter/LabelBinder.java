package com.zaltatro.fanxing.livehall.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;

import java.util.List;

/**
 * Shows the picture badge of a live-room card: the first of the room's tags that comes as an
 * image (tagUrl) goes into tagIcon. The red-packet / PK corner wins when it is showing, and a
 * card without such a tag keeps tagIcon as it was bound before.
 */
public class LabelBinder {

    public static void bindLabels(ImageView cornerIcon, ImageView tagIcon, List<FAMusicTagEntity> tags) {
        if (tagIcon == null) {
            return;
        }
        String imageUrl = firstImageTag(tags);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (cornerIcon != null && cornerIcon.getVisibility() == View.VISIBLE) {
            tagIcon.setVisibility(View.GONE);
            return;
        }
        tagIcon.setVisibility(View.VISIBLE);
        Glide.with(tagIcon.getContext()).load(imageUrl).into(tagIcon);
    }

    private static String firstImageTag(List<FAMusicTagEntity> tags) {
        if (tags == null) {
            return null;
        }
        for (FAMusicTagEntity tag : tags) {
            if (tag != null && !tag.canShowTag() && !TextUtils.isEmpty(tag.tagUrl)) {
                return tag.tagUrl;
            }
        }
        return null;
    }
}
