/*
 * Builds a test screen for making and choosing splash-screen material. Three buttons open a
 * gallery picker for one image, several images or one MP4, optionally behind a guide dialog, and
 * the picks come back through onActivityResult: a single image goes to a crop screen, and the
 * other picks start CommissionMakeActivity. Three previews are loaded from files under
 * CommissionPaths, and their check boxes act as a radio group whose choice is stored per user as
 * one of the SPLASH_SCREEN_* values. onViewCreated wires the views in a fixed order, the crop
 * result returns under request code 1 and opens a picture preview, and onDestroy drops the cached
 * bitmaps.
 */
package com.zaltatro.android.splash.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.lyrics_video.VideoResolution;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.gallery.filter.SelectLimitCallback;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.commission.CommissionPaths;
import com.zaltatro.android.splash.commission.encode.VideoResolutionHelper;
import com.zaltatro.android.splash.commission.guide.GuideDialog;
import com.zaltatro.android.splash.commission.guide.GuideMp4Downloader;
import com.zaltatro.android.splash.commission.history.MaterialEntity;
import com.zaltatro.android.splash.commission.history.UnSaveManager;
import com.zaltatro.android.splash.commission.make.CommissionMakeActivity;
import com.zaltatro.android.splash.commission.preview.CommissionPreviewActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.entity.ShareSong;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@FragmentId(id = 843284489)
public class CommissionTestFragment extends DelegateFragment {

    /**
     * Preview images filled by initPreviews only when the matching file exists, so each stays null
     * otherwise; a null value also leaves the matching check box unclickable.
     */
    private Bitmap coverBitmap, videoThumbOne, videoThumbTwo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent attaches the view, so attachToRoot is false.
        return inflater.inflate(R.layout.cka, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each step after super looks views up with findViewById, so they must run after the view
        // has been inflated.
        applyStatusBarPadding();
        // Turns off the delegate's slide handling; when there is no delegate, this step is
        // skipped.
        if (getDelegate() != null) getDelegate().setSlideEnabled(false);
        bindOptionButtons();
        initPreviews();
        showMaterialPreview();
        // Starts fetching a guide MP4 through the shared downloader every time the view is
        // created; nothing here waits for the result.
        GuideMp4Downloader.getInstance().download("https://cdn.example/vip_splash_screen_2.mp4");
    }

    /**
     * Loads the current user's unsaved material. When it has at least one URL, the first URL is
     * decoded as a file path into the preview image, and tapping the image starts making with the
     * material's URIs and its share song.
     */
    private void showMaterialPreview() {

        MaterialEntity materialEntity = UnSaveManager.getInstance().load(UserPrefs.getValidUserId());

        DebugLog.trace("CommissionTestFragment", "get materialEntity:" + materialEntity);

        // An empty URL list leaves the preview view untouched, with no image and no click
        // listener.
        if (materialEntity.getUrlList().isEmpty()) {
            return;
        }

        // decodeFile returns null for a missing or unreadable file; the view then shows nothing
        // but still gets the listener.
        Bitmap demoBitmap = BitmapFactory.decodeFile(materialEntity.getUrlList().get(0));

        ImageView previewView = (ImageView) findViewById(R.id.mac);

        previewView.setImageBitmap(demoBitmap);
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics errors of any kind are swallowed so the click action still runs; every
                // listener in this class guards its tracking call the same way.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                shareMaterial(v);
            }

