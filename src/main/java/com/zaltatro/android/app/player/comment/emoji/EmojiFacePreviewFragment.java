package com.zaltatro.android.app.player.comment.emoji;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Shows an emoji face (sticker or gif) of a comment large, over a dark page; a tap closes it.
 */
public class EmojiFacePreviewFragment extends DelegateFragment {

    private static final String KEY_URL = "emoji_face_url";
    private static final String KEY_REQUEST_CODE = "emoji_face_request_code";

    /**
     * Opens the preview from host.
     *
     * @param requestCode the requesting page's key (callers pass their hashCode)
     * @param flag        callers pass false; the page has no other form
     */
    public static void show(AbsFrameworkFragment host, int requestCode, CommentContentEntity.ImagesBean image,
                            boolean flag) {
        if (host == null || image == null) {
            return;
        }
        String url = image.getUrlDynamic();
        if (TextUtils.isEmpty(url)) {
            url = image.getUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = image.getLocalPath();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        host.startFragment(EmojiFacePreviewFragment.class, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comment_emoji_face_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = (ImageView) view.findViewById(R.id.comment_emoji_face_image);
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(imageView);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
