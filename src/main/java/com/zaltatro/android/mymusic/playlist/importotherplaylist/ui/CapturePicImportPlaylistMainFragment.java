/*
 * Main screen for importing playlists recognized from pictures. A header button opens the
 * selection page, and a list shows imported playlists with their import states. The list is built
 * on an IO thread by PlaylistActions.mergeImportPlaylists: it gets null on first load and the
 * adapter's current data on each refresh, then is bound on the main thread. The bottom bar and
 * footer height follow whether the result is empty. Three EventBus handlers react to a finished
 * import, status changes and icon updates, and a logout broadcast closes the page. Header
 * drawables are built from the current skin's colors.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.ImportPlaylist;
import com.zaltatro.android.common.entity.PlaylistSong;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ImportPageData;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ImportPlaylistHolder;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.mymusic.PlaylistListHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 图片识别导入歌单
 */
@FragmentId(id = 840265597)
public class CapturePicImportPlaylistMainFragment extends DelegateFragment implements View.OnClickListener {

    private KGRecyclerView recyclerView;
    /**
     * A spacer added as the list footer. setFooterHeight switches it between 30dp for a non-empty
     * list and 0 for an empty one.
     */
    private View footerSpace;
    private ImportPlaylistAdapter2 playlistAdapter;

    private Subscription subscription;

    /**
     * Built lazily on first use and reused afterwards, so repeated imports never stack dialogs.
     */
    private MessageDialog progressDialog;

