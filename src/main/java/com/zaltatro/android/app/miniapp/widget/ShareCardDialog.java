/*
 * Shows a share card inside a ShareDialog with a cover image loaded from a URL, a title cut to ten
 * characters, a description and, in mode 1, the user's avatar and nickname. initView builds all
 * views once, inside the constructor, so the constructor arguments fix the content. Both buttons
 * go to onClick, which first reports the click to DataCollector. handleClick then notifies the
 * optional ActionListener and dismisses the dialog.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.playlist.ShareDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

/**
 * 分享卡片弹窗
 */
public class ShareCardDialog extends ShareDialog implements View.OnClickListener {


    private ActionListener listener;

    private RoundedImageView coverImage;
    private TextView titleText;
    private TextView descText;
    private String title;
    private String imageUrl;
    private String description;
    /**
     * Any value other than 1 hides the avatar row, not only 0.
     */
    private int mode; // 0 没有头像和昵称  1 有头像和昵称

    public interface ActionListener {

        void onConfirm();

        void onCancel();

    }

    /**
     * title2 is stored as the description text. Touches outside the dialog do not cancel it.
     */
    public ShareCardDialog(Context context, String title, String imageUrl, String title2, int mode, ActionListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = title2;
        this.mode = mode;
        this.setCanceledOnTouchOutside(false);
        initView(context);
    }

    private void initView(Context context) {
        //布局view
        View view = LayoutInflater.from(context).inflate(R.layout.bwu, null);
        //图片
        coverImage = (RoundedImageView) view.findViewById(R.id.krs);
        // An empty URL leaves the cover image as the layout defines it.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(context).load(imageUrl).into(coverImage);
        }

        //文字
        titleText = (TextView) view.findViewById(R.id.krt);
        if (!TextUtils.isEmpty(title)) {
            // getShortTitle also overwrites the title field with the shortened text.
            titleText.setText(getShortTitle());
        }
        descText = (TextView) view.findViewById(R.id.kru);
        // The description is set even when it is null, and TextView shows null as empty text.
        descText.setText(description);

        //头像和昵称
        View topContainer = view.findViewById(R.id.krv);
        if (mode == 1) {
            RoundedImageView headImage = (RoundedImageView) view.findViewById(R.id.krx);
            TextView wxNameText = (TextView) view.findViewById(R.id.kry);

            String url = UserPrefs.getAvatarUrl();
            String name = PreferenceManager2.getInstance().getNickname();
            // The avatar URL and the nickname must both be non-empty; if either is empty the whole
            // top row is hidden.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                topContainer.setVisibility(View.GONE);
            } else {
                topContainer.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(context).load(url).placeholder(R.drawable.eo6).into(headImage);
                wxNameText.setText(name);
            }
        } else {
            topContainer.setVisibility(View.GONE);
        }

        //按钮
        View cancelText = view.findViewById(R.id.ks2);
        cancelText.setOnClickListener(this);
        View confirmText = view.findViewById(R.id.ks1);
        confirmText.setOnClickListener(this);

        // The card is installed before the line view is looked up in getRoot. A missing line view
        // is skipped.
        setShareContentView(view);
        View lineView = getRoot().findViewById(R.id.b63);
        if (lineView != null) {
            lineView.setVisibility(View.GONE);
        }
        applyCustomStyle();

        //去除掉title区域
        setTitleVisible(false);
    }

    public String getShortTitle() {
        // A 12-character title becomes its first 10 characters plus "...", 13 in all. A second
        // call cuts it again to the same text, and a title of exactly 10 characters is unchanged.
        if (title.length() > 10) {
            title = title.substring(0, 10) + "...";
        }
        return title;
    }

    public void handleClick(View view) {
        if (view.getId() == R.id.ks2) {
            if (listener != null)
                listener.onCancel();
        } else if (view.getId() == R.id.ks1) {
            if (listener != null)
                listener.onConfirm();
        }
        // Any view routed here dismisses the dialog, even one whose id matches neither button.
        dismiss();
    }

    @Override
    protected boolean isUseCustomBg() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Errors from click tracking are swallowed so that the click is still handled.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }


}
