/*
 * Shows one user's photos as a swipeable full-screen pager whose pages come from the shared
 * PhotoManager list through PhotoGalleryPresenterImpl, with the presenter calling back into the
 * view methods here. Launch extras pick the start page, the user, whether pages show options, and
 * how paging and closing behave. Only the logged-in user's own gallery shows the option bars, from
 * which a photo can be deleted after confirmation. A photo can be sent to UploadPhotoActivity to
 * become the profile background, and the result is then uploaded off the main thread. Page views
 * are traced at most once per position.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.event.BackgroundChangeEvent;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.photo.model.PhotoManager;
import com.zaltatro.android.userCenter.photo.request.BackgroundUploader;
import com.zaltatro.android.userCenter.photo.upload.UploadPhotoActivity;
import com.zaltatro.android.useraccount.error.AccountErrorMapper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 图片列表显示页面
 */
public class PhotoGalleryActivity extends DelegateActivity implements View.OnClickListener, PhotoGalleryContract.PhotoGalleryView {
    /**
     * Request code for the set-as-background round trip to UploadPhotoActivity; onActivityResult
     * handles only this code itself and passes every other code to the superclass.
     */
    private static final int REQUEST_MODIFY_BACKGROUND = 1;
    private ViewPager viewPager;
    private PhotoViewPagerAdapter adapter;
    private long userId;
    /**
     * From the "mode" extra: when true, onDestroy resets the shared PhotoManager and any photo
     * update closes the gallery.
     */
    private boolean modeEnabled;
    private boolean showOptions;
    private String fromPage;
    private PhotoGalleryContract.PhotoGalleryPresenter presenter;
    /**
     * From the "need_load_more" extra: when true, page selection only records the position and
     * skips both load-more and tracing.
     */
    private boolean needLoadMore;

    //仅本人查看时显示的操作栏
    private View topOptionBar;
    private View bottomOptionBar;

    /**
     * The dialog is kept so a second request replaces the open one, and so onDestroy can dismiss
     * it before the window goes.
     */
    private MessageDialog deleteDialog;
    /**
     * Holds the running background upload so that onDestroy can unsubscribe it.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg1);

        // Must run before loadPhotos, because attaching the view is also what registers the
        // presenter as a PhotoManager listener.
        setPresenter(new PhotoGalleryPresenterImpl());

        // -1 means no start page was asked for; showPhotos jumps only to a position below the
        // photo count.
        currentPosition = getIntent().getIntExtra("position", -1);
        userId = getIntent().getLongExtra("user_id", 0);
        modeEnabled = getIntent().getBooleanExtra("mode", false);
        needLoadMore = getIntent().getBooleanExtra("need_load_more", false);
        // The extra is negated with a default of true, so a launch without "without_options" shows
        // no options.
        showOptions = !getIntent().getBooleanExtra("without_options", true);
        fromPage = getIntent().getStringExtra("from_page");

        viewPager = (ViewPager) findViewById(R.id.bu2);
        viewPager.setOffscreenPageLimit(3);

        topOptionBar = findViewById(R.id.jne);
        bottomOptionBar = findViewById(R.id.jnf);

        // A missing user_id reads as 0, which matches the logged-in id only if that id is also 0.
        if(userId == UserPrefs.getValidUserId()) {
            topOptionBar.setVisibility(View.VISIBLE);
            bottomOptionBar.setVisibility(View.VISIBLE);
        } else {
            topOptionBar.setVisibility(View.GONE);
            bottomOptionBar.setVisibility(View.GONE);
        }
        // loadPhotos calls straight back into showPhotos, so viewPager must already be found here.
        presenter.loadPhotos(userId);
        DisplayUtils.fitStatusBar(findViewById(R.id.ba), this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the presenter from PhotoManager so no more list callbacks reach this
        // finished activity.
        presenter.detachView();
        if (modeEnabled) {
            PhotoManager.getInstance().reset();
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        // Stops a pending upload, so its result handler cannot finish or toast on a destroyed
        // activity.
        RxUtils.unsubscribeAll(subscription);
    }

    @Override
    public void setPresenter(PhotoGalleryContract.PhotoGalleryPresenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void showPhotos(List<PhotoInfo> photos) {
        // Only the first call builds the adapter and the page listener; later calls, such as after
        // load-more, only refresh the pages.
        if (adapter == null) {
            int count = photos == null ? 0 : photos.size();
            // The set holds positions as strings, so each position is traced once; the start
            // position may be "-1" when no position extra was given.
            if (tracedPositions.add("" + currentPosition)) {
                BackgroundServiceUtil.trace(new EasyTraceTask(this, EasyTraceEvent.PHOTO_GALLERY_VIEW).setSvar1(this.userId == UserPrefs.getValidUserId() ? "主态" : "客态").setFo(fromPage == null ? getPagePath() : fromPage));
            }
            adapter = new PhotoViewPagerAdapter(getSupportFragmentManager(), count, userId, showOptions);
            viewPager.setAdapter(adapter);
            // Registered only once, because this branch runs only while adapter is still null.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                public void traceSelection(int position) {

                    super.onPageSelected(position);

                    if (needLoadMore) {
                        // With needLoadMore set, the position is stored and nothing else happens
                        // for this selection.
                        currentPosition = position;
                        return;
                    }

                    // Asks for the next page before the position is stored; the presenter decides
                    // whether the position is near enough to the end.
                    presenter.loadMoreIfNeeded(userId, position);
                    currentPosition = position;
                    if (tracedPositions.add("" + currentPosition)) {
                        BackgroundServiceUtil.trace(new EasyTraceTask(PhotoGalleryActivity.this, EasyTraceEvent.PHOTO_GALLERY_VIEW).setSvar1(PhotoGalleryActivity.this.userId == UserPrefs.getValidUserId() ? "主态" : "客态").setFo(fromPage == null ? getPagePath() : fromPage));
                    }
                }

                @Override
                public void onPageSelected(int position) {
                        try {
                            // Tracking errors are swallowed so that they can never stop the page
                            // selection from being handled.
                            DataCollector.getInstance().trackPageChange(this);
                        } catch (Throwable e) {
                        }
                        traceSelection(position);
                }
            });
            // Example: with position 5 and 3 photos the jump is skipped and the pager stays on
            // page 0.
            if (currentPosition != -1 && currentPosition < adapter.getPhotoCount()) {
                viewPager.setCurrentItem(currentPosition);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** The statistics path of this page, as the fragments give theirs by default: its class name. */
    private String getPagePath() {
        return getClass().getSimpleName();
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(getApplicationContext(), message);
    }

