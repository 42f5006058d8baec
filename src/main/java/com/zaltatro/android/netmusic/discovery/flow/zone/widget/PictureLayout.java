package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a feed entry: one picture sized by its aspect ratio, or a grid of square cells
 * (two per row for four pictures, three per row otherwise, at most nine cells; the last cell
 * shows how many more there are). Subclasses size the cells and the single picture, make the
 * image views and load the pictures.
 */
public class PictureLayout extends LinearLayout {
    /** The most cells shown. */
    protected static final int MAX_CELLS = 9;
    /** The gap between cells. */
    protected final int cellGap = DisplayUtils.dp2px(4);

    /** The width the layout may take: the screen's width. */
    protected int insertPlayIcon;
    /** The side of a cell in a grid of three per row. */
    protected int localIconView;
    /** The side of a cell in the two-by-two grid of four pictures. */
    protected int mvIconView;
    /** Told of a click on any picture; the picture's index is the view's tag. */
    protected View.OnClickListener miniAppStackManager;
    /** The pictures shown now. */
    protected List<ChatImageItem> singerNameView;
    /** The drawable shown while a picture loads. */
    protected int downloadLayout = R.drawable.flow_picture_placeholder;

    private View.OnClickListener clickListenerForBI;
    private boolean previewLocal;
    private boolean showLocal;

    public PictureLayout(Context context) {
        this(context, null, 0);
    }

    public PictureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        insertPlayIcon = DisplayUtils.getScreenWidth(context);
        localIconView = (insertPlayIcon - DisplayUtils.dp2px(32) - 2 * cellGap) / 3;
        mvIconView = localIconView;
        miniAppStackManager = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPictureClick(v);
            }
        };
    }

    /** Hears which picture was tapped (a gif or an emoji picture opens its own preview). */
    public interface GifPhotoInterface {
        void onImageSelected(ChatImageItem image);
    }

    private GifPhotoInterface gifPhotoInterface;
    /** The page's pendant player, kept for the animated pictures of the page's feed. */
    private com.zaltatro.android.denpant.callback.CommentAdCallback pendantLifeCycleMgr;

    public void setGifPhotoInterface(GifPhotoInterface gifPhotoInterface) {
        this.gifPhotoInterface = gifPhotoInterface;
    }

    public void setPendantLifeCycleMgr(com.zaltatro.android.denpant.callback.CommentAdCallback pendantLifeCycleMgr) {
        this.pendantLifeCycleMgr = pendantLifeCycleMgr;
    }

    /** Told of each click on a picture, for the statistics of the page. */
    public void setOnClickListenerForBI(View.OnClickListener listener) {
        this.clickListenerForBI = listener;
    }

    /** Whether the pictures are shown from their files on this device (not yet uploaded). */
    public void setPreviewLocal(boolean previewLocal) {
        this.previewLocal = previewLocal;
    }

    /**
     * Shows {@code pictures}; {@code local} (or {@link #setPreviewLocal}) shows them from their
     * files on this device.
     */
    public void setPictures(List<ChatImageItem> pictures, RequestManager manager, boolean local) {
        removeAllViews();
        singerNameView = pictures == null ? new ArrayList<ChatImageItem>() : new ArrayList<>(pictures);
        showLocal = local || previewLocal;
        int count = singerNameView.size();
        if (count == 0) {
            return;
        }
        if (count == 1) {
            ChatImageItem item = singerNameView.get(0);
            ImageView image = getImageView();
            image.setTag(0);
            image.setLayoutParams(createLayoutParams(item.width, item.height));
            addView(image);
            loadPicture(manager, image, item);
            return;
        }
        int columns = count == 4 ? 2 : 3;
        int side = count == 4 ? mvIconView : localIconView;
        int shown = Math.min(count, MAX_CELLS);
        LinearLayout row = null;
        for (int i = 0; i < shown; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    rowParams.topMargin = cellGap;
                }
                addView(row, rowParams);
            }
            FrameLayout cell = new FrameLayout(getContext());
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(side, side);
            if (i % columns != columns - 1) {
                cellParams.rightMargin = cellGap;
            }
            ImageView image = getImageView();
            image.setTag(i);
            cell.addView(image, new FrameLayout.LayoutParams(side, side));
            if (i == shown - 1 && count > shown) {
                View more = createPlaceholderView(count - shown);
                if (more != null) {
                    cell.addView(more);
                }
            }
            row.addView(cell, cellParams);
            loadPicture(manager, image, singerNameView.get(i));
        }
    }

    /**
     * The size of a single picture: its long side two cells and a gap long, the short side by the
     * picture's aspect ratio; square when the size is not known.
     */
    protected LinearLayout.LayoutParams createLayoutParams(int picWidth, int picHeight) {
        int longSide = 2 * localIconView + cellGap;
        if (picWidth <= 0 || picHeight <= 0) {
            return new LinearLayout.LayoutParams(longSide, longSide);
        }
        if (picWidth >= picHeight) {
            return new LinearLayout.LayoutParams(longSide, Math.max(1, longSide * picHeight / picWidth));
        }
        return new LinearLayout.LayoutParams(Math.max(1, longSide * picWidth / picHeight), longSide);
    }

    /** A new view for one picture, cropped to fill its cell, telling {@link #miniAppStackManager} of clicks. */
    protected ImageView getImageView() {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(miniAppStackManager);
        return image;
    }

    /** The mark over the last cell telling how many pictures ({@code index}) are not shown. */
    protected View createPlaceholderView(int index) {
        TextView more = new TextView(getContext());
        more.setText("+" + index);
        more.setTextColor(Color.WHITE);
        more.setGravity(Gravity.CENTER);
        more.setBackgroundColor(0x66000000);
        more.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return more;
    }

    /** Loads one picture: from its file when the pictures are local, else from its address. */
    protected void loadPicture(RequestManager manager, ImageView image, ChatImageItem picture) {
        if (showLocal && !TextUtils.isEmpty(picture.getPath())) {
            manager.load(new File(picture.getPath())).asBitmap().placeholder(downloadLayout).into(image);
        } else {
            manager.load(picture.url).asBitmap().placeholder(downloadLayout).into(image);
        }
    }

    /**
     * Whether a size suffix may be added to a picture's address: a web address of a still
     * picture (a gif keeps its own address).
     */
    protected boolean canAppendSizeSuffix(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http") && !url.toLowerCase().endsWith(".gif");
    }

    protected void onPictureClick(View view) {
        if (clickListenerForBI != null) {
            clickListenerForBI.onClick(view);
        }
        if (gifPhotoInterface != null && view.getTag() instanceof Integer && singerNameView != null
                && (Integer) view.getTag() < singerNameView.size()) {
            gifPhotoInterface.onImageSelected(singerNameView.get((Integer) view.getTag()));
        }
    }
}
