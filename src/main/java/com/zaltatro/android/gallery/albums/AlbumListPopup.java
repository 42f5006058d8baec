/*
 * Drives an album chooser that lives inside the activity's own layout: it finds the album list, a
 * backdrop cover and a loading bar by id, sizes the list, and animates the list and backdrop in
 * and out with paired animations. After construction both stay hidden and the list is in its
 * loading state. setAlbums fills the AlbumListAdapter and swaps the loading bar for the list. show
 * and dismiss start animations only on views whose current visibility allows it, and the backdrop
 * animations, not the list ones, report onShown and onHidden to the PopupCallback. Tapping the
 * backdrop dismisses the chooser.
 */
package com.zaltatro.android.gallery.albums;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.zaltatro.android.gallery.data.MediaQuery;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择弹出框
 *
 */
public class AlbumListPopup implements View.OnClickListener {

    /**
     * 列表控件
     */
    private ListView albumListView;

    private Animation albumInAnim;
    private Animation albumOutAnim;
    private Animation bgInAnim;
    private Animation bgOutAnim;
    private View albumListLayout;
    private View bgCover;
    private PopupCallback callback;
    private AlbumListAdapter adapter;
    private Activity activity;
    private AlbumListAdapter.OnAlbumClickListener albumClickListener;
    private View loadingBar;
    /**
     * Zero means no height was worked out, and adjustHeight then leaves the layout's own height in
     * place.
     */
    private int listHeight = 0;
    private Bitmap blurredBackground;

    /**
     * 构造器
     *
     * @param activity
     * @param listener
     */
    public AlbumListPopup(Activity activity, AlbumListAdapter.OnAlbumClickListener listener) {
        this.activity = activity;
        this.albumClickListener = listener;
        // The list takes two thirds of the screen height less the select bar, e.g. 1920 * 2 / 3 -
        // 144 = 1136 for a 1920-pixel screen and a 144-pixel bar; the integer division truncates
        // before the subtraction.
        int height = DisplayUtils.getScreenSize(activity)[1];
        listHeight = (height * 2) / 3 - activity.getResources().getDimensionPixelOffset(R.dimen.kg_multi_album_select_bar_height);
        // The order matters: listHeight must be set before initViews runs adjustHeight, and
        // initViews assigns bgCover, albumListLayout and loadingBar, which bindListeners,
        // initAnimations and showLoading then use.
        initViews();
        bindListeners();
        initAnimations();
        showLoading();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        albumListLayout = activity.findViewById(R.id.album_selectlist_layout);
        albumListView = (ListView) activity.findViewById(R.id.album_list_dir);
        bgCover = activity.findViewById(R.id.album_select_bg_cover);
        // The header is inflated with the list as parent only for its layout params and is
        // attached by addHeaderView, before setAdapter as older Android versions require.
        View header = LayoutInflater.from(activity).inflate(R.layout.kg_multi_images_albumlist_header,
                albumListView, false);
        albumListView.addHeaderView(header);
        // The adapter starts empty until setAlbums. Its rows set their own click listeners with
        // adapter positions, so the header does not shift the index reported to the listener.
        adapter = new AlbumListAdapter(activity.getApplicationContext(), new ArrayList<MediaQuery>(), albumClickListener);
        albumListView.setAdapter(adapter);

        adjustHeight();

        // Both views start GONE, which is the state show() checks before it starts the
        // in-animations.
        albumListLayout.setVisibility(View.GONE);
        bgCover.setVisibility(View.GONE);
        loadingBar = activity.findViewById(R.id.sel_loading_bar);

        // This runs last because blurBackground sets its result on albumListLayout, which must
        // already be found.
        blurBackground();
    }