    @Override
    public void onPhotosUpdated() {
        // Before the first showPhotos there is no adapter to refresh.
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        // After a delete or other change, the gallery closes in mode or when no photos are left.
        if (modeEnabled || adapter.getPhotoCount() == 0) {
            finish();
        }
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    public void onClickImplOnPhotoGalleryActivity(View v) {
        switch (v.getId()) {
            case R.id.b1z:
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DebugLog.isDebug) {
            DebugLog.print("zzm-log", "onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode);
        }

        switch (requestCode) {
            case REQUEST_MODIFY_BACKGROUND:
                if (resultCode == Activity.RESULT_OK) {
                    final String fileKey = data.getStringExtra("file_name");
                    final String fileUrl = data.getStringExtra("file_url");
                    final String filePath = data.getStringExtra("file_path");
                    // The upload needs both the file key and the URL; the temp-file cleanup below
                    // runs even when the upload is skipped.
                    if (!TextUtils.isEmpty(fileKey) && !TextUtils.isEmpty(fileUrl)) {
                        uploadBackground(fileKey, fileUrl);
                    }
                    if (!TextUtils.isEmpty(filePath)) {//delete temp file when picture had be uploaded
                        // The temp image is removed from the media store by matching its DATA
                        // column to the returned path, and a scan broadcast for that path follows.
                        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver mContentResolver = getActivity().getContentResolver();
                        String where = MediaStore.Images.Media.DATA + "=?";
                        if (mContentResolver == null) {
                            // A null resolver returns early, so no scan broadcast is sent either.
                            return;
                        }
                        try {
                            mContentResolver.delete(uri, where, new String[]{filePath});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(filePath);
                        Uri u = Uri.fromFile(file);
                        intent.setData(u);
                        BroadcastHelper.sendBroadcast(intent);
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void uploadBackground(final String fileKey, final String fileUrl) {
        showProgressDefaultDialog();
        // The upload runs on the IO scheduler and its result is handled on the main thread;
        // subscribe() is given no callbacks, so all result handling sits in the second map.
        subscription = Observable.just(fileKey).subscribeOn(Schedulers.io()).map(new Func1<String, BackgroundUploader.UploadResult>() {
            @Override
            public BackgroundUploader.UploadResult call(String fileKey) {
                BackgroundUploader uploader = new BackgroundUploader();
                return uploader.upload(fileKey);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<BackgroundUploader.UploadResult, Void>() {
            @Override
            public Void call(BackgroundUploader.UploadResult result) {
                // The progress dialog is dismissed before checking the result, so it closes on
                // success and on failure.
                dismissProgressDialog();
                if (result.isSuccess()) {
                    // On success the gallery closes, shows the toast, sets the background-changed
                    // preference and posts the new URL for other screens.
                    finish();
                    onBackgroundSet();
                    PreferenceManager2.getInstance().setBackgroundChanged(true);
                    EventBus.getDefault().post(new BackgroundChangeEvent(fileUrl));
                } else {
                    showUploadError(result);
                }
                return null;
            }
        }).subscribe();
    }

    public void showUploadError(BackgroundUploader.UploadResult result) {
        // A null result, or an error code with no mapped message, falls back to the default string
        // resource.
        String message = result != null ? AccountErrorMapper.getErrorMessage(result.getErrorCode()) : null;

        if (TextUtils.isEmpty(message)) {
            message = getApplicationContext().getResources().getString(R.string.c1h);
        }
        ToastUtils.show(getActivity(), message);
    }

    public void onBackgroundSet() {
        showToast("设置背景成功");
    }

    public void setupBG(View v) {
        // The clicked view must carry its PhotoInfo as its tag; anything else is ignored.
        if (v == null || !(v.getTag() instanceof PhotoInfo)) {
            return;
        }

        PhotoInfo photoInfo = (PhotoInfo) v.getTag();
        // The original URL is preferred, with the plain URL as fallback; if both are empty,
        // nothing is started.
        String url = photoInfo.getOriginUrl();
        if (TextUtils.isEmpty(url)) {
            url = photoInfo.getUrl();
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        //去掉缩略图的尺寸后缀
        if (url.contains("_225x170.jpg")) {
            // Each suffix check is independent and also strips the extension, e.g.
            // "p/abc_225x170.jpg" becomes "p/abc".
            url = url.replace("_225x170.jpg", "");
        }
        if (url.contains("_225x170.png")) {
            url = url.replace("_225x170.png", "");
        }
        if (url.contains("_200x200.jpg")) {
            url = url.replace("_200x200.jpg", "");
        }
        if (url.contains("_160x160.jpg")) {
            url = url.replace("_160x160.jpg", "");
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), UploadPhotoActivity.class);
        // Opens UploadPhotoActivity in mode 4 for the background bucket; its result comes back
        // under REQUEST_MODIFY_BACKGROUND.
        intent.putExtra("mode", 4);
        intent.putExtra("file_url", url);
        intent.putExtra("bucket", "background");
        startActivityForResult(intent, REQUEST_MODIFY_BACKGROUND);
    }

    public void showDeleteDialog() {
        // Only one delete dialog is ever open: an existing one is dismissed and replaced.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new MessageDialog(PhotoGalleryActivity.this);
        deleteDialog.setTitleVisible(false);
        deleteDialog.setMessage("确定要删除这张图片吗？");
        deleteDialog.setPositiveHint("删除");
        deleteDialog.setNegativeHint("我再想想");
        deleteDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Without a network, or without the network mode being ready, the user is told and
                // the dialog stays open without deleting.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.c2a);
                    return;
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.promptNetworkMode(getActivity());
                    return;
                }
                deleteCurrentPhoto();
            }

            @Override
            public void onNegativeClick() {
                deleteDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        deleteDialog.show();
    }

    private void deleteCurrentPhoto() {
        showProgressDialog();
        // Deletes the page currently shown; the progress dialog is hidden by the presenter's
        // onItemRemoved or onDeleteError callback.
        presenter.deletePhoto(viewPager.getCurrentItem());
        // The count is read right after the delete call, so the gallery closes here only if the
        // list is already empty at that point.
        if (!modeEnabled && adapter.getPhotoCount() == 0) {
            finish();
        }
    }

    public void checkAndToggleLike() {
        // A visitor with no login is sent to the login screen and this gallery closes.
        if (!UserPrefs.hasValidUser()) {
            startActivity(new Intent(this, KgUserLoginAndRegActivity.class));
            this.finish();
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.c2a);
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.promptNetworkMode(getActivity());
            return;
        }
        toggleLikeCurrent();
    }

    private void toggleLikeCurrent() {
        // Likes the photo currently shown in the pager, by its position in the shared list.
        presenter.toggleLike(userId, viewPager.getCurrentItem());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //虚拟导航键处理
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /**
     * 标记页面的位置
     */
    private int currentPosition = -1;
    /**
     * 添加标记，防止多次添加同一个pos
     */
    private CopyOnWriteArraySet<String> tracedPositions = new CopyOnWriteArraySet<String>();

    @Override
    public void onClick(View v) {
        try {
            // Click tracking errors are swallowed so the click is still handled.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onClickImplOnPhotoGalleryActivity(v);
    }
}
