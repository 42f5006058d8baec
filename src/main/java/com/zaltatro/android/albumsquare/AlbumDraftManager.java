/*
 * Keeps one photo-album draft in memory: its image entries, content id, cover ratio and content
 * entity. A draft is opened by createNewDraft, loadDraft or restoreFromCache, and each of them
 * replaces the entries with a new synchronized list and sets loaded. The render methods decode
 * each image to screen size and draw it into a bitmap the size of the crop view. They cut out the
 * crop rectangle through a matrix and hand the result to saveCropFile, which writes a JPEG under
 * the user's folder for this content id. copyOriginFiles copies the source images into that folder
 * as well, so contentId must be set before either method runs.
 */
package com.zaltatro.android.albumsquare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentDraft;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageCropConfig;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.util.AlbumDraftHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.KeyValueStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 音乐相册草稿的管理
 */
public class AlbumDraftManager {

    private boolean originCopied = false;
    /**
     * Set true by all three draft-opening paths. Nothing in this class sets it back to false
     * except setLoaded.
     */
    private boolean loaded = false;
    private String draftPath;
    /**
     * Null until a draft is opened or setImageEntries is called. Every render and copy method
     * iterates this list.
     */
    List<AlbumImageEntry> imageEntries;
    private String contentId;
    /**
     * A new draft uses 0. A loaded or restored draft parses the value from the entity's string.
     */
    private float coverRatio;   //预览封面比例
    private AlbumContentPicTextEntity contentEntity;
    private static volatile AlbumDraftManager instance;

    /**
     * Returns the shared manager and creates it on the first call. After clearInstance, the next
     * call builds a new, empty manager.
     */
    public static AlbumDraftManager getInstance() {
        if (instance == null) {
            instance = new AlbumDraftManager();
        }
        return instance;
    }

    /**
     * 创建草稿，生成新ID
     */
    public void createNewDraft() {
        // The wrapper serializes single calls such as get or add. The for-each loop in
        // applyConfigToAll does not lock the list.
        imageEntries = Collections.synchronizedList(new ArrayList<AlbumImageEntry>());
        contentEntity = new AlbumContentPicTextEntity();
        // The random UUID becomes both the entity's id and the folder name that saveCropFile and
        // copyOriginFiles write into.
        String newContentId = generateContentId();
        contentEntity.setAlbumContentId(newContentId);
        setContentId(newContentId);
        coverRatio = 0;
        setLoaded(true);
    }

    /**
     * 加载草稿
     */
    public void loadDraft(AlbumContentDraft albumContentDraft) {

        contentEntity = (AlbumContentPicTextEntity) albumContentDraft.getContentEntity();
        // The entity's entries are copied into a new list, so adding or removing entries here
        // leaves the entity's list unchanged. The entry objects themselves are shared.
        imageEntries = Collections.synchronizedList(new ArrayList<AlbumImageEntry>(contentEntity.getImageEntries()));
        setContentId(contentEntity.getAlbumContentId());
        // Float.parseFloat throws NullPointerException on a null ratio and NumberFormatException
        // on non-numeric text.
        setCoverRatio(Float.parseFloat(contentEntity.getCoverRatio()));
        setLoaded(true);
    }

    /**
     * 恢复草稿
     */
    public boolean restoreFromCache() {
        // Reads the JSON snapshot stored under "music_photo_cache".
        String str = KeyValueStore.getInstance(KGCommonApplication.getContext()).getString("music_photo_cache");
        DebugLog.d("jamylog", " restore str " + str);
        // Uri fields in the JSON are read through the helper's deserializer.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, AlbumDraftHelper.getDeserializer())
                .create();
        // contentEntity is overwritten before the null check. If Gson returns null (for example on
        // null input), this method returns false, the entity becomes null, and the earlier
        // entries, id and ratio stay as they were.
        contentEntity = gson.fromJson(str, AlbumContentPicTextEntity.class);
        if (contentEntity != null) {
            DebugLog.d("jamylog", " session id " + contentEntity.getAlbumContentId());
            imageEntries = Collections.synchronizedList(new ArrayList<AlbumImageEntry>(contentEntity.getImageEntries()));
            setContentId(contentEntity.getAlbumContentId());
            coverRatio=Float.parseFloat(contentEntity.getCoverRatio());
            setLoaded(true);//设置标记
            return true;
        }
        return false;
    }

