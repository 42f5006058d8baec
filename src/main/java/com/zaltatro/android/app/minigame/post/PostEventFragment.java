/*
 * The fragment runs a post-composing page on top of the parent text-input page. It inflates its
 * layout through the skin manager and reads launch arguments that set the word limit, whether the
 * image grid shows, and how a blocked image upload is handled. After the view is posted, it may
 * open the image picker, the camera or the song selector, depending on "PAGE_INIT". Picked images
 * come back through a ChatImageSelector that is created once and fills the grid adapter. A
 * location row asks for location permission, then LocationHelper delivers an address to a static
 * callback that holds the fragment only weakly.
 */
package com.zaltatro.android.app.minigame.post;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.minigame.post.event.TextInsertEvent;
import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.msgchat.image.send.ChatImageSelector;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.app.player.comment.topic.highlight.KeywordHighlighter;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.musiccircle.fragment.DynamicGridAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.config.ZoneConfig;
import com.zaltatro.android.netmusic.radio.util.RunModePermissionHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.LocationHelper;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

@PageTitle(title = "")
@FragmentId(id = 193839422)
public class PostEventFragment extends PostTextInputFragment {
    /**
     * Holds the LocationHelper singleton once a location fetch starts; it stays null until the
     * first fetch.
     */
    private LocationHelper locationManager;
    private TextView locationView;
    /**
     * Upload state from the arguments, defaulting to 1. showImagePicker opens permissionUrl for
     * state 2, shows noPermissionToast for state 0, and goes on to the picker in every other case.
     */
    private int uploadPermissionState = 1;//上传图片权限
    private String noPermissionToast = null;//提示文案
    private String permissionUrl = null;//申请权限URL

    /**
     * When false, initViews hides the image grid entirely.
     */
    private boolean showImagePickerEntry = false;
    /**
     * Tracks time spent on the page, keyed by this class; both resume paths start it and both
     * pause paths stop it.
     */
    private PageStayTimer pageStatHelper = new PageStayTimer(getClass());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the skin manager so skinned attributes resolve; attachToRoot is false,
        // so the returned view is not added to container here.
        return SkinManager.from(container.getContext()).inflate(R.layout.c02, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the location and topic rows exist in the inflated
        // layout before listeners are bound.
        initExtraViews();

        onUpdateSkin();

        // A page-show statistic is reported each time the view is created, including after a view
        // rebuild.
        StatisticsEvent exposeEvent = new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.POST_EVENT_PAGE_SHOW);
        StatisticsReporter.report(exposeEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageStatHelper.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageStatHelper.stop();
    }