    private View headerBackgroundView;
    private View topDividerView;
    private View bottomDividerView;
    private View headerView;
    private Button importButton;
    private View secondaryButtonView;
    /**
     * bottomBar and bottomSpace live inside the header and are visible only while the list has
     * entries.
     */
    private View bottomBar;
    private View bottomSpace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.a82, null);
    }

    @Override
    public void onViewCreated(View rootView, Bundle nullableSavedInstanceState) {
        super.onViewCreated(rootView, nullableSavedInstanceState);
        this.initBaseViews();
        this.initDelegates();
        // Needed for the three onEventMainThread handlers. onDestroyView removes it.
        EventBus.getDefault().register(this);
        getTitleDelegate().setTitle((CharSequence) "导入歌单到酷狗");
        getTitleDelegate().setTitleVisible(false);
        initRecyclerView(rootView);
    }

    /**
     * 显示列表正在导入中的dialog
     */
    private void showImportingDialog() {
        // The first call builds and shows the dialog. Later calls show it again only if it was
        // dismissed.
        if (progressDialog == null) {
            progressDialog = new MessageDialog(getContext());
            progressDialog.setMessage("正在导入歌单，请稍后查看");
            progressDialog.setTitleVisible(false);
            progressDialog.setButtonMode(1);
            progressDialog.setPositiveHint("我知道了");
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (KGRecyclerView) rootView.findViewById(com.zaltatro.android.remix.R.id.gu3);
        KGLinearLayoutManager layoutManager = new KGLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        playlistAdapter = new ImportPlaylistAdapter2(this, null);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                ImportPlaylist playlist = playlistAdapter.getPlaylist(position);
                // State 3 gives the deleted toast and state 2 the importing toast. Neither one
                // opens the playlist.
                if (playlist.getImportState() == 3) {
                    showToast("歌单已删除");
                    return;
                } else if (playlist.getImportState() == 2) {
                    showToast("正在导入歌单，请稍后查看");
                    return;
                } else if (playlist.getSongCount() == 0) {
                    // 歌曲数量为0时，以导入进度中的数量代替
                    playlist.setSongCount(playlist.getImportProgress());
                }

                // Any other state opens the cloud list page, with a bundle built from this
                // playlist.
                Bundle bundle = PlaylistActions.buildPlaylistBundle(playlist);
                startFragment(MyCloudMusicListFragment.class, bundle);
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().reportItemClick(parent, view, position, id);
                } catch (Throwable ignored) {
                }
                handleItemClick(parent, view, position, id);
            }
        });
        recyclerView.setAdapter(playlistAdapter);
        footerSpace = new Space(getContext());
        // Starts at 30dp, the same height showPlaylists uses for a non-empty list.
        footerSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp(30)));
        recyclerView.addFooterView(footerSpace);
        // initHeaderView must run before loadPlaylists, because showPlaylists dereferences
        // bottomBar and bottomSpace, which are assigned there.
        initHeaderView();
        addHeaderView();
        // The matching unregister is in onDestroyView.
        registerLogoutReceiver();
        // Null means no existing entries to merge on the first load.
        loadPlaylists(null);
    }

    private void addHeaderView() {
        recyclerView.addHeaderView(headerView);
    }

    private void initHeaderView() {
        // 初始化头部view
        headerView = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.a84, null, false);
        importButton = (Button) headerView.findViewById(com.zaltatro.android.remix.R.id.gu9);
        importButton.setOnClickListener(this);
        headerBackgroundView = headerView.findViewById(com.zaltatro.android.remix.R.id.gsj);
        secondaryButtonView = headerView.findViewById(com.zaltatro.android.remix.R.id.gu_);
        topDividerView = headerView.findViewById(com.zaltatro.android.remix.R.id.gsu);
        bottomDividerView = headerView.findViewById(com.zaltatro.android.remix.R.id.gsq);
        applyTopCornerBackground();
        bottomBar = headerView.findViewById(com.zaltatro.android.remix.R.id.gst);
        bottomSpace = headerView.findViewById(com.zaltatro.android.remix.R.id.gsv);
        applyHeaderBackground();
        updateButtonBackgrounds();
    }

    private void registerLogoutReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Must be the same action string that logoutReceiver compares against.
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(logoutReceiver, intentFilter);
    }


    private void updateButtonBackgrounds() {
        if (bottomDividerView == null) {
            return;
        }
        // 10dp corners with a 1dp stroke.
        Drawable lineBackground = createLineDrawable(getContext(), 10, 1);
        bottomDividerView.setBackground(lineBackground);

        // This is reached only when bottomDividerView exists, because the earlier return leaves
        // the whole method.
        if (secondaryButtonView == null) {
            return;
        }
        Drawable boldLineBackground = createBoldLineDrawable(getContext(), 10, 1);
        secondaryButtonView.setBackground(boldLineBackground);
    }


    /**
     * Night, blue and white skins get a white fill outlined in the skin's LINE color. Other skins
     * get a solid LINE fill with no stroke. Both sizes are converted from dp to px first.
     */
    public static Drawable createLineDrawable(Context context, float cornerRadiusDp, float strokeWidthDp) {
        int cornerRadiusPx = DisplayUtil.dipToPx(context, cornerRadiusDp);
        int strokeWidthPx = DisplayUtil.dipToPx(context, strokeWidthDp);
        int colorDefault = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        boolean needStroke = SkinUtils.isNightSkin() ? true
                : (SkinUtils.isBlueSkin() ? true
                : (SkinUtils.isWhiteSkin() ? true : false));
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(cornerRadiusPx);
        if (needStroke) {
            shape.setColor(Color.parseColor("#ffffff"));
            shape.setStroke(strokeWidthPx, colorDefault);
        } else {
            shape.setColor(colorDefault);
        }
        StateListDrawable drawable = new StateListDrawable();
        // An empty state set matches every view state, so the shape shows whether pressed or not.
        drawable.addState(new int[]{}, shape);
        return drawable;
    }

    /**
     * Same structure as createLineDrawable. Stroked skins outline the white fill with USER_RANK,
     * and other skins fill solidly with BOLD_LINE.
     */
    public static Drawable createBoldLineDrawable(Context context, float cornerRadiusDp, float strokeWidthDp) {
        int cornerRadiusPx = DisplayUtil.dipToPx(context, cornerRadiusDp);
        int strokeWidthPx = DisplayUtil.dipToPx(context, strokeWidthDp);
        int colorDefault = SkinManager2.getInstance().getColor(SkinColorType.USER_RANK);
        boolean needStroke = SkinUtils.isNightSkin() ? true
                : (SkinUtils.isBlueSkin() ? true
                : (SkinUtils.isWhiteSkin() ? true : false));
        // The empty branch keeps USER_RANK as the stroke color for night, blue and white skins.
        if (needStroke) {
        } else {
            colorDefault = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(cornerRadiusPx);
        if (needStroke) {
            shape.setColor(Color.parseColor("#ffffff"));
            shape.setStroke(strokeWidthPx, colorDefault);
        } else {
            shape.setColor(colorDefault);
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{}, shape);
        return drawable;
    }

    private void applyTopCornerBackground() {
        if (topDividerView == null) {
            return;
        }
        // A 1dp radius applied only to the right-hand corners, filled with the COMMON_WIDGET
        // color.
        int cornerRadiusPx = DisplayUtil.dipToPx(getContext(), 1);
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);

        GradientDrawable background = new GradientDrawable();
        // 设置圆角：顺序是 左上、右上、右下、左下
        float[] radii = new float[8];
        // Each corner takes an x and a y radius, so zeros at indexes 0, 1, 6 and 7 keep the left
        // corners square.
        radii[0] = 0;
        radii[1] = 0; // 左上
        radii[2] = cornerRadiusPx;
        radii[3] = cornerRadiusPx; // 右上
        radii[4] = cornerRadiusPx;
        radii[5] = cornerRadiusPx; // 右下
        radii[6] = 0;
        radii[7] = 0; // 左下

        background.setCornerRadii(radii);
        background.setColor(color);
        topDividerView.setBackground(background);
    }

    /**
     * 导入歌单后显示提示并刷新列表
     */
    public void onEventMainThread(ImportPageData data) {
        // The event's payload is unused. Any ImportPageData shows the notice and reloads.
        showImportingDialog();
        // Passes the rows currently shown so the merge can combine them with the fresh data.
        loadPlaylists(playlistAdapter.getDatas());
    }


    private void loadPlaylists(ArrayList<ImportPlaylist> importPlaylists) {
        // Cancels any load still running, so an older result cannot overwrite a newer one.
        RxUtils.unsubscribe(subscription);
        subscription = rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, ArrayList<ImportPlaylist>>() {
            @Override
            public ArrayList<ImportPlaylist> call(Object aVoid) {
                return PlaylistActions.mergeImportPlaylists(importPlaylists);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object tracks) {
                showPlaylists((ArrayList<ImportPlaylist>) tracks);
            }

            public void showPlaylists(ArrayList<ImportPlaylist> tracks) {
                // A null or empty result hides the bottom bar and spacer and collapses the footer
                // to 0.
                if (tracks != null && tracks.size() > 0) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomSpace.setVisibility(View.VISIBLE);
                    setFooterHeight(DisplayUtils.dp(30));
                } else {
                    bottomBar.setVisibility(View.GONE);
                    bottomSpace.setVisibility(View.GONE);
                    setFooterHeight(DisplayUtils.dp(0));
                }
                // May receive null when the merge returns null.
                playlistAdapter.setData(tracks);
                playlistAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 导入状态变化时更新列表状态
     */
    public void onEventMainThread(ImportPlaylistHolder holder) {
        ImportPlaylist importPlaylist = holder.getImportPlaylist();
        // Only the entry matching this ImportPlaylist is changed. The list is not reloaded.
        playlistAdapter.updatePlaylistStatus(importPlaylist);
    }

    /**
     * 列表对应图标更新
     */
    public void onEventMainThread(PlaylistListHolder holder) {
        for (PlaylistSong playlistSong : holder.getPlaylists()) {
            long songId = playlistSong.getHolder().getId();
            // The song's playlist id is passed as updatePic's position argument, together with the
            // id from the song's holder and its icon.
            int position = playlistSong.getPlaylistId();
            playlistAdapter.updatePic(position, songId, playlistSong.getIcon());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(logoutReceiver);
        RxUtils.unsubscribe(subscription);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Created with the fragment, so it exists before registerLogoutReceiver uses it. Null intents
     * and other actions are ignored.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if ("com.zaltatro.android.user_logout".equals(action)) {
                finish();
            }
        }
    };


    private void applyHeaderBackground() {
        if (headerBackgroundView == null) {
            return;
        }
        // Only the white skin gets a gradient. Every other skin clears the header background.
        boolean shouldApplyGradient = SkinUtils.isWhiteSkin();
        if (shouldApplyGradient) {
            int topColor = Color.parseColor("#ffffff");
            int bottomColor = Color.parseColor("#e7f3ff");

            int[] colors = new int[]{topColor, bottomColor};

            // BOTTOM_TOP draws the first color at the bottom, so the header runs from white at its
            // base to #e7f3ff at its top.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            headerBackgroundView.setBackground(gradientDrawable);
            // Paints the title bar #e7f3ff so it meets the top edge of the header gradient.
            getTitleDelegate().setBackgroundColor(bottomColor);
        } else {
            headerBackgroundView.setBackground(null);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Reporting errors are swallowed so the click still gets handled.
            DataCollector.getInstance().reportClick(v);
        } catch (Throwable ignored) {
        }
        onImportButtonClick(v);
    }

    public void onImportButtonClick(View v) {
        // Only the import button's id leads to the selection page. Other views are ignored.
        if (v.getId() == com.zaltatro.android.remix.R.id.gu9) {
            startFragment(CapturePicImportPlaylistSelectFragment.class, null);
        }
    }

    private void setFooterHeight(int height) {
        // The cast relies on the LinearLayout.LayoutParams set in initRecyclerView. Setting the
        // params again makes the footer re-lay out at the new height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footerSpace.getLayoutParams();
        layoutParams.height = height;
        footerSpace.setLayoutParams(layoutParams);
    }
}