    public AlbumContentPicTextEntity getContentEntity() {
        return contentEntity;
    }

    public List<AlbumImageEntry> getImageEntries() {
        return imageEntries;
    }

    public void setImageEntries(List<AlbumImageEntry> imageEntries) {
        // Wraps the given list without copying it, so the caller's list stays the backing store.
        this.imageEntries = Collections.synchronizedList(imageEntries);
    }

    public float getCoverRatio() {
        return coverRatio;
    }

    public void setCoverRatio(float coverRatio) {
        this.coverRatio = coverRatio;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String generateContentId() {
        return UUID.randomUUID().toString();
    }

    public void applyConfigToAll(AlbumImageCropConfig config) {
        // Sets the same config object on every entry. An empty list does nothing.
        for (AlbumImageEntry entry:imageEntries) {
            entry.setConfig(config);
        }
    }
    public void applyConfig(AlbumImageCropConfig config,int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        imageEntries.get(index).setConfig(config);
    }


    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    public String getDraftPath() {
        return draftPath;
    }

    public void setDraftPath(String draftPath) {
        this.draftPath = draftPath;
    }

    /**
     * Re-renders every entry starting from index 0. Only the entry at adapterPosition keeps its
     * saved matrix; every other entry gets a scale-only matrix from computeScale. computeScale
     * also moves that drawable's bounds before it is drawn.
     */
    public void renderCropBitmapsFrom(int adapterPosition) {
        for (int i = 0; i < imageEntries.size(); i++) {
            AlbumImageEntry entry = imageEntries.get(i);
            AlbumImageCropConfig config = entry.getConfig();
            BitmapDrawable drawable = loadDrawable(entry, config);
            Matrix cropMatrix = config.getMatrix();
            if (i != adapterPosition) {
                float scale = computeScale(drawable, config);
                cropMatrix = new Matrix();
                cropMatrix.postScale(scale, scale);
            }
            Bitmap cropBitmap = cropBitmap(drawable, config, cropMatrix);
            entry.setCropBitmap(cropBitmap);
            saveCropFile(entry);
        }
    }

    /**
     * Renders the entries from index to the end, all with a computed scale and none with their
     * saved matrix. An index at or past the size does nothing.
     */
    public void renderCropFrom(int index) {
        for (int i = index; i < imageEntries.size(); i++) {
            AlbumImageEntry entry = imageEntries.get(i);
            AlbumImageCropConfig config = entry.getConfig();
            BitmapDrawable drawable = loadDrawable(entry, config);
            float scale = computeScale(drawable, config);
            Matrix cropMatrix = new Matrix();
            cropMatrix.postScale(scale, scale);
            Bitmap cropBitmap = cropBitmap(drawable, config, cropMatrix);
            entry.setCropBitmap(cropBitmap);
            saveCropFile(entry);

        }
    }
    /**
     * Re-renders a single entry using its saved matrix and the bounds from its config.
     */
    public void renderCrop(int pos) {
        AlbumImageEntry entry = imageEntries.get(pos);
        AlbumImageCropConfig config = entry.getConfig();
        BitmapDrawable drawable = loadDrawable(entry, config);
        Bitmap cropBitmap = cropBitmap(drawable, config, config.getMatrix());
        entry.setCropBitmap(cropBitmap);
        saveCropFile(entry);
    }

    /**
     * Decodes the image bounded by the screen size, then places it at the bounds stored in the
     * config so it sits where the crop view showed it.
     */
    private BitmapDrawable loadDrawable(AlbumImageEntry entry, AlbumImageCropConfig config) {
        int screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
        Bitmap bitmap = BitmapUtils.decodeBitmap(entry.getPath(), screenWidth, screenHeight, false);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(config.getBounds());
        return drawable;
    }

    private Bitmap cropBitmap(Drawable mDrawable, AlbumImageCropConfig config, Matrix cropMatrix) {
        // RGB_565 has no alpha channel, so transparent areas of the image come out opaque.
        Bitmap bitmap = Bitmap.createBitmap(config.getViewWidth(), config.getViewHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        mDrawable.draw(canvas);
        // Bitmap.createBitmap reads its fourth and fifth arguments as the region's width and
        // height, so rectRight and rectBottom are used as sizes measured from rectLeft and
        // rectTop. The region must fit inside the view-sized bitmap, or the call throws
        // IllegalArgumentException.
        Bitmap cropBitmap = Bitmap.createBitmap(
                bitmap, config.getRectLeft(),
                config.getRectTop(), config.getRectRight(), config.getRectBottom(),
                cropMatrix, true);
        // The intermediate bitmap is mutable, so createBitmap returned a new bitmap, and recycling
        // the intermediate leaves the crop intact.
        bitmap.recycle();
        return cropBitmap;
    }

    /**
     * Fits the image width into the view (capped at its intrinsic width converted with dpToPx) and
     * centres it. It then finds the factor that makes the fitted image cover the crop size, using
     * the width, or the height when the image is wider than the crop's aspect ratio. Example: view
     * 1000x1000, image 2000x1000, crop 300x300 with dpToPx(300)=900. realWidth is 1000 and
     * realHeight is 500. The ratio 2 is above 1, so scaleX is 900/500=1.8. The bounds become
     * (-400,50,1400,950), and the method returns 1000/1800≈0.556.
     */
    private float computeScale(Drawable mDrawable, AlbumImageCropConfig config) {
        float scaleX;
        float mIntrinsicWidth = mDrawable.getIntrinsicWidth();
        float mIntrinsicHeight = mDrawable.getIntrinsicHeight();
        float ratio = mIntrinsicWidth / mIntrinsicHeight;

        int realWidth = Math.min(config.getViewWidth(), DisplayUtil.dpToPx(KGCommonApplication.getContext(), mDrawable.getIntrinsicWidth()));
        int realHeight = (int) (realWidth / ratio);
        int marginX = (config.getViewWidth() - realWidth) / 2;
        int margintY = (config.getViewHeight() - realHeight) / 2;
        Rect realBound = new Rect(marginX, margintY, marginX + realWidth, margintY + realHeight);
        Rect llmin = new Rect(realBound);
        scaleX = DisplayUtil.dpToPx(KGCommonApplication.getContext(), config.getCropWidth()) / (float) (realWidth);

        float realRatio = (float) (config.getCropWidth()) / config.getCropHeight();
        if ((float) realWidth / realHeight > realRatio) {
            scaleX = DisplayUtil.dpToPx(KGCommonApplication.getContext(), config.getCropHeight()) / (float) (realHeight);
        }
        int llcX = llmin.centerX();
        int llcY = llmin.centerY();
        int lldW = (int) (llmin.width() * scaleX);
        int lldH = (int) (lldW / ratio);
        llmin.set(llcX - lldW / 2, llcY - lldH / 2, llcX + lldW / 2, llcY + lldH / 2);
        // Side effect: the drawable's bounds are replaced by this enlarged rectangle, and
        // cropBitmap then draws using them instead of the config's bounds.
        mDrawable.setBounds(llmin);
        return (float) realBound.width() / (float) llmin.width();
    }

    /**
     * Deletes the file named by the entry's previous save time, then writes crop/<now>.jpg under
     * uploadDir/<userId>/<contentId>/. If the crop bitmap is null or the save fails, cropPath
     * falls back to the original image path. The crop bitmap is always recycled and cleared
     * afterwards, so call this method only once per rendered crop.
     */
    public void saveCropFile(AlbumImageEntry entry) {
        long currTime = System.currentTimeMillis();
        long validUserId = UserPrefs.getValidUserId();
        String fileFolder = StoragePaths.albumSquareUploadDir
                .concat(validUserId + "/")
                .concat(contentId)
                .concat("/");
        //删除旧文件
        FileUtils2.deleteFile(fileFolder
                .concat("crop/")
                .concat(entry.getSaveTime() + "")
                .concat(".jpg"), 4);
        //写入新文件
        String currFilePath = fileFolder
                .concat("crop/")
                .concat(currTime + "")
                .concat(".jpg");
        if (entry.getCropBitmap() != null) {
            Bitmap limitBitmap = BitmapUtils.compressToLimit(entry.getCropBitmap(), 1024 * 1024);
            if (BitmapUtil.saveBitmap(limitBitmap, currFilePath, Bitmap.CompressFormat.JPEG)) {
                entry.setCropPath(currFilePath);
            } else {
                entry.setCropPath(entry.getPath());
            }
            limitBitmap.recycle();
        } else {
            entry.setCropPath(entry.getPath());
        }
        DebugLog.d("JBDraft", " writeAllBitmapFile " + entry.getCropPath());
        // The save time is updated even when the save fails, so the next save deletes whatever
        // file carries this new time.
        entry.setSaveTime(currTime);

        if (entry.getCropBitmap() != null) {
            entry.getCropBitmap().recycle();
        }
        entry.setCropBitmap(null);
    }


    /**
     * Does nothing without a valid user. It iterates a snapshot of the list, so entries added or
     * removed during the copy are not visited. Each successful save points the entry's path at the
     * copy, and later renders decode from that copy.
     */
    public void copyOriginFiles() {
        if (UserPrefs.hasValidUser()) {
            ArrayList<AlbumImageEntry> entries = new ArrayList<>(imageEntries);
            int screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
            int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
            for (int i = 0; i < entries.size(); i++) {
                AlbumImageEntry entry = entries.get(i);
                Bitmap bitmap = BitmapUtils.decodeBitmap(entry.getPath(), screenWidth, screenHeight, false);
                Bitmap limitBitmap = BitmapUtils.compressToLimit(bitmap, 1024 * 1024);
                // Each entry gets its own timestamp, which is recorded as its copy time only when
                // its save succeeds.
                long currTime = System.currentTimeMillis();
                long validUserId = UserPrefs.getValidUserId();
                String fileFolder = StoragePaths.albumSquareUploadDir
                        .concat(validUserId + "/")
                        .concat(contentId)
                        .concat("/");
                //删除旧文件
                FileUtils2.deleteFile(fileFolder
                        .concat("crop/" + i)
                        .concat("+")
                        .concat(entry.getCpoyTime() + "")
                        .concat(".jpg"), 4);

                //写入新文件
                String currFilePath = fileFolder
                        .concat("crop/"+i)
                        .concat("+")
                        .concat(currTime + "")
                        .concat(".jpg");
                if (BitmapUtil.saveBitmap(limitBitmap, currFilePath, Bitmap.CompressFormat.JPEG)) {
                    entry.setPath(currFilePath);
                    entry.setCpoyTime(currTime);
                    DebugLog.d("JBDraft", " copyOriginFile " + entry.getPath());
                }
                if (limitBitmap != null) {
                    limitBitmap.recycle();
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            // Set true after the loop even if some saves failed.
            originCopied = true;
        }
    }

    /**
     * Only drops the static reference. Code that still holds the old manager keeps using it.
     */
    public void clearInstance() {
        if (instance != null){
            instance=null;
        }
    }
}