    /**
     * Fragment-level resume mirrors onResume, so stay timing also restarts when this page returns
     * to the top of the framework's fragment stack.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        pageStatHelper.start();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pageStatHelper.stop();
    }

    @Override
    protected void afterViewsReady() {
        super.afterViewsReady();
        // The arguments are read without a null check. Absent keys give null, and an absent image
        // path skips the block below.
        String imgLocalPath = getArguments().getString(postImgPathKey);
        String content = getArguments().getString(postContentKey);
        contentEdit.setText(content);

        // A preset local image path is wrapped as a ChatImageItem, so the page opens with that
        // image already in the grid.
        if (!TextUtils.isEmpty(imgLocalPath)) {
            ChatImageItem imageItem = new ChatImageItem();
            imageItem.setPath(imgLocalPath);
            imageAdapter.addImage(imageItem);
            refreshSendColor();
            onKeyboardHidden();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting defers initByPage to a later pass of the main thread's queue, after the current
        // lifecycle callbacks finish, so any picker opens over a page that is already showing.
        getView().post(new Runnable() {
            @Override
            public void run() {
                initByPage();
            }
        });
    }

    @Override
    public void onUpdateSkin() {
        super.onUpdateSkin();
    }

    private void initByPage() {
        // getInt returns 0 for an absent key. 0 and any value other than 1, 2 or 3 match no case,
        // so nothing opens; startWithBundle always writes 0.
        int t = getArguments().getInt("PAGE_INIT");

        switch (t) {
            case 1://图片入口
                // Cases 1 and 2 both need storage permission first. The Runnable runs at once if
                // permission is held, or later from the grant callback.
                requestStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        openImagePicker();
                    }
                });
                break;

            case 2://照相入口
                requestStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
                break;

            case 3:
                // The song selector opens after a fixed 1000 ms delay. The Handler is built inside
                // a runnable posted to the view, so it binds to the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openSongSelector();
                    }
                }, 1000L);
                break;
        }
    }

    private void requestStoragePermission(final Runnable t) {
        // The action runs directly only when hasPermissions reports both read and write storage as
        // held; otherwise a runtime request is started.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (KGPermission.hasPermissions(getContext(), permissions)) {
            t.run();
        } else {
            KGPermission.with(getContext())
                    .runtime()
                    .permission(permissions)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // The same Runnable runs on grant, so the caller's action is identical
                            // whether permission was already held or has just been granted.
                            t.run();
                        }
                    }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    com.zaltatro.fanxing.core.common.utils.FxToastUtils.showTextWithDuration(getContext(), "没有存储权限", 0);
                }
            }).start();

        }
    }

    private void openCamera() {
        // The selector must exist before the granted runnable calls imagePicker.takePhoto, which
        // would otherwise hit a null field.
        initImageSender();
        PermissionHandler.requestPermission(getContext(), Manifest.permission.CAMERA, R.string.b7m, new Runnable() {
            @Override
            public void run() {
                // Even with camera permission granted, a device without a usable camera gets the
                // same toast as a refusal.
                if (!DisplayUtil.isCameraAvailable(getActivity())) {
                    ToastUtils.showWithState(getActivity(), false, getString(R.string.ald));
                    return;
                }
                // Any exception from takePhoto becomes a toast instead of a crash; the stack trace
                // is printed only when debug logging is on.
                try {
                    imagePicker.takePhoto();
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.printException(e);
                    }
                    ToastUtils.showWithState(getActivity(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ToastUtils.showWithState(getActivity(), false, getString(R.string.ald));
            }
        });
    }

    private void openImagePicker() {
        initImageSender();
        final String cameraPic = "";

        // The picker accepts only JPEG and PNG, lets the user choose up to 9 items, and is started
        // with request code 11.
        ImagePickerBuilder.from(getActivity()).withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .withLimit(9)
                .cameraPath(cameraPic)
                .start(11);
    }

    @Override
    protected void initImageAdapter() {
        // The first listener opens the image picker; the second calls refreshSendColor, which does
        // nothing on this page. Each listener wraps click tracking in a catch of Throwable, so an
        // analytics failure never blocks the click.
        imageAdapter = new DynamicGridAdapter(getContext(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                showImagePicker();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                refreshSendColor();
            }
        }) {
            @SuppressWarnings("deprecation")
            @Override
            public void bindCoverView(boolean showAddView, ImageView ivCover) {
                // The add-slot cell gets the skin line colour as background and an icon tinted
                // with the primary text colour. Its alpha is 255 * 0.2, which the int cast makes
                // 51, about 20% opacity.
                if (showAddView) {
                    ivCover.setBackgroundColor(getResources().getColor(R.color.skin_line));
                    Drawable drawable = ivCover.getContext().getResources()
                            .getDrawable(R.drawable.f8d);
                    drawable.setColorFilter(SkinManager2.getInstance().getColorFilter(getResources().getColor(R.color.skin_primary_text)));
                    drawable.setAlpha((int) (255 * .2f));
                    ivCover.setImageDrawable(null);
                    ivCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ivCover.setImageDrawable(drawable);
                } else {
                    ivCover.setBackgroundColor(Color.TRANSPARENT);
                    ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        };
    }

    @Override
    protected void initViews() {
        // These fields are filled before super.initViews, so they already hold their values when
        // the parent's view setup runs.
        Bundle args = getArguments();
        if (args != null) {
            showImagePickerEntry = args.getBoolean("SHOW_IMAGE_PICKER_ENTRY");
            // Defaults to 1 when the key is absent, which passes straight through to the picker in
            // showImagePicker.
            uploadPermissionState = args.getInt("HAS_PERMISSION_FOR_UPLOADING_IMAGE", 1);
            permissionUrl = args.getString("URL_FOR_APPLYING_PERMISSION");
            noPermissionToast = args.getString("TOAST_FOR_NO_PERMISSION");
            args.getString("UGC_RESOURCE_LIMITED");
            args.getString("UGC_RESOURCE_LIMITED_MESSAGE");
        }

        // The input limit defaults to 200, so the counter below starts as "0/200" unless another
        // value is passed.
        maxLength = args.getInt("MAX_INPUT_NUMBER", 200);

        super.initViews();
        ((TextView) findViewById(com.zaltatro.common.R.id.title_bar_text)).setText("");
        sendButton.setText("");
        contentEdit.setHint("分享此刻的想法");
        wordCountView.setText("0/" + maxLength);
        // The grid stays visible only when the entry flag is true; startWithBundle always sets it
        // to true.
        if (!showImagePickerEntry) {
            imageGrid.setVisibility(View.GONE);
        }

        imageAdapter.setType(2);

    }

    private void initExtraViews() {
        // The location label is kept in a field because AddressCallback and fetchLocation both
        // write to it.
        locationView = (TextView) $(R.id.l6_);
        $(R.id.l69).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                // Each tap goes through the permission check and then fetchLocation, which toggles
                // the location: it fetches when none is shown and clears one that is.
                checkLocationPermission();
            }
        });

        TextView topic = (TextView) $(R.id.l68);
        // The topic label gets default keyword highlighting applied for "#".
        topic.setText(KeywordHighlighter.highlightWithDefaultColor("", "#"));
        $(R.id.l67).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                // Opens the topic picker with a null bundle, so it receives no arguments from this
                // page.
                startFragment(GameTopicPickerFragment.class, null);
            }
        });
    }

    /**
     * Inserts event text at the cursor. The limit check counts the whole event text even when its
     * first character is dropped below: with maxLength 200, 195 characters present and a
     * 6-character text, 201 > 200, so the text is refused with a toast.
     */
    public void onEventMainThread(TextInsertEvent e) {
        int selectionIndex = contentEdit.getSelectionStart();
        Editable editable = contentEdit.getEditableText();

        if (!TextUtils.isEmpty(e.text)) {
            if (editable.length() + e.text.length() > maxLength) {
                showToast("" + maxLength + "");
                return;
            }

            // Only a cursor at position 1 or later has a preceding character to inspect; at
            // position 0 the text goes in whole.
            if (selectionIndex >= 1) {
                String indicator = contentEdit.getText().subSequence(selectionIndex - 1, selectionIndex).toString();

                // Avoid a doubled '#' when one was typed right before the cursor
                if ("#".equals(indicator)) {
                    // For example, with "hi #" and the cursor after the '#', the text "#game#"
                    // inserts only "game#", which gives "hi #game#".
                    editable.insert(selectionIndex, e.text.substring(1));
                } else {
                    editable.insert(selectionIndex, e.text);
                }
            } else {
                editable.insert(selectionIndex, e.text);
            }
        }

    }

