/*
 * Lets the user pick images from device albums in a grid, take a new photo with the camera app, or
 * preview a selection, and returns the choice as a result intent with two list extras.
 * Configuration comes from the GalleryOptions singleton and is read again at each decision point.
 * An AlbumLoader holds the selected items and drives loading, while this activity, through its
 * AlbumListView callbacks, switches between loading, empty, grid and no-permission states and
 * receives media and album lists. Views must be set up by initViews before the storage permission
 * flow runs, because both its success and failure paths touch those views. A camera capture stores
 * its target path in shared state; a media scan, or a later media list that contains that path,
 * then finishes the activity with the new photo.
 */
package com.zaltatro.android.gallery.albums;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.msgchat.image.widget.KGTransClickableTextView;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.gallery.GalleryOptions;
import com.zaltatro.android.gallery.GalleryViewBinder;
import com.zaltatro.android.gallery.GalleryConfig;
import com.zaltatro.android.gallery.filter.SelectLimitCallback;
import com.zaltatro.android.gallery.data.CameraMediaItem;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.data.MediaQuery;
import com.zaltatro.android.gallery.options.SelectionOptions;
import com.zaltatro.android.gallery.helpers.MediaItemFactory;
import com.zaltatro.android.gallery.helpers.MediaScanHelper;
import com.zaltatro.android.gallery.preview.KGImagePickerPreviewActivity;
import com.zaltatro.android.netmusic.discovery.ui.ListScrollListener;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.common.utils.ImageFolderHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the picker screen: receives grid taps and selection toggles from MediaGridAdapter, and
 * receives media, album and state updates as an AlbumListView.
 */
