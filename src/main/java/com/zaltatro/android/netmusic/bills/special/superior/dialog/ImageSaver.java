package com.zaltatro.android.netmusic.bills.special.superior.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;

/**
 * Saves a playlist's cover or a poster that a page shows into the pictures folder; as a dialog, it
 * shows a playlist's cover, name and introduction with a button that saves the cover.
 */
public class ImageSaver extends android.app.Dialog {

    private final Activity activity;
    private final Playlist playlist;
    private final boolean editable;
    private final ImageView coverView;
    private final android.widget.TextView nameView;
    private final android.widget.TextView introView;
    private final android.widget.TextView noticeView;
    private Bitmap cover;
    private Bitmap blurred;
    private boolean coverLoaded;

    /**
     * The info dialog of the playlist over the activity: its cover (while none has loaded, the
     * blurred copy), its name and its introduction (for an editable list, a hint where it has none),
     * with a button that saves the cover once it has loaded (coverLoaded). sourceType and
     * fromOthers tell where the list comes from, as the page keeps them.
     */
    public ImageSaver(Activity activity, Playlist playlist, boolean editable, Bitmap cover, Bitmap blurred,
                      int sourceType, boolean fromOthers, boolean coverLoaded) {
        super(activity);
        this.activity = activity;
        this.playlist = playlist;
        this.editable = editable;
        this.cover = cover;
        this.blurred = blurred;
        this.coverLoaded = coverLoaded;
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_playlist_info_dialog);
        setCanceledOnTouchOutside(true);
        coverView = (ImageView) findViewById(R.id.cloud_info_cover);
        nameView = (android.widget.TextView) findViewById(R.id.cloud_info_name);
        introView = (android.widget.TextView) findViewById(R.id.cloud_info_intro);
        noticeView = (android.widget.TextView) findViewById(R.id.cloud_info_notice);
        findViewById(R.id.cloud_info_save).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                save(ImageSaver.this.activity, coverView,
                        ImageSaver.this.playlist == null ? null : ImageSaver.this.playlist.getUrl(0),
                        ImageSaver.this.coverLoaded);
            }
        });
        refresh();
    }

    /** The same over the fragment's activity; the cover counts as loaded once there is one. */
    public ImageSaver(com.zaltatro.android.common.delegate.DelegateFragment fragment, Playlist playlist,
                      boolean editable, Bitmap cover, Bitmap blurred) {
        this(fragment.getActivity(), playlist, editable, cover, blurred, 0, false, cover != null);
    }

    /** Shows the playlist's cover, name and introduction anew. */
    public void refresh() {
        Bitmap shown = cover != null ? cover : blurred;
        if (shown != null) {
            coverView.setImageBitmap(shown);
        }
        nameView.setText(playlist == null ? "" : playlist.getListName());
        String intro = playlist == null ? null : playlist.getIntro();
        if (!TextUtils.isEmpty(intro)) {
            introView.setText(intro);
        } else if (editable) {
            introView.setText(R.string.cloud_no_intro);
        } else {
            introView.setText("");
        }
    }

    /** The name shown at the top (the dialog has no title bar of its own). */
    @Override
    public void setTitle(CharSequence title) {
        nameView.setText(title);
    }

    public void setCoverBitmap(Bitmap cover) {
        this.cover = cover;
        if (cover != null) {
            coverLoaded = true;
        }
        refresh();
    }

    public void setBlurredBitmap(Bitmap blurred) {
        this.blurred = blurred;
        refresh();
    }

    /**
     * The list's publishing state: when posting it failed and a reason came back, the reason shows
     * under the introduction.
     */
    public void setExtras(boolean postFailed, String denyReason, int entranceSource) {
        if (postFailed && !TextUtils.isEmpty(denyReason)) {
            noticeView.setText(getContext().getString(R.string.cloud_post_denied, denyReason));
            noticeView.setVisibility(android.view.View.VISIBLE);
        } else {
            noticeView.setVisibility(android.view.View.GONE);
        }
    }

    /** Writes the bitmap as a JPEG at the path, on the caller's thread. */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        return BitmapUtil.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Saves the picture that the view shows, named after its url, off the main thread, and tells the
     * user how it went. Until the real picture has loaded (imageLoaded false) the view shows the
     * placeholder, and nothing is saved.
     */
    public static void save(Activity activity, ImageView view, String url, boolean imageLoaded) {
        final Context context = activity.getApplicationContext();
        Drawable drawable = view == null ? null : view.getDrawable();
        if (!imageLoaded || !(drawable instanceof BitmapDrawable)) {
            ToastUtils.show(context, "图片还未加载完成");
            return;
        }
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        String dir = FileUtils2.getSaveDirectory();
        if (TextUtils.isEmpty(dir)) {
            ToastUtils.show(context, "保存图片失败");
            return;
        }
        String name = TextUtils.isEmpty(url) ? String.valueOf(System.currentTimeMillis()) : String.valueOf(url.hashCode() & 0x7fffffff);
        final String filePath = dir + File.separator + name + ".jpg";
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (saveBitmap(bitmap, filePath)) {
                    BroadcastHelper.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                    ToastUtils.show(context, "图片已保存到" + new File(filePath).getParent());
                } else {
                    ToastUtils.show(context, "保存图片失败");
                }
            }
        });
    }
}