    @Override
    protected void showImagePicker() {
        // Each blocking branch needs its text to be non-empty. For example, state 2 with an empty
        // URL falls through and the picker still opens.
        if (uploadPermissionState == 2 && !TextUtils.isEmpty(permissionUrl)) {
            CommentUtils.openWebPage(this, permissionUrl);
            return;
        } else if (uploadPermissionState == 0 && !TextUtils.isEmpty(noPermissionToast)) {
            ToastUtils.show(KGApplication.getContext(), noPermissionToast);
            return;
        }

        // pickMode is set before delegating to the parent's picker.
        pickMode = 200;

        super.showImagePicker();

    }

    private void initImageSender() {
        // The selector is built once and reused. Both callbacks add to the grid and then call the
        // two hooks that are empty on this page.
        if (imagePicker == null) {
            // Selected images are handled under ZoneConfig's image directory, not the path
            // returned by getImageDir below.
            imagePicker = new ChatImageSelector(this, ZoneConfig.getImageDir());
            imagePicker.setCallback(new ChatImageSelector.SelectCallback() {
                @Override
                public void onImagesSelected(List<ChatImageItem> data) {
                    imageAdapter.addImages(data);
                    refreshSendColor();
                    onKeyboardHidden();
                }

                @Override
                public void onImageSelected(ChatImageItem item) {
                    imageAdapter.addImage(item);
                    refreshSendColor();
                    onKeyboardHidden();
                }
            });
        }


    }

