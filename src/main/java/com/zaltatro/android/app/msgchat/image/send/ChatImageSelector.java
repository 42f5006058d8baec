/*
 * Lets a chat screen pick images, either by camera or from the gallery, and hands the result to a
 * SelectCallback. showPickDialog opens a two-item bottom dialog whose taps go to
 * ItemClickListener. After a permission check, that listener either calls takePhoto or opens the
 * gallery through GalleryRunnable. Both launch from the stored fragment, so the fragment's
 * activity results must be forwarded to onActivityResult here, which turns the camera file or the
 * gallery's serialized list into ChatImageItem results. checkSize and selectedImages are read only
 * when the gallery starts.
 */
package com.zaltatro.android.app.msgchat.image.send;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.common.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.fanxing.core.util.ToastUtils;

import java.util.List;

/**
 * 聊天图片选取器
 */
public class ChatImageSelector {
    /**
     * Package-visible because ItemClickListener and GalleryRunnable reach the activity through it
     * and launch the gallery from it.
     */
    Fragment fragment;

    /**
     * The constructor always replaces this value. takePhoto appends a file name directly, so the
     * value needs a trailing separator.
     */
    public String saveDir = StoragePaths.cameraMultiDir;

    /**
     * Passed to the gallery's ExcludeSelectedFilter, and only when checkSize is true.
     */
    List<ChatImageItem> selectedImages;
    boolean checkSize;

    /**
     * Set by takePhoto and kept until the result comes back; onActivityResult uses it both to
     * recognise the camera result and to deliver the image.
     */
    private String cameraImagePath;

    private SelectCallback callback;

    public ChatImageSelector(Fragment fragment, String saveDir) {
        this.fragment = fragment;
        this.saveDir = saveDir;
    }

    /**
     * Same as showPickDialogWithTheme with the default theme.
     */
    public void showPickDialog(final int limit, final int chatType) {
        showPickDialogWithTheme(limit, chatType, true);
    }

    public void showPickDialogWithTheme(final int limit, final int chatType, final boolean useDefaultTheme) {
        BottomListDialog dialog = new BottomListDialog(fragment.getActivity(), new CharSequence[]{
                "\u62cd\u7167", "\u76f8\u518c"
        }, new CharSequence[]{"0", "1"}, -1) {
            // When the default theme is off, the dialog's views are inflated through SkinManager
            // so they pick up skin attributes.
            @Override
            public LayoutInflater getLayoutInflater() {
                if (useDefaultTheme) {
                    return super.getLayoutInflater();
                } else {
                    return SkinManager.createLayoutInflater(getContext());
                }
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // In skinned mode the bold bottom divider is also drawn in the skin line colour.
                if (!useDefaultTheme) {
                    View view2 = findViewById(R.id.kg_dialog_bottom_divider_bold);
                    view2.setBackgroundColor(getContext().getResources().getColor(R.color.skin_line));
                }
            }
        };
        dialog.setTitle("\u9009\u62e9\u56fe\u7247");
        // Skinned mode uses a fixed dialog background, skin-coloured title and bottom dividers,
        // and opaque black title text.
        if (!useDefaultTheme) {
            dialog.disableSkin(R.drawable.skin_dialog_bg);
            dialog.getTitleArea().findViewById(R.id.titleAreaDivider).setBackgroundColor(fragment.getResources().getColor(R.color.skin_line));
            dialog.getBottomDivider().setVisibility(View.VISIBLE);
            dialog.getBottomDivider().setBackgroundColor(fragment.getResources().getColor(R.color.skin_line));
            dialog.getTitleView().setTextColor(0xff000000);
        }

        // Click positions 0 and 1 match the two items above; the listener also dismisses the
        // dialog.
        dialog.setOnItemClickListener(new ItemClickListener(this, limit, dialog));

        dialog.show();
    }

    /**
     * Runs the action at once when both storage permissions are already held. Otherwise it
     * requests them and runs the action only on grant, so it may run later or not at all; on
     * denial a toast is shown instead.
     */
    final void runWithStoragePermission(final Runnable runnable) {
        final String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (KGPermission.hasPermissions(this.fragment.getActivity(), perms)) {
            runnable.run();
        } else {
            KGPermission.with(this.fragment.getActivity()).runtime().permission(perms).onGranted(new Action() {
                @Override
                public void onAction(Object permissions) {
                    // The granted list is cast to a raw List and then ignored.
                    handleResult((List) permissions);
                }

                public void handleResult(List<String> permissions) {
                    runnable.run();
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(Object permissions) {
                    handleResult((List) permissions);
                }

                public void handleResult(List<String> permissions) {
                    ToastUtils.showTextWithDuration(ChatImageSelector.this.fragment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                }
            }).start();
        }
    }

    /**
     * Expects camera permission to be granted already, as ItemClickListener ensures. The empty
     * file is created up front so the camera app can write into it through the Uri, and the name
     * saveDir + "image_temp_<millis>.jpg" keeps each shot distinct.
     */
    public void takePhoto() {
        FileUtils2.createDirs(saveDir);
        cameraImagePath = saveDir + "image_temp_" + System.currentTimeMillis() + ".jpg";
        FileUtils2.createFile(cameraImagePath);
        final Uri fileUri = KGPermission.getFileUri(this.fragment.getActivity(), new LocalFile(cameraImagePath));
        // The grant flags let the camera app read and write the Uri; request code 12 is what
        // onActivityResult checks for.
        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        in.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        in.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        this.fragment.startActivityForResult(in, 12);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result is recognised by the file existing; it is delivered only when resultCode is OK.
        if (requestCode == 12 && FileUtils2.isFileExist(this.cameraImagePath)) {
            // The shared static capture flag is cleared whether the capture succeeded or not.
            ImageUploadHelper.isCapturing = false;
            // -1 is Activity.RESULT_OK. A cancelled capture still leaves the pre-created file
            // behind, so the file existing does not by itself mean success.
            if (resultCode == -1 && this.callback != null) {
                ChatImageItem chatImageItem = new ChatImageItem();
                chatImageItem.setPath(this.cameraImagePath);
                this.callback.onImageSelected(chatImageItem);
            }
        } else if (data != null && resultCode == -1) {
            List<ChatImageItem> images = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            if (images != null && !images.isEmpty() && this.callback != null) {
                this.callback.onImagesSelected(images);
            }
        }
    }

    /**
     * Without a callback, results are dropped.
     */
    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    public void setCheckSize(boolean checkSize) {
        this.checkSize = checkSize;
    }

    public void setSelectedImages(List<ChatImageItem> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public interface SelectCallback {
        void onImageSelected(ChatImageItem image);

        void onImagesSelected(List<ChatImageItem> images);
    }
}
