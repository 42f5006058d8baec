/*
 * Lets the user reorder, delete, crop, preview and add to a list of AlbumSquarePhoto, then returns
 * the list. The list arrives as the serializable extra request_photo_list, or from saved state. It
 * is shared by reference with PhotosAdapter, so each edit here changes the list first and then
 * notifies the adapter. Drag moves come from PhotoTouchCallback, and taps come from the view
 * holders through PhotoItemListener. Cropping and picking open other activities whose results come
 * back in onActivityResult under request codes 203 and 2. Confirm returns the list as
 * result_photo_list once it holds at least minCount photos.
 */
package com.zaltatro.android.albumsquare.photos;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.zaltatro.android.albumsquare.AlbumSquarePhoto;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.crop.CropImage;
import com.zaltatro.android.crop.CropImageView;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 相册广场-编辑照片
 *
 * @Title: AlbumSquarePhotosActivity.java
 */
@FragmentId(id = 313538753)
public class AlbumSquarePhotosActivity extends KGSwipeBackActivity implements View.OnClickListener, PhotoTouchCallback.PhotoActionListener, PhotoItemListener {

    private ArrayList<AlbumSquarePhoto> photos;

    private RecyclerView recyclerView;
    private PhotosAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private KGCommonButton confirmButton;
    private View cancelButton;

    /**
     * Index of the photo sent to the cropper, so the crop result can be written back to it. -1
     * means no crop is pending. It is saved with the instance state because the activity can be
     * recreated while the cropper is open.
     */
    private int cropIndex = -1;
    private int maxCount = 0;
    private int minCount = 0;

