/*
 * Supplies one full-width image page per AlbumInfo to a ViewPager. One KGImageView per item is
 * built in the constructor, so the page count stays fixed at the list size at that moment.
 * instantiateItem attaches a page and fills it either with a bitmap the loader returns at once or
 * with a placeholder until the loader's callback delivers one. recycle releases the loader.
 */
package com.zaltatro.android.netmusic.bills.songlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;

public class BillsPagerAdapter extends PagerAdapter {

    /** 上下文 */
    private Context context;
    private ArrayList<AlbumInfo> items;
    private AsyncImageLoader imageLoader;

    private KGImageView[] imageViews;

    public BillsPagerAdapter(Context context, ArrayList<AlbumInfo> list) {
        this.context = context;
        imageLoader = new AsyncImageLoader(context);

        items = list;
        initImageViews();
    }

    /** 初始化 imageviews */
    private void initImageViews() {
        // The size is read only once. Items added to the list later are still visible to getItem
        // but do not add pages, because getCount uses the array length.
        int count = items.size();

        imageViews = new KGImageView[count];
        for (int i = 0; i < count; i++) {
            imageViews[i] = new KGImageView(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageViews[i].setLayoutParams(lp);
            imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews[i].setClickable(true);
        }
    }

    /**
     * 回收当前类所占有的资源
     */
    public void recycle() {
        imageLoader.release();
    }

    /** 获取指定索引的对象 */
    public AlbumInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return imageViews.length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == (View) arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The same view stays in imageViews and is attached again the next
        // time its page is instantiated.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // A position outside the prebuilt views is reported and yields null instead of a page.
        if (imageViews == null || position < 0 || position >= imageViews.length) {
            AppUtils.reportError();
            return null;
        }
        final AlbumInfo item = items.get(position);

        KGImageView view = imageViews[position];
        // A view that still has a parent is returned as it is, with no new load and no second
        // addView.
        if (view != null && view.getParent() == null) {
            String retrieveUrl = DisplayUtils.resolveImageUrl(context, item.getImageUrl());

            // The local cache path is the banner image directory plus a file name derived from the
            // resolved URL.
            final String curFilePath = StoragePaths.bannerNewImageDir + StringUtils.toFileName(retrieveUrl);

            // The item tag lets the callback find this view by searching the container. If the
            // page has been removed by then, the search returns null and the bitmap is dropped.
            view.setTag(item);

            Bitmap bitmap = imageLoader.loadImage(retrieveUrl, curFilePath,
                    new AsyncImageLoader.ImageLoadCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            ImageView view = (ImageView) container.findViewWithTag(item);
                            if (view != null && bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
            // A non-null result is an image that is already available. Otherwise the placeholder
            // shows until the callback sets the bitmap.
            if (bitmap == null) {
                view.setImageResource(R.drawable.b2q);
            } else {
                view.setImageBitmap(bitmap);
            }
            container.addView(view);
        }

        return view;
    }
}
