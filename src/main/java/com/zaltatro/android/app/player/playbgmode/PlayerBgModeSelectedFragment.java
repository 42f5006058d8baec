/*
 * Shows a page where the user picks the player's background style, with a horizontal list of style
 * previews, a large preview with the style's name, and back and confirm buttons. Tapping a row
 * updates the large preview and the adapter's selection. Confirming compares the selection with
 * the stored style and, if it changed, posts a PlayStateEvent and closes the page. Choosing SoClip
 * first loads its plugin behind a progress dialog and a 10-second timeout, and the style is only
 * applied once the plugin reports its libraries loaded. loadSubscription and pluginLoadFailed are
 * shared between the confirm path, the plugin callbacks and finish.
 */
package com.zaltatro.android.app.player.playbgmode;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.soclip.plugin.SoclipPluginUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.glide.RoundedCornersTransformation;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;

/**
 * 播放页面模式选择
 */
@FragmentId(id = 448846895)
@FragmentConfig(value = 0)
public class PlayerBgModeSelectedFragment extends DelegateFragment implements View.OnClickListener {

    private ImageButton backButton;
    private View confirmView;
    private TextView titleText;
    private ImageView backgroundImage;
    private KGRecyclerView modeRecyclerView;
    private View scrollTargetView;
    private View scrollBaseView;
    private TextView titleBar;
    private PlayBgModeAdapter adapter;
    /**
     * 页面等待框
     */
    private KGProgressDialog loadingDialog;
    /**
     * Pending 10-second timeout for a plugin load. It is cancelled on success, on failure, on a
     * new load attempt and in finish.
     */
    private Subscription loadSubscription;
    /**
     * Set after a plugin load fails, so a later confirm on SoClip retries the load even when the
     * stored style already names SoClip.
     */
    private boolean pluginLoadFailed=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a7o, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TextView) findViewById(R.id.e38);
        // From API 19 the title bar is pushed below the status bar. adjustTitleBarHeight, at the
        // end of this method, sets the top margin again, so its value is the one that stays.
        if (DisplayUtils.getSdkInt() >= 19) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.getStatusBarHeight(getContext());
            titleBar.requestLayout();
        }
        backButton = (ImageButton) findViewById(R.id.gtm);
        confirmView = findViewById(R.id.gtn);
        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.gtp);
        backgroundImage = (ImageView) findViewById(R.id.ayf);
        scrollTargetView = findViewById(R.id.aw5);
        scrollBaseView = findViewById(R.id.gto);
        // Shows the default preview first. showCover below replaces it with the preview for the
        // stored style.
        Glide.with(this)
                .load("http://images.example/commendpic/20200802/20200802142000250100.jpg")
                .bitmapTransform(new BitmapTransformation[]{new RoundedCornersTransformation(getContext(), DisplayUtils.dpToPx(14.0F), DisplayUtils.dpToPx(14.0F))})
                .into(backgroundImage);
        modeRecyclerView = (KGRecyclerView) findViewById(R.id.d5m);
        // Orientation 0 lays the rows out horizontally and not reversed, which matches the
        // horizontal scroll maths in the listener below.
        modeRecyclerView.setLayoutManager(new KGLinearLayoutManager(KGCommonApplication.getContext(),
                0, false));
        modeRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int padding1 = DisplayUtils.dip2px(getContext(), 15f);
                final int padding2 = DisplayUtils.dip2px(getContext(), 8f);
                // The first row gets a 15dp left inset, and each later row gets 8dp as spacing
                // from its neighbour.
                if(parent.getChildAdapterPosition(view)==0) {
                    outRect.set(padding1, 0, 0, 0);
                }else{
                    outRect.set(padding2, 0, 0, 0);
                }

            }
        });
        modeRecyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            // Shared by taps: refreshes the large preview and title, then moves the adapter
            // highlight. Nothing is stored until confirm.
            public void onItemSelected(KGRecyclerView parent, View view, int position, long id) {
                PlayBgModeItem item = adapter.getItem(position);
                String styleKey = item.mode.styleName;
                showCover(styleKey);
                adapter.setSelectedIndex(position);
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Analytics errors are swallowed so tracking can never stop the selection from
                // happening.
                try{
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                }catch (Throwable e){}
                onItemSelected(parent, view, position, id);
            }
        });
        modeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Moves scrollTargetView in proportion to how far the list is scrolled. For
                // example, a range of 1000 px and an offset of 250 give a ratio of 0.25. With a
                // 400 px target and a 200 px base, the most it can move is 200, so it is scrolled
                // to -50 and its content is drawn 50 px to the right. When the list does not
                // overflow, 0/0 gives NaN and the int cast yields 0, so the view stays in place.
                int scrollRange = recyclerView.computeHorizontalScrollRange()-recyclerView.computeHorizontalScrollExtent();
                int scrollOffset = recyclerView.computeHorizontalScrollOffset();
                float scrollRadio = scrollOffset / (float)scrollRange;
                int maxScrollDistance = scrollTargetView.getWidth() - scrollBaseView.getWidth();
                int tartgetOffsetX = (int)(maxScrollDistance*scrollRadio);
                scrollTargetView.scrollTo(-tartgetOffsetX, 0);
            }
        });
        // The adapter must exist before the selection is restored, because findPositionByTitle
        // searches its rows.
        adapter = new PlayBgModeAdapter(getContext());

        modeRecyclerView.setAdapter(adapter);
        addIgnoredView(modeRecyclerView);
        // Restores the stored style. The preview follows the style name, and if no row matches it,
        // the adapter keeps its default first row highlighted.
        String styleKey = PlayerSettings.getCurrentStyle().styleIndex;
        showCover(styleKey);
        int selectIndex = adapter.findPositionByTitle(styleKey);
        adapter.setSelectedIndex(selectIndex);
        if (SkinUtils.isWhiteSkin() || SkinUtils.isLightSolidSkin()) {
            // The black tint keeps the back icon visible on white and light solid skins.
            backButton.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
        }
        adjustTitleBarHeight();
    }

    /**
     * Starts the SoClip plugin load unless the plugin is already loaded and registered, in which
     * case the style is applied at once. Without a network it only shows a toast and returns, and
     * the page stays open.
     */
    private void loadSoclipPlugin(){
        if (!SoclipPluginUtil.getInstance().isLoadedAndRegistered()){
            if(!DisplayUtils.canUseNetwork(KGCommonApplication.getContext())) {
                ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                return;
            }
            // The dialog is created once and reused across retries. The user cannot dismiss it, so
            // only the success, failure and timeout paths close it.
            if (loadingDialog==null){
                loadingDialog = new KGProgressDialog(getActivity());
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setPageId(448846895);
                loadingDialog.setLoadingText("插件加载中，请稍候");
            }
            if (!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            // Cancels the timer from an earlier attempt so only one timeout is ever pending.
            if (loadSubscription!=null){
                loadSubscription.unsubscribe();
            }
            // 10秒内未加载完成则按失败处理
            loadSubscription = Observable.just(1).delay(10, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            onPluginLoadFailed();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
            // onSoLoadComplete is the callback that applies the style. onPluginComplete only logs,
            // and onFailed takes the same path as the timeout.
            SoclipPluginUtil.getInstance().loadPlugin(new SoclipPluginUtil.IPluginLoadCompleteListener() {
                @Override
                public void onPluginComplete() {
                    if (DebugLog.isDebug){
                        DebugLog.debug("PlayerBgModeSelectedFragment", "onPluginComplete: ");
                    }
                }

                @Override
                public void onSoLoadComplete() {
                    if (DebugLog.isDebug){
                        DebugLog.debug("PlayerBgModeSelectedFragment", "onPluginComplete: ");
                    }
                    onPluginLoaded();
                }

                @Override
                public void onFailed(String msg) {
                    if (DebugLog.isDebug){
                        DebugLog.debug("PlayerBgModeSelectedFragment", "onPluginComplete: msg="+msg);
                    }
                    onPluginLoadFailed();
                }
            });
        }else{
            onPluginLoaded();
        }
    }

    /**
     * Shared by the timeout and onFailed. It cancels the timer, then on the UI thread closes the
     * dialog, shows one of two toasts depending on whether a network connection is present, and
     * sets pluginLoadFailed. The page stays open so the user can confirm again.
     */
    private void onPluginLoadFailed(){
        if (loadSubscription!=null){
            loadSubscription.unsubscribe();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if(!DisplayUtil.isNetworkConnected(KGCommonApplication.getContext())) {
                    ToastUtils.show(PlayerBgModeSelectedFragment.this.getContext(), "未找到可用的网络连接,插件加载失败");
                }else{
                    ToastUtils.show(PlayerBgModeSelectedFragment.this.getContext(), "插件加载失败");
                }
                pluginLoadFailed = true;
            }
        });
    }

    /**
     * Applies SoClip. It cancels the timeout, then on the UI thread posts the SoClip
     * PlayStateEvent, posts PlayerEvent 48 under the same refreshStyle and blurLevel condition as
     * the non-SoClip confirm path, closes the dialog and finishes the page.
     */
    private void onPluginLoaded(){
        if (loadSubscription!=null){
            loadSubscription.unsubscribe();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PlayStateEvent(BackgroundStyle.SoClip));
                if (PlayerSettings.refreshStyle() && PlayerSettings.blurLevel == 1) {
                    PlayerEventBus.post(new PlayerEvent((short) 48));
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * Looks up the same view as titleBar, sets its top margin to the immersive offset and sets its
     * height from a dimension. Because it runs last in onViewCreated, this margin replaces the
     * earlier status-bar-height margin.
     */
    private void adjustTitleBarHeight() {
        View ivClose = findViewById(R.id.e38);
        if (ivClose != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivClose.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.getImmersiveOffset(KGCommonApplication.getContext());
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.oh);
            ivClose.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void updateSystemStatusBar() {
        // With action type 3 the page sets the status bar itself, passing true to
        // setLightStatusBar for light custom, white or light solid skins and false otherwise. Any
        // other type uses the base behaviour.
        if (this.getStatusBarActionType() == 3) {
            boolean isLight = (SkinUtils.isLightCustomSkin())||(SkinUtils.isWhiteSkin())||(SkinUtils.isLightSolidSkin());
            StatusBarUtils.setLightStatusBar(getActivity(), isLight);
        } else {
            super.updateSystemStatusBar();
        }
    }

    /**
     * Maps a style name to one of six preview images in two steps, first name to slot and then
     * slot to URL. An unknown name stays at -1 and falls to default, which uses the same image as
     * slot 0. These slots only index the images and do not follow adapter positions, which shift
     * when SoClip is absent. The title shows the name exactly as given.
     */
    private void showCover(String styleKey){
        String url = "";
        int position = -1;
        switch (styleKey){
            case "全屏封面":
                position = 0;
                break;
            case "方形封面":
                position = 1;
                break;
            case "旋转封面":
                position = 2;
                break;
            case "歌手写真":
                position = 3;
                break;
            case "动感写真":
                position = 4;
                break;
            case "皮肤底图":
                position = 5;
                break;
        }
        switch (position){
            case 0:
            default:
                url = "http://images.example/commendpic/20200802/20200802142000250100.jpg";
                break;
            case 1:
                url = "http://images.example/commendpic/20200802/20200802142010527430.jpg";
                break;
            case 2:
                url = "http://images.example/commendpic/20200802/20200802142021413983.jpg";
                break;
            case 3:
                url = "http://images.example/commendpic/20200802/20200802142042530034.jpg";
                break;
            case 4:
                url = "http://images.example/commendpic/20200802/20200802142032440221.jpg";
                break;
            case 5:
                url = "http://images.example/commendpic/20200802/20200802142052293566.jpg";
                break;
        }
        Glide.with(this).load(url).bitmapTransform(new BitmapTransformation[]{new RoundedCornersTransformation(getContext(), DisplayUtils.dpToPx(14.0F), DisplayUtils.dpToPx(14.0F))}).into(backgroundImage);
        titleText.setText(styleKey);
    }

    public void handleClick(View v) {
        switch (v.getId()){
            case R.id.gtm:
                finish();
                break;
            case R.id.gtn:
                // While long audio is playing, confirm only closes the page and the style stays
                // unchanged.
                if(LongAudioUtils.isLongAudioPlaying()) {
                    finish();
                    return;
                }
                // Reads the highlighted row. This is the only place the on-screen choice is turned
                // into a style.
                PlayBgModeItem item = adapter.getItem(adapter.getSelectedIndex());
                String styleKey = item.mode.styleName;
                PlayStateHolder.BackgroundStyle backgroundStyle = PlayStateHolder.findStyle(styleKey);
                // Acts only when the choice differs from the stored style, or when SoClip is
                // chosen after a failed plugin load. Otherwise confirm just closes the page.
                if (!TextUtils.equals(PlayerSettings.getCurrentStyle().styleIndex, styleKey) ||
                        (pluginLoadFailed&& PlayStateHolder.BackgroundStyle.SoClip == backgroundStyle)) {
                    // 如果不是剪影模式，需要关闭剪影页
                    if (PlayStateHolder.BackgroundStyle.SoClip==backgroundStyle){
                        loadSoclipPlugin();
                    }else{
                        // Then posts the change and finishes at once, without the plugin wait that
                        // SoClip needs.
                        SoclipPortraitManager.getInstance().close();
                        EventBus.getDefault().post(new PlayStateEvent(backgroundStyle));
                        if (PlayerSettings.refreshStyle() && PlayerSettings.blurLevel == 1) {
                            PlayerEventBus.post(new PlayerEvent((short) 48));
                        }
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Clears the plugin utility's completion listener and cancels the timeout before the base
        // finish, so the 10-second timer cannot call onPluginLoadFailed after the page has closed.
        SoclipPluginUtil.getInstance().setPluginLoadCompleteListener(null);
        if (loadSubscription!=null){
            loadSubscription.unsubscribe();
        }
        super.finish();
    }

    /**
     * Reports to the base fragment that this page has no slide gesture, no menu and no playing
     * bar.
     */
    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Tracking failures are swallowed so the click is always handled.
        try{
            DataCollector.getInstance().trackClick(view);
        }catch (Throwable e){}
        handleClick(view);
    }
}
