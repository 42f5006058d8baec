/*
 * Lets a fragment get images in two ways: a bottom dialog of camera, gallery and cancel, or an
 * avatar flow. Results reach an ImageSelectCallback as ChatImageItem objects. Requests start from
 * the fragment with code 12 (camera into a temp file), 11 (gallery) or 100 (avatar screen), so the
 * host must forward its onActivityResult here. The dialog and the temp path are kept in fields
 * between a request and its result.
 */
package com.zaltatro.android.aiRead.make;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.userCenter.avatar.ChangeAvatarActivity;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;

import java.util.List;

public class ImagePickerHelper {
    
    /**
     * Package-visible so that ImagePickerItemListener and the permission tasks can reach the
     * fragment through the helper.
     */
    Fragment fragment;
    private ImageSelectCallback callback;
    /**
     * Target file for the camera; set by launchCamera and tested by onActivityResult for request
     * code 12.
     */
    private String tempImagePath;
    /**
     * The constructor overwrites this default. The value is joined directly to the file name, so
     * it must end with a path separator.
     */
    public String saveDir = StoragePaths.cameraMultiDir;
    com.zaltatro.common.dialog8.choice.BottomItemDialog dialog;
    
    public ImagePickerHelper(Fragment fragment, String dir) {
        this.fragment = fragment;
        this.saveDir = dir;
    }
    
    /** 显示拍照/相册选择Dialog */
    
    public void showGalleryPickerDialog() {
        final CharSequence[] items = new CharSequence[]{"拍照", "相册", "取消"};
        dialog = new com.zaltatro.common.dialog8.choice.BottomItemDialog(fragment.getActivity(), items, new CharSequence[]{"0", "1", "2"}, -1);
        dialog.setOnItemClickListener(new ImagePickerItemListener(this));
        dialog.initViews();
        dialog.show();
    }
    
    public void dismissDialog(){
        if (dialog !=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
    
    /** 显示Dialog。用户可以选择拍摄图片或者相册选择图片 */
    public void showAvatarPickerDialog() {
        final CharSequence[] items = new CharSequence[]
                {"拍照", "相册", "取消"};
        dialog = new com.zaltatro.common.dialog8.choice.BottomItemDialog(fragment.getActivity(),
                items, new CharSequence[]{"0", "1", "2"}, -1);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                }
                // Both choices open the same avatar activity with request code 100 and differ only
                // in the mode extra: 1 for position 0, 0 for position 1. Position 2 only reaches
                // the dismiss below.
                switch (position) {
                    case 0:
                        Intent takeIntent = new Intent(fragment.getActivity(), ChangeAvatarActivity.class);
                        takeIntent.putExtra("source", -1);
                        takeIntent.putExtra("mode", 1);
                        fragment.startActivityForResult(takeIntent, 100);
                        break;
                    case 1:
                        Intent choiceIntent = new Intent(fragment.getActivity(), ChangeAvatarActivity.class);
                        choiceIntent.putExtra("source", -1);
                        choiceIntent.putExtra("mode", 0);
                        fragment.startActivityForResult(choiceIntent, 100);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.initViews();
        dialog.show();
    }

    /** 启动相机 */
    public void launchCamera() {
        FileUtils2.createDirs(saveDir);
        // The timestamp gives each capture its own name, for example saveDir followed by
        // image_temp_<millis>.jpg.
        tempImagePath = saveDir + "image_temp_" + System.currentTimeMillis() + ".jpg";
        FileUtils2.createFile(tempImagePath);
        
        // The file is wrapped into a URI by KGPermission.getFileUri. It is then passed as
        // EXTRA_OUTPUT together with read and write URI grants, so that the capture activity can
        // write to it.
        Uri imageUri = KGPermission.getFileUri(fragment.getContext(), new LocalFile(tempImagePath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        fragment.startActivityForResult(intent, 12);
        
    }



    /**
     * Dispatches on the request code. For code 12 the temp file must exist: isCapturing is cleared
     * whatever the result code, but the item is delivered only on RESULT_OK. For code 11 a missing
     * or empty list is ignored. For code 100 an empty imgPath ends the call with no callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12 && FileUtils2.fileExists(tempImagePath)) {
            ImageUploadHelper.isCapturing = false;
            if (callback != null && resultCode == Activity.RESULT_OK) {
                ChatImageItem item = new ChatImageItem();
                item.setPath(this.tempImagePath);
                callback.onImageSelected(item);
            }

        } else if (data != null && requestCode == 11) {
            List<ChatImageItem> imageList = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            if (imageList != null && !imageList.isEmpty()) {
                if (callback != null) {
                    callback.onImagesSelected(imageList);
                }
            }
        } else if (data != null && requestCode == 100) {
            String avatarUri = data.getStringExtra("imgPath");
            if (TextUtils.isEmpty(avatarUri)) {
                return;
            }
            ChatImageItem item = new ChatImageItem();
            item.setPath(avatarUri);
            if (callback != null) {
                callback.onImageSelected(item);
            }
        }

    }

    /**
     * Must be set before the result arrives; with a null callback every result is dropped without
     * notice.
     */
    public void setCallback(ImageSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * 图片选择回调接口
     */
    public interface ImageSelectCallback {
        /**
         * Receives the single path from the camera result (code 12) or the avatar result (code
         * 100).
         */
        void onImageSelected(ChatImageItem imageItem);
        
        /**
         * Receives the non-empty gallery list from request code 11.
         */
        void onImagesSelected(List<ChatImageItem> imageItems);
    }
}