    public void blurBackground() {
        WindowManager mgr = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int height = mgr.getDefaultDisplay().getHeight();
        if (DebugLog.isDebug) {
            DebugLog.d("dialog8", "height = " + height);
        }
        // p is the ratio of the default display height to the height DisplayUtils reports, and it
        // is passed to BitmapUtil.scale along with the 0.25 factors.
        float p = (float) height / (float) DisplayUtils.getScreenSize(activity)[1];
        if (DebugLog.isDebug) {
            DebugLog.d("dialog8", "p = " + p);
        }
        // The skin's dialog bitmap is used if present; otherwise the skin's dialog drawable is
        // turned into a bitmap.
        blurredBackground = SkinManager2.getInstance().getBitmap(SkinResourceType.DIALOG);
        if (blurredBackground == null) {
            blurredBackground = BitmapUtil.drawableToBitmap(SkinManager2.getInstance().getDrawable(SkinResourceType.DIALOG));
        }
        if (DebugLog.isDebug) {
            DebugLog.d("dialog8", "bmp = " + blurredBackground);
        }
        blurredBackground = BitmapUtil.scale(blurredBackground, p, 0.25f, 0.25f);
        long startTime = System.currentTimeMillis();
        // If blurring throws, including out of memory, blurredBackground keeps the scaled but
        // unblurred bitmap, and that one is still set as the background below.
        try {
            blurredBackground = BitmapUtil.blur(blurredBackground, 20, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DebugLog.isDebug) {
            DebugLog.d("dialog8", "blur cost time = " + (System.currentTimeMillis() - startTime));
        }
        // The background is set only when both a bitmap and the layout exist; otherwise the layout
        // keeps its current background.
        if (blurredBackground != null && albumListLayout != null) {
            albumListLayout.setBackgroundDrawable(new BitmapDrawable(blurredBackground));
        }
    }

    /**
     * 调整列表高度
     */
    private void adjustHeight() {
        ViewGroup.LayoutParams layoutParams = albumListLayout.getLayoutParams();
        // A height that is not positive leaves the layout's height alone; setLayoutParams is still
        // called so the params are applied.
        if (listHeight > 0) {
            layoutParams.height = listHeight;
        }
        albumListLayout.setLayoutParams(layoutParams);
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        // bgCover was found by album_select_bg_cover, so its clicks pass the id check in
        // onBackgroundClick and dismiss the chooser.
        bgCover.setOnClickListener(this);
    }

    /**
     * 准备动画
     */
    private void initAnimations() {
        albumInAnim = AnimationUtils.loadAnimation(activity, R.anim.kg_multi_albumsdialog_in);
        // The list is made visible when the in-animation starts so it is drawn while the animation
        // runs, and the end callback confirms that state.
        albumInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (albumListLayout != null) {
                    albumListLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (albumListLayout != null) {
                    albumListLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        albumOutAnim = AnimationUtils.loadAnimation(activity, R.anim.kg_multi_albumsdialog_out);
        // The list stays visible during the out-animation and becomes GONE only at its end, so
        // isShowing keeps returning true until the exit finishes.
        albumOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (albumListLayout != null) {
                    albumListLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (albumListLayout != null) {
                    albumListLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bgInAnim = AnimationUtils.loadAnimation(activity, R.anim.kg_multi_dialog_bg_in);
        bgOutAnim = AnimationUtils.loadAnimation(activity, R.anim.kg_multi_dialog_bg_out);
        // onShown is reported only once the backdrop's in-animation has ended.
        bgInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bgCover != null) {
                    bgCover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onShown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bgOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bgCover != null) {
                    bgCover.setVisibility(View.VISIBLE);
                }
            }

            // The backdrop is hidden before onHidden fires, so the callback sees the chooser fully
            // gone.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (bgCover != null) {
                    bgCover.setVisibility(View.GONE);
                }

                if (callback != null) {
                    callback.onHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 正在加载
     */
    public void showLoading() {
        // Called from the constructor; showAlbumList, reached through setAlbums, reverses it.
        albumListView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * 显示列表
     */
    public void showAlbumList() {
        loadingBar.setVisibility(View.GONE);
        albumListView.setVisibility(View.VISIBLE);
    }

    /**
     * 背景点击事件
     *
     * @param view
     */
    public void onBackgroundClick(View view) {
        if (view.getId() == R.id.album_select_bg_cover) {
            dismiss();
        }
    }

    /**
     * 显示
     */
    public void show() {
        // The GONE checks keep a second show() call from restarting animations on views that are
        // already up.
        if (albumListLayout != null && albumListLayout.getVisibility() == View.GONE) {
            albumListLayout.startAnimation(albumInAnim);
        }

        if (bgCover != null && bgCover.getVisibility() == View.GONE) {
            bgCover.startAnimation(bgInAnim);
        }
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        // Only views that are currently VISIBLE get the out-animation, so dismiss on a hidden
        // chooser does nothing.
        if (albumListLayout != null && albumListLayout.getVisibility() == View.VISIBLE) {
            albumListLayout.startAnimation(albumOutAnim);
        }

        if (bgCover != null && bgCover.getVisibility() == View.VISIBLE) {
            bgCover.startAnimation(bgOutAnim);
        }
    }

    /**
     * 返回Album选择列表是否可见
     *
     * @return
     */
    public boolean isShowing() {
        // Reflects the list layout alone, which the animation listeners keep VISIBLE from the
        // start of show until the end of the exit animation.
        return albumListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置Album
     *
     * @param albums
     */
    public void setAlbums(List<MediaQuery> albums) {
        // Replaces the adapter's data, redraws it and switches from the loading bar to the list in
        // one step.
        adapter.setData(albums);
        adapter.notifyDataSetChanged();
        showAlbumList();
    }

    /**
     * 刷新UI
     */
    public void refresh() {
        // Redraws rows without new data, which is how a selectedIndex changed by a click in
        // AlbumListAdapter becomes visible.
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置弹窗回调
     *
     * @param callback
     */
    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // A tracking failure is swallowed so the click is still handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // ignore
        }
        onBackgroundClick(v);
    }

    /**
     * 弹窗回调
     */
    public interface PopupCallback {

        /**
         * 弹窗显示时
         */
        void onShown();

        /**
         * 弹窗隐藏时
         */
        void onHidden();

    }
}