@FragmentId(id = 353769667)
public class KGImagePickerAlbumActivity extends KGSwipeBackActivity implements MediaGridAdapter.OnItemActionListener,
        AlbumListView {

    /**
     * Created in onCreate and seeded with the paths GalleryOptions reports as already selected; it
     * is the single source for the selected items, their count, loading and preview.
     */
    private AlbumLoader selectionManager;
    /**
     * Absolute path of the file the camera app is asked to write. It is set just before the
     * capture intent starts and read by the scan helper and by setMediaItems; it stays null until
     * the first capture and is not cleared afterwards.
     */
    private String capturedImagePath;

    private GridView imageGridView;
    private TextView albumNameView;
    /**
     * The two arrow drawables are created and tinted lazily, once, on the first updateAlbumArrow
     * call, then reused.
     */
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    public ImageView albumArrow;
    private KGTransClickableTextView previewText;
    /**
     * Popup listing the albums; a tap on an album comes back through selectionListener, and
     * show/hide events through arrowToggleListener.
     */
    private AlbumListPopup albumStateController;
    private ViewGroup bottomContainer;


    private MediaGridAdapter imageAdapter;
    private KGCommonButton selectOkButton;

    /**
     * The grid, loadingBar, emptyBar and noPermissionLayout act as one state display: hideAlbums,
     * dismiss, refresh and showNoPermission each leave exactly one of the four visible.
     */
    private View loadingBar;
    private View emptyBar;
    private View openPermissionView;
    private View noPermissionLayout;
    private View albumSelectLayout;
    private View albumSelectNoneContainer;

    /**
     * Receives the custom view when GalleryOptions supplies a GalleryViewBinder.
     */
    private FrameLayout customContainer;

    /**
     * Must equal the literal request code passed to startActivityForResult in openCamera, or
     * onActivityResult will not route the capture result here.
     */
    public final int requestCodeCapture = 0x1001;

    /**
     * Adds the translucent navigation flag only when NavigationBarCompat reports that mode; the
     * null check covers a window that is not available.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            Window window = getWindow();
            if (window != null)
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Reuses the caller's bundle, or makes a new one for null, and stores the rationale text
     * resource under the key that requestStoragePermission reads. For it to be found, the caller
     * must put the bundle in the launching intent under the "parameters" extra. Example:
     * buildPermissionBundle(null, id) returns a new bundle holding only that id.
     */
    public static Bundle buildPermissionBundle(Bundle bundle, int contentResId) {
        Bundle retBundle = null == bundle ? new Bundle() : bundle;
        retBundle.putInt("permission_contentResId", contentResId);
        return retBundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written to the intent before super.onCreate so the flag is already there when the
        // superclass's onCreate runs.
        getIntent().putExtra("canSwipe", false);
        super.onCreate(savedInstanceState);
        // When single select is off, the activity ends with RESULT_CANCELED before any view or
        // loader exists. This is why onStop checks selectionManager for null.
        if (!GalleryOptions.getInstance().isSingleSelect()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.album_square_select_photo);
        enableTitleDelegate();
        initDelegates();
        // The title serves as the cancel control: its text is the cancel string, the back arrow is
        // hidden, and tapping it finishes without setting a result.
        getTitleDelegate().setTitle(getString(R.string.commond_cancle));
        getTitleDelegate().setBackgroundColor(Color.WHITE);
        getTitleDelegate().getTitleView().setTextSize(16);
        getTitleDelegate().getTitleView().setTextColor(Color.BLACK);
        getTitleDelegate().getTitleView().setPadding(DisplayUtil.dip2px(getContext(), 18), 0, 0, 0);
        getTitleDelegate().getBackView().setVisibility(View.GONE);
        getTitleDelegate().setLeftTitleMode(true);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setRightVisible(false);
        getTitleDelegate().setPlayerIconVisible(false);
        getTitleDelegate().getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        getTitleDelegate().getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so that a click is never blocked by analytics.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                finish();
            }
        });
        // Must come before initViews, which hands this loader to the grid adapter, and before
        // requestStoragePermission, which may call load at once.
        selectionManager = new AlbumLoader(this, GalleryOptions.getInstance().isCameraEnabled());
        selectionManager.addPaths(GalleryOptions.getInstance().getSelectedPaths());
        initViews();
        requestStoragePermission();
    }

    /**
     * Chooses the rationale text first: it defaults to the storage/select-picture string and is
     * replaced only by a positive resource id found in the "parameters" bundle. For example, a
     * stored 0 falls back to the default. The method then either loads straight away or runs the
     * permission flow. It is also re-entered from the open-permission button.
     */
    private void requestStoragePermission() {
        int square_request_sd_tips_res = R.string.comm_rational_storage_content_select_pic;
        if (getIntent() != null) {
            Bundle permissionBundle = IntentExtras.getBundle(getIntent(), "parameters");
            if (null != permissionBundle) {
                int contentResId = permissionBundle.getInt("permission_contentResId", R.string.comm_rational_storage_content_select_pic);
                square_request_sd_tips_res = contentResId > 0 ? contentResId : square_request_sd_tips_res;
            }
        }
        // When this state check returns true, loading starts without any prompt, and the listeners
        // are bound at once.
        if (KGPermission.uCantAskMePermissionState(KGCommonApplication.getContext(), Permission.Group.STORAGE)) {
            selectionManager.load();
            bindListeners();
        } else {
            KGPermission.with(KGImagePickerAlbumActivity.this).runtime().permission(ImageUploadHelper.storagePermissions)
                    .rationale(new KGCommonRational.Builder(KGImagePickerAlbumActivity.this)
                            .setTitleResId(R.string.comm_rational_storage_ask)
                            .setContentResId(square_request_sd_tips_res)
                            .setLocationResId(R.string.comm_rational_permission_location)
                            .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                                @Override
                                public void callback() {
                                    showNoPermission();
                                    initImageAdapter();
                                }
                            })
                            .build())
                    .onDenied(permissions -> {
                        showNoPermission();
                        initImageAdapter();
                    })
                    .onGranted((permissions, executor) -> {
                        selectionManager.load();
                        bindListeners();
                    }).start();
        }
    }

    /**
     * Used when storage access is refused. When the camera is enabled, it replaces the adapter
     * with one holding a single camera tile so a photo can still be taken. In every case it wires
     * the "select none" container.
     */
    private void initImageAdapter() {
        if (GalleryOptions.getInstance().isCameraEnabled()) {
            imageAdapter = new MediaGridAdapter(this, new ArrayList<MediaItem>(),
                    GalleryOptions.getInstance().isPreviewEnabled(), selectionManager,
                    this);
            imageGridView.setVisibility(View.VISIBLE);
            imageGridView.setAdapter(imageAdapter);
            // WRAP_CONTENT lets the grid size itself to the single tile instead of its layout
            // height.
            imageGridView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageGridView.requestLayout();
            MediaItem cameraItem = new CameraMediaItem();
            // Double-brace initialisation: an anonymous ArrayList subclass whose initializer adds
            // the one camera item.
            imageAdapter.setData(new ArrayList<MediaItem>() {
                {
                    add(cameraItem);
                }
            });
            imageAdapter.notifyDataSetChanged();
        }
        bindAlbumSelectNone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume, onPause and onDestroy each post a new SelectionOptions with a single flag set
        // to EventBus subscribers outside this class.
        EventBus.getDefault().post(new SelectionOptions().setShowCamera(true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new SelectionOptions().setSingleChoice(true));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Loads are cancelled only when the activity is really finishing. A stop caused by the
        // camera or preview activity opening on top leaves loading running for when the user
        // returns.
        if (isFinishing() && selectionManager != null) {
            selectionManager.cancelAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new SelectionOptions().setConfirmOnPick(true));
    }


    private void initViews() {
        // Inflated with no parent, then placed in the title bar's centre slot, full height and
        // centred horizontally.
        albumSelectLayout = getLayoutInflater().inflate(R.layout.album_square_album_select_layout, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        getTitleDelegate().addCenterView(albumSelectLayout, layoutParams);
        imageGridView = (GridView) findViewById(R.id.images_gridView);
        bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        // When a crop config is present, its fields set the grid's column count and spacings;
        // otherwise the XML values stay.
        GalleryConfig config = GalleryOptions.getInstance().getCropConfig();
        if (config != null) {
            imageGridView.setNumColumns(config.width);
            imageGridView.setVerticalSpacing(config.spacing);
            imageGridView.setHorizontalSpacing(config.height);
        }
        albumSelectNoneContainer = findViewById(R.id.albumSelectNoneContainer);

        previewText = (KGTransClickableTextView) findViewById(R.id.previewTv);
        previewText.setNormalSct(SkinColorType.SECONDARY_TEXT);
        previewText.reloadTextColor();

        albumNameView = (TextView) findViewById(R.id.album_name);
        albumArrow = (ImageView) findViewById(R.id.album_arrow);

        // Starts empty; setMediaItems fills it later. It shares selectionManager and uses this
        // activity as its item listener.
        imageAdapter = new MediaGridAdapter(this, new ArrayList<MediaItem>(),
                GalleryOptions.getInstance().isPreviewEnabled(), selectionManager,
                this);
        imageGridView.setAdapter(imageAdapter);

        this.loadingBar = findViewById(R.id.main_loading_bar);
        this.emptyBar = findViewById(R.id.main_empty_bar);

        albumStateController = new AlbumListPopup(this, selectionListener);
        this.selectOkButton = (KGCommonButton) findViewById(R.id.btn_select_ok);

        // Preview mode hides the confirm button; further down, the whole bottom container is
        // hidden for the same mode.
        if (GalleryOptions.getInstance().isPreviewEnabled() && selectOkButton != null) {
            selectOkButton.setVisibility(View.GONE);
        }

        customContainer = (FrameLayout) findViewById(R.id.customedLayoutContainer);

        // Three mutually exclusive layouts: a custom binder view hides both bottom controls,
        // cropping mode shows only the "select none" container, and otherwise only the preview
        // text is shown.
        GalleryViewBinder binder = GalleryOptions.getInstance().getPicker();
        if (binder != null) {
            binder.attachTo(this.getContext(), this.customContainer);
            this.albumSelectNoneContainer.setVisibility(View.GONE);
            this.previewText.setVisibility(View.GONE);
        } else if (GalleryOptions.getInstance().isCropping()) {
            this.albumSelectNoneContainer.setVisibility(View.VISIBLE);
            this.previewText.setVisibility(View.GONE);
        } else {
            this.albumSelectNoneContainer.setVisibility(View.GONE);
            this.previewText.setVisibility(View.VISIBLE);
        }

        if (GalleryOptions.getInstance().isPreviewEnabled()) {
            bottomContainer.setVisibility(View.GONE);
            // Padding is cleared because the bottom bar that it made room for is hidden.
            imageGridView.setPadding(0, 0, 0, 0);
        }

        openPermissionView = findViewById(R.id.tvOpenPermission);
        openPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                // Retries the whole permission request, including the rationale text lookup.
                requestStoragePermission();
            }
        });
        noPermissionLayout = findViewById(R.id.kg_multi_images_no_permission_layout);
    }

    @Override
    protected void onSkinAllChanged() {
        // Only the album name is re-coloured here; the arrow drawables keep the tint they got when
        // first created.
        super.onSkinAllChanged();
        if (albumNameView != null) {
            albumNameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        }
    }

    /**
     * Wires only the "select none" container. This is the one control still usable when permission
     * was refused and bindListeners never ran.
     */
    private void bindAlbumSelectNone() {
        albumSelectNoneContainer.setOnClickListener(clickListener);
    }

    private void bindListeners() {
        albumSelectLayout.setOnClickListener(clickListener);
        albumStateController.setCallback(arrowToggleListener);
        albumSelectNoneContainer.setOnClickListener(clickListener);
        previewText.setOnClickListener(clickListener);
        // Preview starts disabled; selectAlbum enables it once the selected count is above zero.
        previewText.setClickable(false);
        albumArrow.setOnClickListener(clickListener);
        imageGridView.setOnScrollListener(new ListScrollListener() {
            @Override
            public void onScrollStateChange(int scroll_state) {
                // Glide image requests are paused or resumed from the scroll state reported
                // through ListScrollListener.
                if (scroll_state == SCROLL_STATE_FLING) {
                    Glide.with(KGImagePickerAlbumActivity.this).resumeRequests();
                } else if (scroll_state == SCROLL_STATE_TOUCH_SCROLL) {
                    Glide.with(KGImagePickerAlbumActivity.this).pauseRequests();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The value computed below is the number of items after the visible window.
                // Example: with 1000 items, the first visible at 300 and 20 visible, 680 remain
                // and nothing happens. At first visible 400, 580 remain, which is below 600, so
                // loadMore runs. It runs on every scroll event while under that threshold, so
                // repeated calls are expected.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                /**
                 *  | firstVisibleItem |
                 *  | visibleItemCount |
                 *  |                  | totalItemCount - firstVisibleItem - visibleItemCount
                 *  |
                 */
                if (totalItemCount - firstVisibleItem - visibleItemCount < 600) {
                    selectionManager.loadMore();
                }
            }
        });
        selectOkButton.setOnClickListener(clickListener);
        // With a selection limit set, confirm stays disabled until selectAlbum reports at least
        // one selected item.
        if (GalleryOptions.getInstance().isLimitSet()) {
            selectOkButton.setClickable(false);
            selectOkButton.setEnabled(false);
        }
    }

    /**
     * Builds the success result from the loader's items: a ChatImageItem carrying only the path
     * for each item, plus the MediaItem list itself, under two extras. When needUrl is true and
     * there is at least one item, the first item's file is also set as the intent data Uri.
     */
    private void finishWithSelection(boolean needUrl) {
        Intent intent = new Intent();
        List<MediaItem> entries = this.selectionManager.getItems();
        // With fewer items than getColumns returns, the minimum-limit callback (if any) is told
        // and the method returns, so the activity stays open.
        if (entries.size() < GalleryOptions.getInstance().getColumns()) {
            SelectLimitCallback callback = GalleryOptions.getInstance().getCallback();
            if (null != callback) {
                callback.showMinLimit(this, GalleryOptions.getInstance().getColumns());
            }
            return;
        }
        if (needUrl && entries.size() > 0) {
            intent.setData(Uri.fromFile(new File((entries.get(0)).getPath())));
        }
        List<ChatImageItem> list = new ArrayList<>();
        for (MediaItem entry : entries) {
            ChatImageItem item = new ChatImageItem();
            item.setPath(entry.getPath());
            list.add(item);
        }
        intent.putExtra("key_send_multi_images", (Serializable) list);
        intent.putExtra("result_image_info_list", (Serializable) entries);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns RESULT_OK with two empty lists. This tells the caller "none chosen", which differs
     * from the RESULT_CANCELED a plain finish produces.
     */
    private void finishWithEmptySelection() {
        Intent intent = new Intent();
        List<MediaItem> entries = new ArrayList<>(0);
        intent.putExtra("key_send_multi_images", (Serializable) new ArrayList<ChatImageItem>(0));
        intent.putExtra("result_image_info_list", (Serializable) entries);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void hideAlbums() {
        this.imageGridView.setVisibility(View.GONE);
        this.emptyBar.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.VISIBLE);
        noPermissionLayout.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        this.emptyBar.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.GONE);
        this.imageGridView.setVisibility(View.VISIBLE);
        noPermissionLayout.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        this.imageGridView.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.GONE);
        this.emptyBar.setVisibility(View.VISIBLE);
        noPermissionLayout.setVisibility(View.GONE);
    }

    /**
     * Not an AlbumListView override; it is called from the permission-refused paths and leaves
     * only the no-permission layout visible.
     */
    public void showNoPermission() {
        this.imageGridView.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.GONE);
        this.emptyBar.setVisibility(View.GONE);
        noPermissionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMediaItems(List<MediaItem> entries) {
        // Called with true here, so every media update sets the down arrow.
        this.updateAlbumArrow(true);
        this.imageAdapter.setData(entries);
        this.imageAdapter.notifyDataSetChanged();

        // After a capture, as soon as a loaded list contains the captured file's path, that item
        // is added to the selection and the activity finishes. In preview mode the result then
        // carries its Uri as data.
        if (!TextUtils.isEmpty(capturedImagePath) &&
                null != entries &&
                !entries.isEmpty()) {
            MediaItem entry = null;
            for (MediaItem item : entries) {
                if (null != item && capturedImagePath.equals(item.getPath())) {
                    entry = item;
                    break;
                }
            }
            if (null != entry) {
                this.selectionManager.addItem(entry);
                this.finishWithSelection(GalleryOptions.getInstance().isPreviewEnabled());
            }
        }
    }

    @Override
    public void setAlbums(List<MediaQuery> albums) {
        this.albumStateController.setAlbums(albums);
        // The label takes the first album's title only when that title is non-empty; otherwise the
        // previous text stays.
        if (null != albums && !albums.isEmpty() && !TextUtils.isEmpty(albums.get(0).title)) {
            this.albumNameView.setText(albums.get(0).title);
        }
    }

    @Override
    public void selectAlbum(int selectedCount) {
        if (GalleryOptions.getInstance().isLimitSet()) {
            // Example: confirm text "Send", 2 selected and limit 9 give "Send (2/9)". Confirm is
            // enabled only for a count above 0.
            selectOkButton.setText(String.format(Locale.getDefault(), "%s (%d/%d)", GalleryOptions.getInstance().getConfirmText(), selectedCount, GalleryOptions.getInstance().getLimit()));
            imageAdapter.notifyDataSetChanged();
            selectOkButton.setClickable(selectedCount > 0);
            selectOkButton.setEnabled(selectedCount > 0);
        } else {
            selectOkButton.setText(GalleryOptions.getInstance().getConfirmText());
            imageAdapter.notifyDataSetChanged();
        }
        // Preview is enabled by any selection, whether or not a limit is set.
        previewText.setClickable(selectedCount > 0);
    }

    /**
     * Only tells the user; nothing changes if no callback is configured.
     */
    public void notifyMaxSelectionReached() {
        SelectLimitCallback callback = GalleryOptions.getInstance().getCallback();
        if (null != callback) {
            callback.showMaxLimit(this, GalleryOptions.getInstance().getLimit());
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void show() {
        // Request code 11 is the one onActivityResult treats as the preview's return.
        Intent intent = new Intent(this, KGImagePickerPreviewActivity.class);
        intent.putExtra("select_single_pic", GalleryOptions.getInstance().isPreviewEnabled());
        this.startActivityForResult(intent, 11);
    }


    @Override
    public void onSelectChanged(boolean isSelected, MediaItem entry) {
        // isSelected is the item's state before the tap, so true means deselect. Removal is never
        // limited; adding is refused once the count reaches the limit. Example: with limit 1 and 1
        // selected, a second item is rejected.
        if (isSelected) {
            this.selectionManager.removeItem(entry);
        } else {
            if (this.selectionManager.getCount() >= GalleryOptions.getInstance().getLimit()) {
                this.notifyMaxSelectionReached();
                return;
            }
            this.selectionManager.addItem(entry);
        }
        this.imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int index, MediaItem entry) {
        if (DebugLog.isEnabled) {
            DebugLog.log("onItemClick", String.format("int position:%s, MediaItem entry%s", index, entry));
        }
        // The camera tile is checked against the limit too, because a captured photo is added to
        // the current selection.
        if (entry instanceof CameraMediaItem) {
            if (this.selectionManager.getCount() >= GalleryOptions.getInstance().getLimit()) {
                this.notifyMaxSelectionReached();
                return;
            }
            this.openCamera(entry);
            return;
        }

        // Calling get(0) is valid here because the tapped entry itself is in the list. The camera
        // tile is dropped from the copy and the index shifted, so the preview sees only media.
        // Example: with the tile at 0, a tap at position 3 opens preview index 2.
        boolean hasCamera = this.imageAdapter.getDatas().get(0) instanceof CameraMediaItem;
        List<MediaItem> items = new ArrayList<>(this.imageAdapter.getDatas());
        if (hasCamera) {
            items.remove(0);
            index -= 1;
        }
        this.selectionManager.openPreview(items, index);
    }

    @Override
    public boolean canSelect() {
        // Strictly below the limit; reaching the limit also shows the max notice.
        boolean canSelect = this.selectionManager.getCount() < GalleryOptions.getInstance().getLimit();
        if (!canSelect) {
            this.notifyMaxSelectionReached();
        }
        return canSelect;
    }

    /**
     * true shows the down arrow and false the up one. The down arrow is tinted with the dimmed
     * title colour, the up arrow with the title colour at half alpha.
     */
    private void updateAlbumArrow(boolean expanded) {
        if (null == arrowDownDrawable) {
            arrowDownDrawable = getResources().getDrawable(R.drawable.kg_multi_image_album_arrow_down);
            arrowDownDrawable.setColorFilter(SkinManager2.getInstance().getDimmedColor(SkinColorType.TITLE_PRIMARY_COLOR, 0.5F), PorterDuff.Mode.SRC_IN);
        }
        if (null == arrowUpDrawable) {
            arrowUpDrawable = getResources().getDrawable(R.drawable.kg_multi_image_album_arrow_up);
            arrowUpDrawable.setColorFilter(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.TITLE_PRIMARY_COLOR, 0.5F), PorterDuff.Mode.SRC_IN);
        }
        if (this.albumArrow != null) {
            if (expanded) {
                this.albumArrow.setImageDrawable(arrowDownDrawable);
            } else {
                this.albumArrow.setImageDrawable(arrowUpDrawable);
            }
        }
    }

    /**
     * 头部的分类列表模块
     */
    private AlbumListAdapter.OnAlbumClickListener selectionListener = new AlbumListAdapter.OnAlbumClickListener() {
        // Order: show the loading state, refresh and close the popup, then ask the loader for the
        // chosen album and update the title label.
        @Override
        public void onAlbumClick(int position, MediaQuery album) {
            KGImagePickerAlbumActivity.this.hideAlbums();
            KGImagePickerAlbumActivity.this.albumStateController.refresh();
            KGImagePickerAlbumActivity.this.albumStateController.dismiss();
            KGImagePickerAlbumActivity.this.selectionManager.handleAlbum(album);
            KGImagePickerAlbumActivity.this.albumNameView.setText(album.title);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // One listener serves every clickable control and dispatches on view id. The album arrow,
        // container and name all toggle the popup.
        public void handleClick(View v) {
            int id = v.getId();
            if (id == R.id.album_arrow || id == R.id.album_select_container || id == R.id.album_name) {
                if (KGImagePickerAlbumActivity.this.albumStateController.isShowing()) {
                    KGImagePickerAlbumActivity.this.albumStateController.dismiss();
                } else {
                    KGImagePickerAlbumActivity.this.albumStateController.show();
                }
            } else if (id == R.id.btn_select_ok) {
                finishWithSelection(false);
            } else if (id == R.id.albumSelectNoneContainer) {
                finishWithEmptySelection();
            } else if (id == R.id.previewTv) {
                // Preview is refused with a toast when the grid is empty, or when it holds only
                // the camera tile. Otherwise the selected items, not the whole grid, are previewed
                // from index 0.
                if (KGImagePickerAlbumActivity.this.imageAdapter.getDatas().isEmpty()) {
                    ToastUtils.showToast(getContext(), getString(R.string.common_no_pics_can_preview));
                    return;
                }
                boolean hasCameraAtHead = KGImagePickerAlbumActivity.this.imageAdapter.getDatas().get(0) instanceof CameraMediaItem;
                if (KGImagePickerAlbumActivity.this.imageAdapter.getDatas().size() == 1 && hasCameraAtHead) {
                    ToastUtils.showToast(getContext(), getString(R.string.common_no_pics_can_preview));
                    return;
                }
                List<MediaItem> photoInfos = KGImagePickerAlbumActivity.this.selectionManager.getItems();
                KGImagePickerAlbumActivity.this.selectionManager.openPreview(photoInfos, 0);
            }
        }

        @Override
        public void onClick(View v) {
            // Tracking errors are swallowed so the click is always handled.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable t) {
            }
            handleClick(v);
        }
    };

    private AlbumListPopup.PopupCallback arrowToggleListener = new AlbumListPopup.PopupCallback() {
        // Popup hidden maps to false and popup shown maps to true for updateAlbumArrow.
        @Override
        public void onHidden() {
            updateAlbumArrow(false);
        }

        @Override
        public void onShown() {
            updateAlbumArrow(true);
        }
    };

    /**
     * After camera permission is granted, the target directory is the configured camera path or,
     * when that is empty, the default image directory. The file name comes from buildFileName.
     * capturedImagePath is stored before the launch so it survives until the result comes back.
     * The Uri from KGPermission.getFileUri goes to the camera app with read and write grant flags.
     */
    private void openCamera(MediaItem entry) {
        KGPermission.with(this).runtime().permission("android.permission.CAMERA")
                .rationale(new KGCommonRational.Builder(getActivity())
                        .setTitleResId(R.string.comm_rational_camera_ask)
                        .setContentResId(R.string.comm_rational_camera_content_upload)
                        .setLocationResId(R.string.comm_rational_permission_location).build())
                .onGranted(new GrantAction() {
                    @Override
                    public void onTokenAction(String permission, Object data) {
                        String dir = android.text.TextUtils.isEmpty(GalleryOptions.getInstance().getCameraPath())
                                ? getUgcImageDir() : GalleryOptions.getInstance().getCameraPath();
                        LocalFile tempFile = new LocalFile(dir, buildFileName());
                        capturedImagePath = tempFile.getAbsolutePath();
                        Uri uri = KGPermission.getFileUri(KGImagePickerAlbumActivity.this, tempFile);
                        ImageFolderHelper.prepareFolder(KGImagePickerAlbumActivity.this, dir, R.integer.other_ver);
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 0x1001);
                    }
                }).onDenied(new Action() {
            // Denial does nothing; the grid stays as it was.
            @Override
            public void onAction(Object data) {
            }
        }).start();
    }

    private String buildFileName() {
        // The pattern yields a 14-digit timestamp plus ".jpg". The fixed locale keeps the digits
        // independent of the device's default locale.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return dateFormat.format(date) + ".jpg";
    }

    private String getUgcImageDir() {
        return StoragePaths.resolveExternalPath(StoragePaths.ugcSelectImageDir);
    }

    /**
     * An empty path returns without finishing, leaving the picker open. Otherwise the captured
     * file, typed as JPEG, is appended after the items already selected, and both result lists are
     * built as in finishWithSelection. The data Uri is set only in preview mode.
     */
    private void onCaptureScanComplete(String path, Uri uri) {
        if (DebugLog.isEnabled) {
            DebugLog.log("KgDynamicImgePickerActivity", String.format("handleScanComplete,path:%s,uri:%s", path, uri));
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Intent intent = new Intent();
        Uri rawUri = Uri.fromFile(new LocalFile(path));
        List<MediaItem> entries = this.selectionManager != null ? this.selectionManager.getItems() : new ArrayList<MediaItem>();
        entries.add(MediaItemFactory.fromFile(path, "image/jpeg"));
        if (GalleryOptions.getInstance().isPreviewEnabled()) {
            intent.setData(rawUri);
        }
        List<ChatImageItem> list = new ArrayList<>();
        for (MediaItem entry : entries) {
            ChatImageItem item = new ChatImageItem();
            item.setPath(entry.getPath());
            list.add(item);
        }
        intent.putExtra("key_send_multi_images", (Serializable) list);
        intent.putExtra("result_image_info_list", (Serializable) entries);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 is the preview's return. With OK in preview mode, the activity finishes with a
        // Uri; any other outcome asks the loader to refresh.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    if (GalleryOptions.getInstance().isPreviewEnabled()) {
                        finishWithSelection(true);
                    } else {
                        this.selectionManager.refresh();
                    }
                } else {
                    this.selectionManager.refresh();
                }
                break;
            case requestCodeCapture:
                // A cancelled capture does nothing but log. On success, the saved file is scanned
                // so the media store knows it before the result is built.
                if (resultCode == Activity.RESULT_OK) {
                    new MediaScanHelper(getContext()) {
                        @Override
                        public String getFilePath() {
                            return capturedImagePath;
                        }

                        @Override
                        public String getMimeType() {
                            return "image/jpeg";
                        }
                    }.scan(new MediaScanHelper.ScanCallback() {
                        @Override
                        public void onScanned(final String path, final Uri uri) {
                            // The scan callback is moved to the main thread with runOnUiThread
                            // before the result is set and the activity finishes.
                            KGImagePickerAlbumActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KGImagePickerAlbumActivity.this.onCaptureScanComplete(path, uri);
                                }
                            });
                        }
                    });
                }
                // the capture result is logged as well
            default:
                // Runs for any request code not matched above, and also after the capture case.
                DebugLog.log("KGImagePickerAlbumActivity", String.format(Locale.CHINA,
                        "defalut branch,requestCode:%d,  resultCode:%d,data:%s",
                        requestCode, resultCode, data));
        }
    }
}