    /**
     * Maps each photo's image path to its current, possibly cropped, path. The picker only works
     * with image paths, so this keeps crops across a trip through it.
     */
    private HashMap<String, String> originalPaths = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j);

        photos = (ArrayList<AlbumSquarePhoto>) getIntent().getSerializableExtra("request_photo_list");
        // Saved state replaces the intent's list, so edits made before a recreation are kept.
        if (savedInstanceState != null) {
            cropIndex = savedInstanceState.getInt("crop_index", -1);
            photos = (ArrayList<AlbumSquarePhoto>) savedInstanceState.getSerializable("photo_list");
        }
        maxCount = getIntent().getIntExtra("request_max_limit", 0);
        minCount = getIntent().getIntExtra("request_min_limit", 0);

        recyclerView = findViewById(R.id.ek2);
        // The adapter gets the same list object, and maxCount decides whether it appends the add
        // tile.
        recyclerView.setAdapter(adapter = new PhotosAdapter(photos, this, maxCount));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = DisplayUtils.dp2px(9.0F);
            }
        });
        itemTouchHelper = new ItemTouchHelper(new PhotoTouchCallback(AlbumSquarePhotosActivity.this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        confirmButton = findViewById(R.id.ek1);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.z3);
        cancelButton.setOnClickListener(this);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "编辑照片");
        getTitleDelegate().setBackEnabled(true);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setRightButtonVisible(false);

        StatisticsReporter.trace(EasyTraceKeys.ALBUM_SQUARE_EDIT_PHOTOS);
    }

    public void onClickImplOnAlbumSquarePhotosActivity(View v) {
        switch (v.getId()) {
            case R.id.z3:
                finish();
                break;
            case R.id.ek1:
                // With minCount 3 and two photos, a toast asks for at least 3 photos and the
                // activity stays open.
                if (photos.size() < minCount) {
                    ToastUtils.showToast(this, "最少选择" +  minCount + "张照片");
                    return;
                }
                Intent ret = new Intent();
                ret.putExtra("result_photo_list", photos);
                setResult(RESULT_OK, ret);
                finish();
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("crop_index", cropIndex);
        outState.putSerializable("photo_list", photos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPhotoClick(int index) {
        AlbumSquarePhoto photo = photos.get(index);
        Intent intent = new Intent(AlbumSquarePhotosActivity.this, AlbumSquarePhotosPreviewActivity.class);
        intent.setData(Uri.fromFile(new File(photo.getPath())));
        startActivity(intent);
    }

    @Override
    public void onPhotoDelete(int index) {
        // Rejects positions outside the list, such as the -1 that getAdapterPosition returns while
        // a holder has no position.
        if (index < 0 || index >= photos.size()) {
            return;
        }
        photos.remove(index);
        adapter.notifyItemRemoved(index);
        // The last adapter item is rebound so the count tile, when present, redraws its
        // current/max text.
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
        // Removing the first photo moves another photo into position 0, so the first-photo labels
        // on the visible rows are refreshed.
        if (index == 0) {
            refreshCountLabels();
        }
    }

    @Override
    public void onPhotoCrop(int index) {
        // The index is stored before launching so the 203 result knows which photo to update.
        cropIndex = index;
        AlbumSquarePhoto photo = photos.get(index);
        // The cropper reads getImage().getPath(), the picked image. Thumbnails and the result use
        // getPath(), which the 203 result overwrites with the cropped file.
        CropImage.a(Uri.fromFile(new File(photo.getImage().getPath())))
                .a(CropImageView.c_2.ON)
                .a("My Crop")
                .a(CropImageView.b_2.RECTANGLE)
                .b("Done")
                .a(400, 400)
                .a(this);
    }


    @Override
    public void onAddPhoto(int index) {
        // Each image path is recorded against its current path and passed as preselected, so the
        // picker opens with the present selection.
        ArrayList<String> selPhoto = new ArrayList<>();
        for (AlbumSquarePhoto photo : photos) {
            String path = photo.getImage().getPath();
            originalPaths.put(path, photo.getPath());
            selPhoto.add(path);
        }
        ImagePickerBuilder
                .from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .maxCount(maxCount)
                .minCount(minCount)
                .title("选择照片制作影集")
                .selectedPaths(selPhoto)
                .setLimitCallback(new GalleryToastCallback())
                .start(2);
    }


    /**
     * Adjacent swaps shift every photo between the two positions by one, which matches
     * notifyItemMoved. Moving from 0 to 2 turns [A,B,C] into [B,C,A].
     */
    @Override
    public void onPhotoMoved(int startPosition, int endPosition) {
        // 排序
        if (startPosition < endPosition) {
            for (int i = startPosition; i < endPosition; i++) {
                Collections.swap(photos, i, i + 1);
            }
        } else if (startPosition > endPosition) {
            for (int i = startPosition; i > endPosition; i--) {
                Collections.swap(photos, i, i - 1);
            }
        }
        adapter.notifyItemMoved(startPosition, endPosition);
    }

    @Override
    public void onFirstPhotoChanged(int index) {
        // 如果修改的是首图，首图标志要变化
        if (index == 0) {
            refreshCountLabels();
        }
    }

    @Override
    public boolean canDropAt(int to) {
        // Refuses a drop at index photos.size(), the position of the count tile, so no photo can
        // be moved past it.
        return to != photos.size();
    }

    /**
     * Only attached children are updated. Rows off screen get the right state from
     * onBindViewHolder when they are bound again.
     */
    private void refreshCountLabels() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof PhotoItemViewHolder) {
                ((PhotoItemViewHolder)holder).setIndexVisible(holder.getAdapterPosition());
            } else if (holder instanceof CountViewHolder) {
                ((CountViewHolder)holder).bindCount(photos.size(), maxCount);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 203:
                // cropIndex goes back to -1 only after a crop that returns a Uri. Otherwise it
                // keeps its value until the next onPhotoCrop overwrites it.
                CropImage.ActivityResult result = CropImage.a(data);
                if (resultCode == RESULT_OK && result != null) {
                    Uri uri = result.b();
                    if (uri != null) {
                        photos.get(cropIndex).setPath(uri.getPath());
                        adapter.notifyItemChanged(cropIndex);
                        cropIndex = -1;
                    }
                }
                break;
            case 2:
                if (data != null && resultCode == RESULT_OK) {
                    List<ChatImageItem> selectedList = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
                    // The picker result replaces the whole list in the order it returns. Photos
                    // whose image path is in originalPaths keep their cropped path, and new photos
                    // start from the picked file.
                    photos.clear();
                    for (ChatImageItem image : selectedList) {
                        AlbumSquarePhoto photo = new AlbumSquarePhoto(image);
                        String path = originalPaths.get(image.getPath());
                        if (path != null) {
                            photo.setPath(path);
                        }
                        photos.add(photo);
                    }
                    // notifyDataSetChanged is used because the list was rebuilt rather than edited
                    // in place.
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View view){
        try {
            // Tracking failures are swallowed so the click still reaches
            // onClickImplOnAlbumSquarePhotosActivity.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onClickImplOnAlbumSquarePhotosActivity(view);
    }
}