            public void shareMaterial(View v) {
                // The song list is an anonymous ArrayList subclass whose initializer adds the
                // entity's share song, so it holds exactly that one element.
                startMaking(materialEntity.getUriList(),
                    new ArrayList<ShareSong>() {

                        {
                            add(materialEntity.getShareSong());
                        }
                    });
            }
        });
    }

    /**
     * Opens CommissionMakeActivity with automatic music on Lollipop (API 21) and above. Older
     * systems get only a toast saying the system is too old.
     */
    final void startMaking(ArrayList<Uri> uriList, ArrayList<ShareSong> shareSongs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CommissionMakeActivity.startWithAutoMusic(getActivity(), uriList, shareSongs);
        } else {
            ToastUtils.show(getActivity(), "您的系统过低，无法使用该功能，请升级哦～");
        }
    }

    /**
     * Each pick button reads its paired check box when clicked, not when bound. Toggling a box
     * later therefore changes whether the guide dialog is shown first.
     */
    private void bindOptionButtons() {
        final CheckBox pickSingleCheckBox = (CheckBox) ((findViewById(R.id.ma3)));
        final CheckBox pickImagesCheckBox = (CheckBox) ((findViewById(R.id.ma4)));
        final CheckBox pickVideoCheckBox = (CheckBox) ((findViewById(R.id.ma6)));

        final Button pickImageButton = (Button) (findViewById(R.id.hi6));
        final Button pickImagesButton = (Button) (findViewById(R.id.hi8));
        final Button pickVideoButton = (Button) (findViewById(R.id.ma5));

        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                onImagePickClicked(pickSingleCheckBox.isChecked());
            }
        });

        pickImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                onMultiImagePickClicked(pickImagesCheckBox.isChecked());
            }
        });

        pickVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                onVideoPickClicked(pickVideoCheckBox.isChecked());
            }
        });
    }

    /**
     * Decodes the cover image and builds full-screen thumbnails for two videos, but only for files
     * that exist. It then restores which box is checked from the saved per-user type and wires the
     * three boxes so that checking one clears the other two.
     */
    private void initPreviews() {
        if (new File(CommissionPaths.getSinglePicPath()).exists()) {
            coverBitmap = BitmapFactory.decodeFile(CommissionPaths.getSinglePicPath());
        }

        if (new File(CommissionPaths.getPicVideoPath()).exists()) {
            // ThumbnailUtils returns null for a video it cannot read, which later disables that
            // box just as a missing file would.
            videoThumbOne = ThumbnailUtils.createVideoThumbnail(CommissionPaths.getPicVideoPath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }

        if (new File(CommissionPaths.getCutVideoPath()).exists()) {
            videoThumbTwo = ThumbnailUtils.createVideoThumbnail(CommissionPaths.getCutVideoPath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }

        final ImageView coverImageView = (ImageView) findViewById(R.id.ma7);
        final ImageView videoOneView = (ImageView) findViewById(R.id.ma9);
        final ImageView videoTwoView = (ImageView) findViewById(R.id.maa);
        final CheckBox coverCheckBox = (CheckBox) findViewById(R.id.ma8);
        final CheckBox videoOneCheckBox = (CheckBox) findViewById(R.id.ma_);
        final CheckBox videoTwoCheckBox = (CheckBox) findViewById(R.id.mab);

        // A null bitmap clears the ImageView, so missing previews show empty.
        coverImageView.setImageBitmap(coverBitmap);
        videoOneView.setImageBitmap(videoThumbOne);
        videoTwoView.setImageBitmap(videoThumbTwo);

        // The saved type is shown only when CommissionPaths reports a commission file. A stored
        // SPLASH_SCREEN_NONE, or any other unmatched number, leaves every box unchecked.
        if (CommissionPaths.hasCommissionFile()) {
            int setting = PreferenceManager2.getInstance().getCommissionType(UserPrefs.getValidUserId());
            if (setting == SPLASH_SCREEN_COVER) {
                coverCheckBox.setChecked(true);
            } else if (setting == SPLASH_SCREEN_VIDEO1) {
                videoOneCheckBox.setChecked(true);
            } else if (setting == SPLASH_SCREEN_VIDEO2) {
                videoTwoCheckBox.setChecked(true);
            }
        }

        coverCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // isChecked already holds the new state here, because a CheckBox toggles before
                // its click listener runs. Unchecking stores SPLASH_SCREEN_NONE; checking stores
                // this box's type and clears the other two boxes.
                if (!coverCheckBox.isChecked()) {
                    coverCheckBox.setChecked(false);
                    PreferenceManager2.getInstance().setCommissionType(UserPrefs.getValidUserId(), SPLASH_SCREEN_NONE);
                } else {
                    PreferenceManager2.getInstance().setCommissionType(UserPrefs.getValidUserId(), SPLASH_SCREEN_COVER);
                    coverCheckBox.setChecked(true);
                    videoOneCheckBox.setChecked(false);
                    videoTwoCheckBox.setChecked(false);
                }
            }
        });

        videoOneCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Same toggle rule as the cover box, storing SPLASH_SCREEN_VIDEO1 when checked.
                if (!videoOneCheckBox.isChecked()) {
                    videoOneCheckBox.setChecked(false);
                    PreferenceManager2.getInstance().setCommissionType(UserPrefs.getValidUserId(), SPLASH_SCREEN_NONE);
                } else {
                    PreferenceManager2.getInstance().setCommissionType(UserPrefs.getValidUserId(), SPLASH_SCREEN_VIDEO1);
                    coverCheckBox.setChecked(false);
                    videoOneCheckBox.setChecked(true);
                    videoTwoCheckBox.setChecked(false);
                }
            }
        });

        videoTwoCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Same toggle rule, storing SPLASH_SCREEN_VIDEO2 when checked.
                if (!videoTwoCheckBox.isChecked()) {
                    videoTwoCheckBox.setChecked(false);
                    PreferenceManager2.getInstance().setCommissionType(UserPrefs.getValidUserId(), SPLASH_SCREEN_NONE);
                } else {
                    PreferenceManager2.getInstance().setCommissionType(UserPrefs.getValidUserId(), SPLASH_SCREEN_VIDEO2);
                    coverCheckBox.setChecked(false);
                    videoOneCheckBox.setChecked(false);
                    videoTwoCheckBox.setChecked(true);
                }
            }
        });

        // This runs after the box's click listener is set, because setOnClickListener makes a view
        // clickable again; reversing the order would leave a box for a missing file clickable.
        if (coverBitmap == null) {
            coverCheckBox.setClickable(false);
        } else {
            coverImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    // The last argument is true when the cover box is not currently checked.
                    CommissionPreviewActivity.startPictureWithFlag(getContext(),
                            CommissionPaths.getSinglePicPath(), !coverCheckBox.isChecked());
                }
            });
        }

        if (videoThumbOne == null) {
            videoOneCheckBox.setClickable(false);
        } else {
            videoOneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    // Video preview needs API 21 or above. The boolean after the path is true for
                    // this first video, and the last argument is true when its box is unchecked.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CommissionPreviewActivity.startVideo(getContext(),
                                CommissionPaths.getPicVideoPath(), true, !videoOneCheckBox.isChecked());
                    } else {
                        ToastUtils.show(getActivity(), "您的系统过低，无法使用该功能，请升级哦～");
                    }
                }
            });
        }

        if (videoThumbTwo == null) {
            videoTwoCheckBox.setClickable(false);
        } else {
            videoTwoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    // Same as the first video's preview, but the boolean after the path is false
                    // for this cut video.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CommissionPreviewActivity.startVideo(getContext(),
                                CommissionPaths.getCutVideoPath(), false, !videoTwoCheckBox.isChecked());
                    } else {
                        ToastUtils.show(getActivity(), "您的系统过低，无法使用该功能，请升级哦～");
                    }
                }
            });
        }
    }

    /**
     * Adds status-bar padding to R.id.ezw; a layout without that view is left as it is.
     */
    public void applyStatusBarPadding() {
        View wrapper = findViewById(R.id.ezw);
        if (wrapper != null) {
            DisplayUtils.setStatusBarPadding(wrapper, getContext());
        }
    }


    /**
     * Shows the guide first when requested, otherwise picks a single image right away.
     */
    private void onImagePickClicked(boolean guide) {
        // With the guide, picking waits for the dialog's button. If the network is not ready at
        // that point, an offline-dialog broadcast is sent and no picker opens. Without the guide,
        // the picker opens with no network check.
        if (guide) {
            GuideDialog.show(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (!UserPrefs.isNetworkReady()) {
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                        return;
                    }
                    pickImage();
                }
            });
        } else {
            pickImage();
        }
    }


    /**
     * Same guide-then-network-check flow as the single pick, ending in pickImages.
     */
    private void onMultiImagePickClicked(boolean guide) {
        if (guide) {
            GuideDialog.show(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (!UserPrefs.isNetworkReady()) {
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                        return;
                    }
                    pickImages();
                }
            });
        } else {
            pickImages();
        }
    }

    /**
     * Same guide-then-network-check flow, ending in pickVideos.
     */
    private void onVideoPickClicked(boolean guide) {
        if (guide) {
            GuideDialog.show(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (!UserPrefs.isNetworkReady()) {
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                        return;
                    }
                    pickVideos();
                }
            });
        } else {
            pickVideos();
        }
    }

    /**
     * A user without a valid account is sent to login instead, and no picker opens. Otherwise the
     * picker accepts one JPEG or PNG that passes the minimum-size filter and returns it under
     * REQUEST_SINGLE.
     */
    private void pickImage() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getActivity(), "启动画制作");
            return;
        }

        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withTitle("选好了")
                .withType(1)
                .withMaxCount(1)
                .build()
                .startForResult(REQUEST_SINGLE);
    }

    /**
     * Same login check and filters as pickImage, but with type 2 and up to six images, returned
     * under REQUEST_IMAGE.
     */
    private void pickImages() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getActivity(), "启动画制作");
            return;
        }

        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withTitle("选好了")
                .withType(2)
                .withMaxCount(6)
                .startForResult(REQUEST_IMAGE);
    }

    /**
     * Same login check, but accepts one MP4 returned under REQUEST_VIDEO. The limit callback shows
     * a toast when the selection is below the minimum count or above the maximum count.
     */
    private void pickVideos() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getActivity(), "启动画制作");
            return;
        }

        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.MP4)
                .addFilter(MinSizeFilter.create())
                .withLabel("视频")
                .withTitle("选好了")
                .withType(1)
                .withMaxCount(1)
                .withLimitCallback(new SelectLimitCallback() {
                    @Override
                    public void showMinLimit(Activity activity, int minCount) {
                        ToastUtils.show(activity, String.format(Locale.CHINA, "必须选择%d个视频", minCount));
                    }

                    @Override
                    public void showMaxLimit(Activity activity, int maxCount) {
                        ToastUtils.show(activity, String.format(Locale.CHINA, "最多选择%d个视频", maxCount));
                    }
                })
                .startForResult(REQUEST_VIDEO);
    }

    /**
     * Distinct codes let onActivityResult tell the three picks apart; none of them equals 1, which
     * cropImage uses for its result.
     */
    static final int REQUEST_IMAGE = 7125;
    static final int REQUEST_SINGLE = 7124;
    static final int REQUEST_VIDEO = 7126;

    // Splash type stored per user
    static final int SPLASH_SCREEN_NONE = 0;
    /**
     * These values are compared against the type PreferenceManager2 has stored for the user, so
     * renumbering them would misread types that were already saved.
     */
    static final int SPLASH_SCREEN_VIDEO1 = 1;
    static final int SPLASH_SCREEN_VIDEO2 = 2;
    static final int SPLASH_SCREEN_COVER = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two flows: picker results under the three request codes, and the crop result
        // under code 1.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CommissionTestFragment", "onActivityResult() called with: " + "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        if ((requestCode == REQUEST_SINGLE
                || requestCode == REQUEST_IMAGE
                || requestCode == REQUEST_VIDEO) && resultCode == Activity.RESULT_OK && data != null) {
            //  从图集那里选择了多图或者单图
            List<ChatImageItem> list = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            // size is only the starting capacity. The loop adds every listed item whose file
            // exists, so six picked images with existing files still give six URIs.
            int size = Math.min(5, list.size());
            ArrayList<Uri> uris = new ArrayList<>(size);
            for (ChatImageItem item : list) {

                if (new File(item.getPath()).exists()) {
                    // Uri.parse keeps the raw path, so this URI has no scheme, unlike the file:
                    // URI built for cropping below.
                    uris.add(Uri.parse(item.getPath()));
                }
            }
            // A single pick crops the first listed item through a file: URI; the
            // existence-filtered uris list is not consulted on this path.
            if (requestCode == REQUEST_SINGLE) {
                if (!list.isEmpty()) {
                    cropImage(Uri.fromFile(new File(list.get(0).getPath())));
                } else {
                    DebugLog.e("CommissionTestFragment", "list empty");
                }
            } else {
                // Other picks need at least one existing file; when there is none, an invalid-file
                // toast is shown instead.
                if (!uris.isEmpty()) {
                    /**
                     * 以下是非单图选取流程
                     */
                    boolean isVideoMaterial = requestCode == REQUEST_IMAGE;
                    // isVideoMaterial is true for the multi-image request and false for the video
                    // request, and it is passed on as the type flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CommissionMakeActivity.startWithAutoMusicAndType(getActivity(), uris, new ArrayList<ShareSong>(), isVideoMaterial);
                    } else {
                        ToastUtils.show(getActivity(), "您的系统过低，无法使用该功能，请升级哦～");
                    }
                } else {
                    ToastUtils.show(getContext(), "无效文件，请重新选择");
                }
            }

        }

        // Code 1 is the crop screen's result. Only an action of "inline-data" with a non-empty
        // "data" extra opens the picture preview, which receives that string.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String action = data.getAction();
            if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                String pic = data.getStringExtra("data");
                if (!TextUtils.isEmpty(pic)) {
                    CommissionPreviewActivity.startPicture(getContext(), pic);
                }
            }
        }
    }

    /**
     * Asks CropImage for output matching the screen resolution, using the same width and height as
     * both aspect ratio and output size. A 1080x1920 screen, for example, gives a 1080:1920 crop
     * of 1080 by 1920 pixels, returned under request code 1.
     */
    private void cropImage(Uri fileUri) {
        VideoResolution resolution = VideoResolutionHelper.getScreenResolution();
        Intent intent = new Intent(getContext(), CropImage.class);
        intent.putExtra("aspectX", resolution.width);
        intent.putExtra("aspectY", resolution.height);
        intent.putExtra("outputX", resolution.width);
        intent.putExtra("outputY", resolution.height);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("fixHighlightView", true);
        intent.setData(fileUri);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the fragment's references to the three preview bitmaps; they are not recycled
        // here.
        coverBitmap = null;
        videoThumbOne = null;
        videoThumbTwo = null;
    }


}