    @Override
    protected String getImageDir() {
        // The path is the resolved external dynamic directory plus an "image/" subfolder, ending
        // in a slash so file names can be appended directly.
        return StoragePaths.resolveExternalPath(StoragePaths.dynamicDir) + File.separator + "image/";
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    protected void openSongSelector() {
        if (DebugLog.isDebug) DebugLog.logD("log.test", "selectMusic");

        // Passes this fragment's hashCode to the media picker call.
        NavigationUtils.startRelatedMediaPicker(this, "", hashCode(), 1);
    }

    @Override
    protected void clearSelectedSong() {
        // Clearing the song brings back the add-song entry and hides the panel that showed the
        // chosen song.
        addSongView.setVisibility(View.VISIBLE);
        songPanel.setVisibility(View.GONE);
        refreshSendColor();
    }

    @Override
    protected void refreshSendColor() {
        // Intentionally empty on this page
    }

    @Override
    protected void onContentCleared() {
        super.onContentCleared();
    }

    @Override
    protected String getExitHint() {
        return "退出后编辑内容将不被保存";
    }

    @Override
    protected void onCloseClicked() {
        // Confirmation appears when the grid count exceeds 1 or the trimmed text is non-empty.
        // Text made only of spaces, with no images, exits without asking.
        if ((imageAdapter != null && imageAdapter.getCount() > 1) || contentEdit.getText().toString().trim().length() > 0) {

            // The dialog is built on the first close and kept in popupDialog, so later closes
            // reuse the same instance and listener.
            if (popupDialog == null) {
                popupDialog = new MessageDialog(getContext());
                popupDialog.setTitleVisible(false);
                popupDialog.setMessage(getExitHint());
                popupDialog.setIcon(false, R.drawable.lb);
                popupDialog.setPositiveHint("");
                popupDialog.setNegativeHint("");
                popupDialog.setButtonTextColor(getResources().getColor(R.color.cl));
                popupDialog.setOnDialogClickListener(new DialogClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // Content is cleared before finish so the parent's clearing logic runs
                        // while the page is still alive.
                        onContentCleared();
                        finish();
                    }

                    @Override
                    public void onOptionClick(DialogOption option) {

                    }

                    // The negative click has no code, so it leaves the page open.
                    @Override
                    public void onNegativeClick() {
                    }
                });
            }

            popupDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onKeyboardHidden() {

    }

    @Override
    public void onEventMainThread(ShareSongEvent shareSong) {
    }

    /**
     * The weak reference keeps a pending location request from holding a closed page in memory.
     * Results are dropped when the fragment has been collected or isAlive reports false.
     */
    private static class AddressCallback implements LocationHelper.LocationCallback {

        private final WeakReference<PostEventFragment> fragmentRef;

        AddressCallback(PostEventFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLocationResult(LocationResult result) {
            PostEventFragment f = fragmentRef.get();
            if (result == null || f == null || !f.isAlive()) {
                return;
            }
            // A non-zero error code only shows a toast; the location field and label keep their
            // earlier values.
            if (result.getErrorCode() != 0) {
                ToastUtils.show(f.getContext(), "");
            } else {
                String loc = result.getAddress();
                if (TextUtils.isEmpty(loc)) {
                    // An empty address shows a placeholder message but leaves location empty, so
                    // the next tap starts a new fetch instead of clearing.
                    f.locationView.setText("未能获取到位置信息");
                } else {
                    // Setting location makes the next tap clear the address instead of fetching
                    // again.
                    f.location = loc;
                    f.locationView.setText(loc);
                }
            }
        }
    }

    /** Argument keys of the event the post is for (its id and title), as the game-life page hands them on. */
    public static final String KEY_ID = "event_id";
    public static final String KEY_TITLE = "event_title";

    /**
     * Delegates with a null bundle, which startWithBundle replaces with a new one.
     */
    public static void start(AbsFrameworkFragment fragment) {
        startWithBundle(fragment, null);
    }

    public static void startWithBundle(AbsFrameworkFragment fragment, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        // These puts overwrite any values the caller gave for the same keys. For example, a
        // caller's PAGE_INIT of 1 becomes 0, while other keys such as KEY_ID survive.
        bundle.putInt("MAX_INPUT_NUMBER", 200);

        bundle.putBoolean("SHOW_IMAGE_PICKER_ENTRY", true);
        bundle.putInt("HAS_PERMISSION_FOR_UPLOADING_IMAGE", 1);
        bundle.putString("URL_FOR_APPLYING_PERMISSION", "");
        bundle.putString("TOAST_FOR_NO_PERMISSION", "");
        bundle.putString("UGC_RESOURCE_LIMITED_MESSAGE", "");
        bundle.putString("UGC_RESOURCE_LIMITED", "");
        bundle.putInt("PAGE_INIT", 0);

        fragment.startFragment(PostEventFragment.class, bundle);
    }

    private void checkLocationPermission() {
        // Goes straight to the fetch when location permission is already held, with no rationale
        // dialog.
        if (LocationUtils.hasLocationPermission(PostEventFragment.this)) {
            fetchLocation();
            return;
        }

        KGCommonRational rational = new KGCommonRational.Builder(getActivity())
                .setTitleResId(com.zaltatro.common.R.string.comm_rational_location_ask)
                .setContentResId(com.zaltatro.common.R.string.comm_rational_loc_content)
                .setLocationResId(R.string.no).build();

        // Shows the rationale and then requests permission: a grant leads to the fetch, and a
        // refusal leads to a toast asking the user to enable location and retry.
        LocationUtils.requestLocationPermissionRationale(getContext(), rational,
                new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        fetchLocation();
                    }
                }, new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        showToast("定位失败，请检查定位权限是否开启，然后点击重试");
                    }
                }, "");
    }

    private void fetchLocation() {
        // The run-mode check must report ready before any location work starts; all toggling
        // happens in onReady.
        RunModePermissionHelper.checkRunLocation(getActivity(), new RunModePermissionHelper.RunModeCallback() {
            @Override
            public void onReady() {
                // A second tap clears the location already shown
                if (TextUtils.isEmpty(location)) {
                    locationManager = LocationHelper.getInstance();
                    // Battery-saving accuracy is set on the shared helper before each start, and
                    // the results go to a new AddressCallback.
                    locationManager.setLocationMode(LocationOptions.LocationAccuracy.Battery_Saving);
                    locationManager.startLocation(new AddressCallback(PostEventFragment.this),
                            CellParams.create("MiniGameMgr"));
                } else {
                    location = "";
                    locationView.setText("");
                }
            }
        });
    }
}
