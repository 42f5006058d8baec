/*
 * Shows a cache-cleaning screen: it measures cache directories on a work looper, lists the sizes
 * by category for the user to pick, deletes the chosen categories, then shows the free-space share
 * and offers to open or download an external cleaner app. Work moves by messages: initViews posts
 * msgScanCache to workHandler, whose computeCacheSizes fills cacheSizes and posts msgRefreshUi to
 * uiHandler, which starts a count-up of the total and rebuilds cacheItems. The clean button calls
 * onCleanConfirmed, which posts msgPerformClean; performClean deletes by the selection flags on
 * cacheItems, waits until at least 1.5 s have passed since the clean began, and posts
 * msgCleanDone. That message shows the result and the deep-clean panel, or starts another scan
 * when the deep-clean switch is off. cacheItems, cacheSizes, selectedSize and the cleaning flag
 * are shared by code on both handlers and by the click listeners.
 */
package com.zaltatro.android.setting.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.lyrics_video.view.RoundCornerLayout;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.setting.event.DownloadStateEvent;
import com.zaltatro.android.setting.view.CacheItem;
import com.zaltatro.android.setting.view.CacheListAdapter;
import com.zaltatro.android.setting.view.CleanItemsDialog;
import com.zaltatro.android.setting.view.ExpireDaysDialog;
import com.zaltatro.android.setting.util.AppDownloadDelegate;
import com.zaltatro.android.setting.util.CacheCleaner;
import com.zaltatro.android.setting.protocol.DownloadAppInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.widget.base.SkinDownloadProgressBar;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StorageUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.CacheSizeCalculator;
import com.zaltatro.framework.common.utils.CategoryCacheManager;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 清理缓存
 */
@FragmentId(id = 724419747)
public class ClearCachedFileActivity extends KGSwipeBackActivity implements View.OnClickListener {
    /*整体布局*/
    private RelativeLayout scanLayout;
    /**
     * Shown in place of the scan area once a clean finishes with deep clean on;
     * requestDownloadInfo also checks its visibility to decide whether to switch cleaner apps.
     */
    private RelativeLayout resultLayout;

    // 过期时长
    private View expireItemView;
    private TextView expireText;

    /*扫描时样式*/
    // 垃圾文件大小
    private TextView sizeText;
    private TextView unitText;
    private TextView hintText;

    // 扫描动效
    private ImageView waveView1;
    private ImageView waveView2;
    private ImageView waveView3;

    // 扫描结果样式
    private ImageView scanIcon;
    private ImageView doneIcon;
    private RoundCornerLayout iconLayout;// 背景
    private ImageView progressIcon;// 水位背景

    /**
     * Stays disabled until a scan finds a non-zero selection; it is disabled again as soon as a
     * clean starts.
     */
    private KGTransButton cleanButton;
    private TextView cleanHintText;

    // 下载样式
    private TextView deepCleanTitle;
    private TextView deepCleanSubtitle;
    private RelativeLayout deepCleanLayout;

    private FrameLayout bottomLayout;
    private SkinDownloadProgressBar downloadProgressBar;
    private KGTransButton deepCleanButton;
    private TextView deepCleanHint;

    private KGRecyclerView cacheList;
    private CacheListAdapter cacheAdapter;

    // 缓存类型
    private long[] cacheSizes = new long[8];
    /**
     * Byte total of the current selection, written only by refreshCleanButton and read by
     * reportCleanClick for the statistics event.
     */
    private long selectedSize;

    // 消息类型
    private final int msgCleanDone = 1;
    /**
     * msgScanCache and msgPerformClean are handled by workHandler, while msgCleanDone,
     * msgRefreshUi and msgProgress are handled by uiHandler.
     */
    private final int msgScanCache = 2;
    private final int msgRefreshUi = 3;
    private final int msgPerformClean = 4;
    private final int msgProgress = 5;

    /**
     * Set just before the rescan that follows a clean, and cleared inside computeCacheSizes after
     * it rebuilds the total.
     */
    private boolean needsRescan = false;
    // 缓存数据
    private ArrayList<CacheItem> cacheItems = new ArrayList<CacheItem>();
    /**
     * True until the first fillCacheItems call, which creates the CacheItem objects; later calls
     * update those same objects by index.
     */
    private boolean firstLoad = true;


    private View headerView;
    private CleanItemsDialog cleanDialog;
    private ExpireDaysDialog expireDialog;

    /**
     * Set when the cleaning state is shown; runAfterMinimumDelay measures from here.
     */
    private long startTime = 0;
    /**
     * True while the size count-up runs; refreshCleanButton then leaves the button's enabled state
     * alone and only updates its text.
     */
    private boolean cleaning = false;
    /**
     * With animStagger, each entering row fades and slides for 400 ms, each starting 200 ms after
     * the previous index.
     */
    private long animDuration = 400;
    private long animStagger = 200;

    // 动画
    private AnimationSet enterAnimation;
    private AnimationSet deepEnterAnimation;
    private AnimatorSet waveAnimator1;// 启动扫描动画，实际用于清理动画
    private AnimatorSet waveAnimator2;
    private AnimatorSet waveAnimator3;
    private TranslateAnimation progressAnimation;// 水位增长动画
    private AnimationSet resultAnimation;// 结果图标动画

    /**
     * Read from the config switch in initViews; decides whether a finished clean shows the result
     * panel or just rescans.
     */
    private boolean deepCleanEnabled = true;
    // 下载界面
    private AppDownloadDelegate appDownloader;
    /**
     * Taken from appDownloader.checkAppStatus and from DownloadStateEvent; isAppInstalled compares
     * it with 3.
     */
    private int installState;
    /**
     * Set to true by a type-2 DownloadStateEvent and back to false by type 0 or 1.
     */
    private boolean downloadPending;
    // 要跳转到的目的 App，1：手机管家，2：QQ浏览器
    private int cleanerType = 1;

    /**
     * Runs scanning and deletion on the looper returned by getWorkLooper, keeping file work off
     * the views' thread.
     */
    private WorkHandler workHandler;
    // 清理提示
    private int[] tipStringIds = new int[]{
            com.zaltatro.common.R.string.st_clear_cache_file_tip_all,
            com.zaltatro.common.R.string.st_clear_cache_file_tip_listen,
            com.zaltatro.common.R.string.st_clear_cache_file_mv,
            com.zaltatro.common.R.string.st_clear_cache_file_tip_avatar,
            com.zaltatro.common.R.string.st_clear_cache_file_tip_lyric,
            com.zaltatro.common.R.string.st_clear_cache_chat_yuyin_msg

    };

    /**
     * Parallel to cacheSizes: index i names category i, and index 0 is the total.
     */
    private final String[] cacheTypeNames = new String[]{"全部", "听歌缓存", "视频缓存", "图片缓存", "歌词缓存", "聊天语音缓存", "歌词字体缓存", "其他缓存"};
    private final String[] expireNames = new String[]{"7天", "30天", "90天", "退出酷狗时清缓存", "不开启"};
    /**
     * Parallel to expireNames; the dialog position selects both, and updateExpireText maps a
     * stored value back to its name.
     */
    private final int[] expireDays = new int[]{7, 30, 90, Integer.MAX_VALUE, Integer.MIN_VALUE};

    private View rootView;
    private ImageButton backButton;

    /**
     * Comes from the "from_key" extra, defaulting to 0, and is attached to every statistics event
     * here.
     */
    private int fromSource = 0;
    /**
     * Skin cache path found during a scan; null makes the skin size count as zero.
     */
    String path;

    /**
     * Looks for the stored expiry value in expireDays and shows the name at the same index; with
     * no match the text stays as it was.
     */
    private void updateExpireText() {
        int days = PreferenceManager2.getInstance().getCacheExpireDays();
        for (int i = 0; i < expireDays.length; i++) {
            if (days == expireDays[i]) {
                expireText.setText(expireNames[i]);
                break;
            }
        }
    }

    /**
     * Returns the free share of external storage as a whole percent, for example 16 GB free of 64
     * GB gives 25.
     */
    private int getStorageUsagePercent() {
        long availableSize = StorageUtils.getAvailableExternalSize();
        long totalSize = StorageUtils.getExternalStorageTotalSize();
        // A zero or negative reading for either size gives 50 rather than risking division by
        // zero.
        if (totalSize <= 0 || availableSize <= 0) {
            return 50;
        }
        // Multiplying before dividing keeps precision in long arithmetic; the result truncates, so
        // 0.9 % becomes 0.
        return (int) (availableSize * 100L / totalSize);
    }

    /**
     * Handles taps on list rows, whose tag carries the CacheItem; the click is logged first and
     * logging failures are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onViewClick(view);
            } catch (Throwable ignored) {
            }
            if (view.getTag() != null && view.getTag() instanceof CacheItem) {
                CacheItem item = (CacheItem) view.getTag();
                item.toggleSelected();

                // Type 0 is the total row, so toggling it selects or clears every row through the
                // adapter.
                if (item.getType() == 0) {
                    if (item.isSelected()) {
                        cacheAdapter.selectAll();
                    } else {
                        cacheAdapter.unselectAll();
                    }
                } else {
                    // For any other row, the adapter re-evaluates the full selection depending on
                    // whether all child rows are now selected.
                    if (cacheAdapter.isAllChildSelected()) {
                        cacheAdapter.selectAll();

                    } else {
                        cacheAdapter.unselectAllOption();
                    }
                }
                // Recomputes selectedSize and the button label before the list is redrawn with the
                // new flags.
                refreshCleanButton();

                if (cacheAdapter != null) {
                    cacheAdapter.notifyDataSetChanged();
                }

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initDownloader, because adjustTitleBar looks up the title
        // bar view.
        setContentView(R.layout.cdk);
        // Registration lets onEventMainThread receive download state; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra("from_key", 0);
            if (DebugLog.DEBUG) {
                DebugLog.info("ClearCachedFileActivity", "from:" + fromSource);
            }
        }

        // Must run before initViews, which attaches the progress view to appDownloader and would
        // fail on a null delegate.
        initDownloader();

        requestDownloadInfo();
        initViews();
        // Runs after initViews so that the animated views have been found.
        startEnterAnimation();
        EasyTraceTask task = new EasyTraceTask(FlowStatKeys.CLEAN_PAGE_SHOW);
        task.setIvar1(String.valueOf(fromSource));
        StatisticsReporter.report(task);
    }

    /**
     * Also fits the title bar to the status bar, then builds the download delegate for the first
     * cleaner app and reads its install state.
     */
    private void initDownloader() {
        adjustTitleBar();
        appDownloader = new AppDownloadDelegate(this, "com.tencent.qqpimsecure", AppDownloadDelegate.tencentApkName, "http://qqwx.qq.com/s?aid=index&p=1&c=102898&vt=1&pf=0", "tcsecure://com.tencent.qqpimsecure/outer_jump?platform_id=com.zaltatro.android&show_channel=102898&dest_view=11206657", cleanerType);
        // The install state read here decides the deep-clean button text once cleaning finishes.
        installState = appDownloader.checkAppStatus();
    }

    /**
     * When the download info request calls back, the delegate is switched to the second cleaner
     * app, unless the result panel is already showing.
     */
    private void requestDownloadInfo() {
        DownloadAppInfo.request(new Runnable() {
            @Override
            public void run() {
                // Once the result panel is visible, its text already names the current app, so
                // switching apps now would leave the text and the delegate out of step.
                if (resultLayout != null && resultLayout.getVisibility() == View.VISIBLE) {
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("ClearCachedFileActivity", "下载界面已经显示");
                    }
                    return;
                }
                if (DebugLog.DEBUG) {
                    DebugLog.debug("ClearCachedFileActivity", "更新本地下载");
                }

                if (appDownloader != null) {
                    // cleanerType 2 selects the second app's name in the result text and in the
                    // open-app statistics label.
                    cleanerType = 2;
                    appDownloader.setPackageName("com.tencent.mtt");
                    appDownloader.setApkFileName(AppDownloadDelegate.qqBrowserApkName);
                    appDownloader.setDownloadUrl("https://mdc.html5.qq.com/directdown?app=qqbrowser&channel=11755");
                    appDownloader.setJumpUrl("qb://tab/file?callFrom=JK_KUGOU&entry=true&jumpUrl=qb%3a%2f%2ffilesdk%2fclean%2fscan");
                    // Resets the delegate's status before re-reading the install state for the new
                    // package.
                    appDownloader.setStatus(0);
                    appDownloader.setAppType(cleanerType);
                    installState = appDownloader.checkAppStatus();
                }
            }
        });
    }

    /**
     * 修改半透明下状态栏适配
     */
    public void adjustTitleBar() {
        // A missing title bar view is skipped quietly.
        View titleBar = findViewById(R.id.yz);
        if (titleBar != null) {
            DisplayUtils.fitStatusBar(titleBar, this);
        }
    }

    /**
     * Copies cacheSizes into the eight CacheItem rows, relying on cacheSizes, cacheTypeNames and
     * cacheItems having the same length.
     */
    private void fillCacheItems() {
        for (int i = 0; i < cacheSizes.length; i++) {
            CacheItem item;
            // Only the first call adds items; later calls reuse them by index, which keeps the
            // user's selection flags across rescans.
            if (firstLoad) {
                item = new CacheItem();
                cacheItems.add(item);
            } else {
                item = cacheItems.get(i);
            }

            item.setName(cacheTypeNames[i]);
            item.setSize(cacheSizes[i]);
            item.setType(i);
        }

        // Default selection applies only on first load, so a rescan does not reset choices.
        if (firstLoad) {
            selectDefaultItems();
        }
        // Recomputed here so the button matches the new sizes, for example after a clean when
        // sizes drop.
        refreshCleanButton();

        firstLoad = false;
        cacheAdapter.setItems(cacheItems);
        cacheAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the total-size count-up. The last character of the formatted size is taken as the
     * unit and the rest as the number.
     */
    private void showCacheSize() {
        String size = StringUtils.formatFileSize(cacheSizes[0]);
        String unit = size.substring(size.length() - 1);
        String num = size.substring(0, size.length() - 1);
        // The digit count picks the font size: "12.5M" gives "12" and "5", 3 digits, so 30 dip;
        // "123.45M" gives 5 digits, so 27.5 dip.
        String[] itmes = num.split("\\.");
        int position = 0;
        if (itmes.length == 2) {
            position = itmes[0].length() + itmes[1].length();
        } else if (itmes.length == 1) {
            position = itmes[0].length();
        }

        if (position > 3) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27.5f);
        } else {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
        }
        sizeText.setTextColor(Color.WHITE);
        // The count starts at "0.0"; msgProgress steps raise it toward the real number.
        sizeText.setText("0.0");

        unitText.setVisibility(View.VISIBLE);
        unitText.setTextColor(Color.WHITE);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        unitText.setText(unit);

        hintText.setVisibility(View.VISIBLE);
        hintText.setTextColor(Color.WHITE);
        hintText.setText("可释放空间");
        // Blocks refreshCleanButton from enabling the button until the count-up ends.
        cleaning = true;
        // Dropping queued steps stops an earlier count-up before the new one starts at step 0.
        uiHandler.removeMessages(msgProgress);
        Message message = Message.obtain();
        message.what = msgProgress;
        message.arg1 = 0;
        message.obj = num;
        uiHandler.sendMessage(message);
    }

    /**
     * Sums the sizes of selected rows. If the total row (type 0) is selected, its size is used
     * alone and the loop stops; otherwise the sizes add up, so 300 KB plus 200 KB gives 500 KB.
     */
    private void refreshCleanButton() {
        long selectedSize = 0;
        for (CacheItem item : cacheItems) {
            if (!item.isSelected()) {
                continue;
            }
            if (item.getType() == 0) {
                selectedSize = item.getSize();
                break;
            } else {
                selectedSize += item.getSize();
            }
        }

        this.selectedSize = selectedSize;
        boolean enable = selectedSize > 0;
        if (!cleaning) {
            cleanButton.setEnabled(enable);
            cleanButton.setDisableMode(!enable);
        }
        // The label is updated even while cleaning is true; only the enabled state waits for the
        // count-up.
        cleanButton.setText("清除缓存(" + StringUtils.formatSize(selectedSize) + "）");
    }

    /**
     * Default selection leaves the total row and type 1 unchecked and checks every other type.
     */
    private void selectDefaultItems() {
        for (CacheItem item : cacheItems) {
            if (item.getType() == 0 || item.getType() == 1) {
                item.setSelected(false);
            } else {
                item.setSelected(true);
            }
        }
    }


    /**
     * Runs on workHandler's looper. Each getDirSize result is used with element 0 compared against
     * 20 and logged as a count, and element 1 summed as bytes.
     */
    private void computeCacheSizes() {
        // The skin path is kept in the path field; a null path counts as zero bytes.
        path = CacheCleaner.getSkinCachePath(ClearCachedFileActivity.this);
        long[] mvCache = CacheSizeCalculator.getDirSize(StoragePaths.mvCacheDir);
        long[] mvNew = CacheSizeCalculator.getDirSize(StoragePaths.mvDownloadDir);
        DebugLog.trace("devCache", "旧版MV缓存数量：" + mvCache[0]);
        DebugLog.trace("devCache", "旧版新MV目录数量：" + mvNew[0]);
        // When either directory's element 0 exceeds 20, clearMvCache runs and both directories are
        // measured again, so the sizes reflect what remains.
        if (mvCache[0] > 20) {
            CacheClearer.clearMvCache();
            mvCache = CacheSizeCalculator.getDirSize(StoragePaths.mvCacheDir);
            mvNew = CacheSizeCalculator.getDirSize(StoragePaths.mvDownloadDir);
            DebugLog.trace("devCache", "第一次清理后旧版MV缓存数量：" + mvCache[0]);
            DebugLog.trace("devCache", "第一次清理后旧版新MV目录数量：" + mvNew[0]);
        }
        if (mvNew[0] > 20) {
            CacheClearer.clearMvCache();
            mvCache = CacheSizeCalculator.getDirSize(StoragePaths.mvCacheDir);
            mvNew = CacheSizeCalculator.getDirSize(StoragePaths.mvDownloadDir);
            DebugLog.trace("devCache", "第二次清理后旧版MV缓存数量：" + mvCache[0]);
            DebugLog.trace("devCache", "第二次清理后旧版新MV目录数量：" + mvNew[0]);
        }
        long[] mvAd = CacheSizeCalculator.getDirSize(StoragePaths.mvAdDir);
        long[] radio = CacheSizeCalculator.getDirSize(StoragePaths.radioDownloadDir);
        long[] remix = CacheSizeCalculator.getDirSize(StoragePaths.mixesRingDownloadDir);
        long[] remixTmp = CacheSizeCalculator.getDirSize(StoragePaths.mixesRingTempDir);

        long singer = CacheSizeCalculator.getFileSize(new LocalFile(StoragePaths.singerResDir)) + CacheSizeCalculator.getFileSize(new LocalFile(StoragePaths.fsSingerResDir));
        long skin = path != null ? CacheSizeCalculator.getFileSize(new LocalFile(path)) : 0;
        long lyric = CacheSizeCalculator.getFileSize(new LocalFile(StoragePaths.lyricsDir));
        // These three calls pass numeric category ids to CategoryCacheManager and return byte
        // sizes.
        long lyricFont = CategoryCacheManager.getInstance().getCacheSize(1);
        long selfPhoto = CategoryCacheManager.getInstance().getCacheSize(2);
        long livePendant = CategoryCacheManager.getInstance().getCacheSize(4);

        // 聊天图片缓存
        long[] chatImage = CacheSizeCalculator.getDirSize(StoragePaths.msgChatPrivateImageDir);
        long[] messageImage = CacheSizeCalculator.getDirSize(StoragePaths.systemImageDir);

        // 语音缓存
        long[] voice = CacheSizeCalculator.getDirSize(StoragePaths.voiceDir);

        // The other-cache result goes only into the total, so the total can be larger than the sum
        // of the categories.
        long[] otherSizes = CacheSizeCalculator.scanOtherCache();

        //小程序缓存
        long[] miniAppSizes = CacheSizeCalculator.getDirSize(MiniAppUtils.extractDir);
        long[] miniAppApkSizes = CacheSizeCalculator.getDirSize(MiniAppUtils.storageDir + "app/");
        long[] miniAppPkgSizes = CacheSizeCalculator.getDirSize(MiniAppUtils.storageDir + "offlinePkg/");
        long KuqunSize = KuqunUtils.getCacheSize();
        long[] miniGameSizes = CacheSizeCalculator.getDirSize(StoragePaths.miniGameDir);

        // Index 0 is the total that shows in the header and in the total row.
        cacheSizes[0] = mvCache[1] + mvNew[1] + mvAd[1] + radio[1] + remix[1]
                + remixTmp[1] + singer + lyric + skin + lyricFont + selfPhoto + livePendant
                + chatImage[1] + voice[1] + messageImage[1]
                + otherSizes[1]
                + miniAppSizes[1] + miniAppApkSizes[1] + miniAppPkgSizes[1]
                + KuqunSize
                + miniGameSizes[1];

        // Category layout: 1 listening caches, 2 video, 3 images, 4 lyrics, 5 voice, 6 lyric
        // fonts, 7 mini apps, group and game caches.
        cacheSizes[1] = remix[1] + remixTmp[1] + radio[1];
        cacheSizes[2] = mvCache[1] + mvNew[1] + mvAd[1];
        cacheSizes[3] = singer + skin + selfPhoto + chatImage[1] + messageImage[1];
        cacheSizes[4] = lyric + livePendant;
        cacheSizes[5] = voice[1];
        cacheSizes[6] = lyricFont;
        cacheSizes[7] = miniAppSizes[1] + miniAppApkSizes[1] + miniAppPkgSizes[1] + KuqunSize + miniGameSizes[1];

        // On the scan that follows a clean, the total is rebuilt from categories 1 through 4, and
        // the flag is cleared so later scans use the full sum.
        if (needsRescan) {
            cacheSizes[0] = cacheSizes[1] + cacheSizes[2] + cacheSizes[3] + cacheSizes[4];
            needsRescan = false;
        }
        // Any size below 1024 bytes, the total included, is shown as zero; for example 900 bytes
        // of voice cache reads as empty.
        for (int i = 0; i < cacheSizes.length; i++) {
            if (cacheSizes[i] < 1024) {
                cacheSizes[i] = 0;
            }
        }
    }

    /**
     * Handles work posted from the UI and sends results back to uiHandler as messages, so views
     * are updated only there.
     */
    private class WorkHandler extends SafeHandler {

        public WorkHandler(Looper paramLooper) {
            super(paramLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgScanCache:
                    computeCacheSizes();
                    // Dropping any queued refresh ensures only one refresh follows each scan.
                    uiHandler.removeMessages(msgRefreshUi);
                    uiHandler.sendEmptyMessage(msgRefreshUi);
                    break;
                case msgPerformClean:
                    performClean();
                    break;

            }
        }
    }

    private void initViews() {
        // Deep clean is on only when the config value is exactly 1.
        deepCleanEnabled = ConfigManager.getInstance().getInt(AppConstants.DEEP_CLEAN_SWITCH) == 1;

        if (DebugLog.DEBUG) {
            DebugLog.info("ClearCachedFileActivity", "isOpenDownload:" + deepCleanEnabled);
        }
        backButton = (ImageButton) findViewById(R.id.z3);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                finish();
            }
        });

        expireItemView = findViewById(R.id.dga);
        headerView = findViewById(R.id.lwt);
        cacheList = (KGRecyclerView) findViewById(R.id.f6w);
        // 过期时长
        expireText = (TextView) expireItemView.findViewById(R.id.dgp);
        // 可释放空间
        sizeText = (TextView) findViewById(R.id.lwp);
        unitText = (TextView) findViewById(R.id.lwq);
        hintText = (TextView) findViewById(R.id.lwr);
        // 波纹动画
        waveView1 = (ImageView) findViewById(R.id.lwk);
        waveView2 = (ImageView) findViewById(R.id.lwl);
        waveView3 = (ImageView) findViewById(R.id.lwm);

        // 扫描动画
        scanLayout = (RelativeLayout) findViewById(R.id.lws);
        // 清理结果
        resultLayout = (RelativeLayout) findViewById(R.id.lww);
        scanIcon = (ImageView) findViewById(R.id.lwg);
        doneIcon = (ImageView) findViewById(R.id.lwh);
        // 清理动画
        iconLayout = (RoundCornerLayout) findViewById(R.id.lwi);
        progressIcon = (ImageView) findViewById(R.id.lwj);
        // The activity's onClick routes this row's clicks to the expiry dialog through
        // dispatchViewClick.
        expireItemView.setOnClickListener(this);

        rootView = findViewById(R.id.c6p);
        // Row clicks go to itemClickListener, which edits the same CacheItem objects held in
        // cacheItems.
        cacheAdapter = new CacheListAdapter(this, itemClickListener);
        cacheList.setLayoutManager(new KGLinearLayoutManager(this, 1, false));
        cacheList.setAdapter(cacheAdapter);
        cacheList.setFocusable(false);

        cleanButton = (KGTransButton) findViewById(R.id.lwu);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                startWaveAnimation();
                // The adapter's list only gates the empty case and feeds the report; performClean
                // reads the selection flags on cacheItems.
                onCleanConfirmed(cacheAdapter.getItems());
            }
        });
        // Stays disabled until the first scan completes and refreshCleanButton finds a non-zero
        // selection.
        cleanButton.setEnabled(false);
        cleanButton.setDisableMode(true);
        cleanHintText = (TextView) findViewById(R.id.lwv);
        //// 手机管家下载
        deepCleanTitle = (TextView) findViewById(R.id.lwx);
        deepCleanSubtitle = (TextView) findViewById(R.id.lwy);

        deepCleanLayout = (RelativeLayout) findViewById(R.id.lwz);
        bottomLayout = (FrameLayout) findViewById(R.id.lx6);
        downloadProgressBar = (SkinDownloadProgressBar) findViewById(R.id.lx7);
        downloadProgressBar.setProgressColor(Color.parseColor("#00a9ff"));
        downloadProgressBar.refresh();
        deepCleanButton = (KGTransButton) findViewById(R.id.lx8);
        deepCleanHint = (TextView) findViewById(R.id.lx9);
        deepCleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                EasyTraceTask task = new EasyTraceTask(FlowStatKeys.CLEAN_CLICK);
                task.setIvar1(String.valueOf(fromSource));
                // Reports the deep-clean button's state code derived from its current text, before
                // the download action runs.
                task.setIvarr2(String.valueOf(getDeepCleanState()));
                StatisticsReporter.report(task);
                startDownload();
            }
        });
        // The delegate pushes button text, hint text and progress into these views, and calls
        // onFinished to open the installed app.
        appDownloader.setProgressView(new AppDownloadDelegate.DownloadProgressView() {
            @Override
            public void onFinished() {
                openInstalledApp();
            }

            @Override
            public void setTitle(String s) {
                deepCleanButton.setText(s);
            }

            @Override
            public void setDescription(String s) {
                deepCleanHint.setText(s);
            }

            @Override
            public KGTransButton getActionButton() {
                return deepCleanButton;
            }

            @Override
            public void setProgress(int progress) {
                downloadProgressBar.setProgress(progress);
            }
        });

        updateExpireText();
        // The first scan is queued here; removeMessages ensures only one scan is pending.
        workHandler = new WorkHandler(getWorkLooper());
        workHandler.removeMessages(msgScanCache);
        workHandler.sendEmptyMessage(msgScanCache);
    }


    /**
     * Plays the staggered entrance of the expiry row, header, list, clean button and hint.
     */
    private void startEnterAnimation() {
        enterAnimation = buildEnterAnimation();
        enterAnimation.start();
    }

    private void cancelEnterAnimation() {
        if (enterAnimation != null) {
            enterAnimation.cancel();
        }
    }

    private AnimationSet buildEnterAnimation() {
        AnimationSet allAnimation = new AnimationSet(false);
        AnimationSet item0 = buildItemAnimation(0, expireItemView);
        AnimationSet item1 = buildItemAnimation(1, headerView);
        AnimationSet item2 = buildItemAnimation(2, cacheList);
        AnimationSet item3 = buildItemAnimation(3, cleanButton);
        // The clean button and its hint share index 3, so they appear together at 600 ms.
        AnimationSet item4 = buildItemAnimation(3, cleanHintText);
        allAnimation.addAnimation(item0);
        allAnimation.addAnimation(item1);
        allAnimation.addAnimation(item2);
        allAnimation.addAnimation(item3);
        allAnimation.addAnimation(item4);
        return allAnimation;
    }

    /**
     * Built on first use and reused, then replayed each time the result panel appears.
     */
    private void startDeepAnimation() {
        if (deepEnterAnimation == null) {
            deepEnterAnimation = buildDeepAnimation();
        }
        deepEnterAnimation.start();
    }

    private void cancelDeepAnimation() {
        if (deepEnterAnimation != null) {
            deepEnterAnimation.cancel();
        }
    }

    /**
     * Same staggered entrance as the main page, applied to the deep-clean title, subtitle, app
     * panel, bottom bar and hint.
     */
    private AnimationSet buildDeepAnimation() {
        AnimationSet allAnimation = new AnimationSet(false);
        AnimationSet item0 = buildItemAnimation(0, deepCleanTitle);
        AnimationSet item1 = buildItemAnimation(1, deepCleanSubtitle);
        AnimationSet item2 = buildItemAnimation(2, deepCleanLayout);
        AnimationSet item3 = buildItemAnimation(3, bottomLayout);
        AnimationSet item4 = buildItemAnimation(3, deepCleanHint);
        allAnimation.addAnimation(item0);
        allAnimation.addAnimation(item1);
        allAnimation.addAnimation(item2);
        allAnimation.addAnimation(item3);
        allAnimation.addAnimation(item4);
        return allAnimation;
    }

    /**
     * Attaches a set to the view that slides it up from 25 dip below while fading from 0 to 1 over
     * animDuration, delayed by index times animStagger: index 2 starts at 400 ms.
     */
    private AnimationSet buildItemAnimation(int index, View view) {
        AnimationSet animationSet = new AnimationSet(false);
        view.setAnimation(animationSet);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, DisplayUtil.dip2px(this, 25), 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        animationSet.setDuration(animDuration);
        animationSet.setStartOffset(index * animStagger);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Resets the three rings to full size and shows them before each run, since a cancelled run
     * can leave them mid-scale.
     */
    private void startWaveAnimation() {
        if (DebugLog.DEBUG) {
            DebugLog.info("ClearCachedFileActivity", "startWavesAnimation");
        }
        waveView1.setScaleX(1);
        waveView1.setScaleY(1);
        waveView2.setScaleX(1);
        waveView2.setScaleY(1);
        waveView3.setScaleX(1);
        waveView3.setScaleY(1);
        waveView1.setVisibility(View.VISIBLE);
        waveView2.setVisibility(View.VISIBLE);
        waveView3.setVisibility(View.VISIBLE);

        // Animators are rebuilt only after stopWaveAnimation has cleared them.
        if (waveAnimator1 == null || waveAnimator2 == null || waveAnimator3 == null) {
            waveAnimator1 = buildWaveAnimator(waveView1);
            waveAnimator2 = buildWaveAnimator(waveView2);
            waveAnimator3 = buildWaveAnimator(waveView3);
        }
        // Offsets of 0, 400 and 800 ms spread the rings out; the restart listener sets the delay
        // to 0 for later loops.
        waveAnimator1.setStartDelay(0);
        waveAnimator2.setStartDelay(400);
        waveAnimator3.setStartDelay(800);
        waveAnimator1.start();
        waveAnimator2.start();
        waveAnimator3.start();
    }

    /**
     * Hides the rings and drops the animators so the next start builds fresh ones.
     */
    private void stopWaveAnimation() {
        if (DebugLog.DEBUG) {
            DebugLog.info("ClearCachedFileActivity", "stopWavesAnimation");
        }

        waveView1.setVisibility(View.GONE);
        waveView2.setVisibility(View.GONE);
        waveView3.setVisibility(View.GONE);

        // Listeners are removed before cancel because cancel reports the end to listeners, and the
        // restart listener would otherwise start the set again.
        if (waveAnimator1 != null) {
            waveAnimator1.removeAllListeners();
            waveAnimator1.cancel();
            waveAnimator1 = null;
        }

        if (waveAnimator2 != null) {
            waveAnimator2.removeAllListeners();
            waveAnimator2.cancel();
            waveAnimator2 = null;

        }

        if (waveAnimator3 != null) {
            waveAnimator3.removeAllListeners();
            waveAnimator3.cancel();
            waveAnimator3 = null;
        }
    }

    /**
     * One ring cycle: scale 1 to 1.4 and fade 0.8 to 0 over 1000 ms, then hold alpha 0 for 200 ms,
     * and on end start again, looping until stopped.
     */
    private AnimatorSet buildWaveAnimator(View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "ScaleX", new float[]{1f, 1.4f});
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "ScaleY", new float[]{1f, 1.4f});
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.8f, 0f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.playTogether(animatorX, animatorY, animatorAlpha);

        ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 0f});
        animatorAlpha2.setDuration(200);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playSequentially(animatorSet, animatorAlpha2);
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Clearing the delay makes each later loop follow directly on the last, for a 1200
                // ms period.
                animator.setStartDelay(0);
                animator.start();
            }
        });
        return animatorSet2;
    }

    /**
     * Moves the water image from 140 dip down to (100 − percent) % of 140 dip over one second. For
     * 40 it ends 84 dip down; below 10 the level is raised by 20, so 5 ends 105 dip down.
     */
    private void startProgressAnimation(int percent) {
        // Built once; a later call replays the first level, even if the percent has changed.
        if (progressAnimation == null) {
            int position = percent;
            if (position < 10) {
                position += 20;// 百分比过低时抬高水位
            }
            progressAnimation = new TranslateAnimation(0, 0, DisplayUtil.dip2px(this, 140), ((100 - position) / 100f) * DisplayUtil.dip2px(this, 140));
            progressAnimation.setInterpolator(new LinearInterpolator());
            progressAnimation.setDuration(1000);
            // Fill-after keeps the water at its final level after the animation stops.
            progressAnimation.setFillAfter(true);
            progressIcon.setAnimation(progressAnimation);
        }
        progressAnimation.start();
    }

    private void cancelProgressAnimation() {
        if (progressAnimation != null) {
            progressAnimation.cancel();
        }
    }

    /**
     * Pops the result icon: scale 0.6 to 1.05 over 300 ms, settle to 1 from 300 to 700 ms, then a
     * zero-distance move to 1000 ms, holding the end state.
     */
    private void startResultAnimation() {
        if (resultAnimation == null) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.05f, 0.6f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);

            ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation2.setStartOffset(300);
            scaleAnimation2.setDuration(400);

            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
            translateAnimation.setStartOffset(700);
            translateAnimation.setDuration(300);

            resultAnimation = new AnimationSet(false);
            resultAnimation.addAnimation(scaleAnimation);
            resultAnimation.addAnimation(scaleAnimation2);
            resultAnimation.addAnimation(translateAnimation);
            resultAnimation.setFillAfter(true);
            // The same set is attached to both the icon background and the done icon so they
            // animate in step.
            iconLayout.setAnimation(resultAnimation);
            doneIcon.setAnimation(resultAnimation);
        }
        resultAnimation.start();
    }

    private void cancelResultAnimation() {
        if (resultAnimation != null) {
            resultAnimation.cancel();
        }
    }

    /**
     * Hands the click to the delegate, which picks the action from its own state; nothing happens
     * if the delegate was never made.
     */
    private void startDownload() {
        if (DebugLog.DEBUG) {
            DebugLog.info("AppDownloadDelegate", "handleDownload");
        }
        if (appDownloader == null) {
            return;
        }
        appDownloader.onDownloadButtonClick();
    }

    /**
     * 打开已安装的App
     */
    private void openInstalledApp() {
        // Opens the cleaner app through its jump URL, but only when the package manager has a
        // launch intent for its package.
        if (appDownloader == null) {
            return;
        }

        Intent intent = null;
        try {
            // The launch intent only serves to test that the package is installed and launchable;
            // a lookup failure is logged and leaves the intent null.
            intent = KGCommonApplication.getContext().getPackageManager().getLaunchIntentForPackage(appDownloader.getPackageName());
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        if (intent != null) {
            Uri uri = Uri.parse(appDownloader.getJumpUrl());
            Intent powerIntent = new Intent(Intent.ACTION_VIEW, uri);
            // ACTION_VIEW with setPackage limits the jump URL to that app, and NEW_TASK starts it
            // in its own task.
            powerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            powerIntent.setPackage(appDownloader.getPackageName());
            startActivity(powerIntent);// 传递参数来启动
            EasyTraceTask task = new EasyTraceTask(FlowStatKeys.OPEN_CLEANER_APP);
            task.setSvar1(cleanerType == 1 ? "手机管家" : "QQ浏览器");
            StatisticsReporter.report(task);
        }
    }

    /**
     * Only installState 3 counts as installed; the value comes from the delegate check or the
     * latest DownloadStateEvent.
     */
    public boolean isAppInstalled() {
        return installState == 3;
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the fields below are written
     * there.
     */
    public void onEventMainThread(DownloadStateEvent event) {
        if (event == null) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.info("AppDownloadDelegate", "onEventMainThread event:" + event.type + "," + event.state);
        }
        // The event's state replaces installState whatever its type, so the next clean result uses
        // it.
        installState = event.state;
        if (event.type == 0) {
            downloadPending = false;
        } else if (event.type == 1) {
            downloadPending = false;
        } else if (event.type == 2) {
            downloadPending = true;
        }
    }


    /**
     * Routes activity-level clicks by view id to the cleaning-item or expiry dialog.
     */
    private void dispatchViewClick(int viewId) {
        if (viewId == R.id.dgc) {
            showCleanDialog();
        } else if (viewId == R.id.dga) {
            showExpireDialog();
        }
    }

    // 选择清理项的弹窗
    private void showCleanDialog() {
        // The dialog is created once and reused; its clean callback goes through the same path as
        // the clean button.
        if (cleanDialog == null) {
            cleanDialog = new CleanItemsDialog(getActivity(), new CleanItemsDialog.OnCleanListener() {
                @Override
                public void onClean(ArrayList<CacheItem> selectItems) {
                    onCleanConfirmed(selectItems);
                }
            });
            // Closing the dialog restores the default selection on cacheItems.
            cleanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    selectDefaultItems();
                }
            });
        }

        // The dialog gets the shared cacheItems list, so its choices change the same flags
        // performClean reads.
        cleanDialog.setItems(cacheItems);
        cleanDialog.show();
    }

    /**
     * Lets the user pick how long cache is kept; the list position indexes both expireNames and
     * expireDays.
     */
    private void showExpireDialog() {
        if (expireDialog == null) {
            expireDialog = new ExpireDaysDialog(getActivity(), new KGRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(KGRecyclerView parent, View v, int position, long id) {
                    try {
                        DataCollector.getInstance().onItemClick(parent, v, position, id);
                    } catch (Throwable ignored) {
                    }
                    PreferenceManager2.getInstance().setCacheExpireDays(expireDays[position]);
                    // Picking a value also resets the last-clean time to now, so the chosen period
                    // counts from this moment.
                    PreferenceManager2.getInstance().setLastCacheCleanTime(System.currentTimeMillis());
                    updateExpireText();
                    expireDialog.dismiss();
                }
            });
            expireDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissing this dialog leaves the selection flags as they are.
                }
            });
        }
        // The data is set on every show, so the dialog always offers the current names and values.
        expireDialog.setData(expireNames, expireDays);
        expireDialog.setSelectIcon(false, R.drawable.b00);
        expireDialog.show();
    }


    // 清理缓存
    private void onCleanConfirmed(ArrayList<CacheItem> selectedItems) {
        // An empty or null list stops here before any UI or worker state changes.
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }

        // Disables the button at once so a second tap cannot queue another clean while one runs.
        cleanButton.setEnabled(false);
        cleanButton.setDisableMode(true);
        // Stamps startTime, which runAfterMinimumDelay uses to keep the cleaning state visible for
        // at least 1.5 s.
        showCleaningState();
        // Any clean already queued is dropped first, so only one is pending.
        workHandler.removeMessages(msgPerformClean);
        workHandler.sendEmptyMessage(msgPerformClean);
        reportCleanClick(selectedItems);
    }

    private void showCleaningState() {
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        sizeText.setText("清理中...");
        unitText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        startTime = System.currentTimeMillis();
    }

    /**
     * Sends a click statistic with the selected type numbers joined by commas, for example types 2
     * and 3 give "2,3", along with the formatted selectedSize.
     */
    private void reportCleanClick(ArrayList<CacheItem> selectedItems) {
        if (DebugLog.DEBUG) {
            DebugLog.info("AppDownloadDelegate", "reportClickClean");
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Rows in the passed list that are not selected are skipped, whichever list was passed.
        for (CacheItem cacheItem : selectedItems) {
            if (!cacheItem.isSelected()) {
                continue;
            }
            stringBuilder.append(cacheItem.getType());
            stringBuilder.append(",");
        }
        if (DebugLog.DEBUG) {
            DebugLog.info("AppDownloadDelegate", "svar1:" + stringBuilder);
        }
        String selectedSize = StringUtils.formatSize(this.selectedSize);
        if (DebugLog.DEBUG) {
            DebugLog.info("AppDownloadDelegate", "selectedSize:" + selectedSize);
        }

        EasyTraceTask task = new EasyTraceTask(FlowStatKeys.CLEAN_CLICK);
        // Drops the trailing comma; no selection gives an empty string.
        task.setSvar1(stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "");
        task.setSvar2(selectedSize);
        task.setIvar1(String.valueOf(fromSource));
        task.setIvarr2(String.valueOf(1));
        StatisticsReporter.report(task);
    }

    /**
     * Derives a statistics code from the deep-clean button text: the default tip gives 2, the open
     * tip gives 4, and any other text, such as text set by the download delegate, gives 3.
     */
    private int getDeepCleanState() {
        CharSequence text = deepCleanButton.getText();
        if (ClearCachedFileActivity.this.getString(com.zaltatro.common.R.string.mini_clean_def_tip).contentEquals(text)) {
            return 2;
        } else if (ClearCachedFileActivity.this.getString(com.zaltatro.common.R.string.mini_clean_open_tip).contentEquals(text)) {
            return 4;
        } else {
            return 3;
        }
    }


    /**
     * Runs on workHandler's looper and deletes caches for each selected row of cacheItems.
     */
    private void performClean() {
        Context context = KGApplication.getContext();

        boolean success = false;
        for (CacheItem item : cacheItems) {
            if (!item.isSelected()) {
                continue;
            }

            // A selected total row triggers cleanAll and stops the loop, because the per-type
            // cleans would repeat work already done.
            if (item.getType() == 0) {
                CacheCleaner.cleanAll(context);
                success = true;
                break;
            } else if (item.getType() == 1) {
                CacheCleaner.cleanListenCache(context);
            } else if (item.getType() == 2) {
                CacheCleaner.cleanVideoCache(context);
            } else if (item.getType() == 3) {
                CacheCleaner.cleanImageCache(context);
            } else if (item.getType() == 4) {
                CacheCleaner.cleanLyricCache();
            } else if (item.getType() == 5) {
                CacheCleaner.cleanVoiceCache();
            } else if (item.getType() == 6) {
                CacheCleaner.cleanLyricFontCache();
            } else if (item.getType() == 7) {
                CacheCleaner.cleanMiniAppCache();
                CacheCleaner.cleanKuqunCache();
                CacheCleaner.cleanMiniGameCache();
            }
            // success is true as soon as any row is selected; no return value from the cleaners is
            // checked.
            success = true;
        }
        // Recorded even when nothing was selected.
        PreferenceManager2.getInstance().setLastCacheCleanTime(System.currentTimeMillis());
        final boolean finalSuccess = success;
        // The completion message waits until 1.5 s have passed since the cleaning state appeared.
        runAfterMinimumDelay(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.obj = "清除缓存成功";
                message.arg1 = finalSuccess ? 1 : 0;
                message.what = msgCleanDone;
                uiHandler.sendMessage(message);
                // With deep clean off, no result panel follows, so a rescan refreshes the list,
                // and needsRescan makes it rebuild the total from the categories.
                if (!deepCleanEnabled) {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("ClearCachedFileActivity", "no open deep clean");
                    }
                    needsRescan = true;
                    workHandler.removeMessages(msgScanCache);
                    workHandler.sendEmptyMessage(msgScanCache);
                }
            }
        });
    }

    /**
     * Swaps the scan area for the result area and shows the free-storage percentage in the header,
     * with the water level and pop-in animations.
     */
    private void showCleanResult() {
        resultLayout.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);
        scanIcon.setVisibility(View.GONE);
        doneIcon.setVisibility(View.VISIBLE);
        int colorValue = Color.parseColor("#08aaea");
        sizeText.setTextColor(colorValue);
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
        int progress = getStorageUsagePercent();
        // A zero reading is shown as 1 %, so the water image is never empty.
        if (progress == 0) {
            progress = 1;
        }
        sizeText.setText(String.format(Locale.getDefault(), "%d%%", progress));
        unitText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setTextColor(colorValue);
        hintText.setText("剩余空间");
        iconLayout.setVisibility(View.VISIBLE);
        // The same percentage drives the water level; values below 10 are lifted inside
        // startProgressAnimation.
        startProgressAnimation(progress);
        startResultAnimation();
        ((AnimationDrawable) progressIcon.getBackground()).start();
        startDeepAnimation();
        EasyTraceTask task = new EasyTraceTask(FlowStatKeys.CLEAN_PAGE_SHOW);
        task.setIvar1(String.valueOf(fromSource));
        // Reports the page show again, now with the deep-clean button state set by msgCleanDone.
        task.setIvarr2(String.valueOf(getDeepCleanState()));
        StatisticsReporter.report(task);
    }

    /**
     * Runs all view updates that results from the work looper or background threads have posted.
     */
    private Handler uiHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgCleanDone:
                    // The rings stop when the clean ends, whether or not the result panel follows.
                    stopWaveAnimation();
                    if (msg.arg1 == 1) {
                        String result = (String) msg.obj;
                        ToastUtils.show(getApplicationContext(), result);
                    }
                    // With deep clean on, the button and hint texts are set before showCleanResult
                    // so the state code reported there reads the new text.
                    if (deepCleanEnabled) {
                        if (DebugLog.DEBUG) {
                            DebugLog.info("ClearCachedFileActivity", "open deep clean");
                        }
                        String appName;
                        // The install state picks between the open tip and the download tip;
                        // cleanerType picks the app name placed into the hint.
                        if (isAppInstalled()) {
                            deepCleanButton.setText(ClearCachedFileActivity.this.getString(com.zaltatro.common.R.string.mini_clean_open_tip));
                            appName = cleanerType == 1 ? "腾讯手机管家" : "QQ浏览器";
                            deepCleanHint.setText(String.format(ClearCachedFileActivity.this.getString(R.string.cga), appName));
                        } else {
                            deepCleanButton.setText(ClearCachedFileActivity.this.getString(com.zaltatro.common.R.string.mini_clean_def_tip));
                            appName = cleanerType == 1 ? "腾讯手机管家" : "QQ浏览器";
                            deepCleanHint.setText(String.format(ClearCachedFileActivity.this.getString(R.string.cg_), appName));
                        }
                        showCleanResult();
                    }
                    break;
                // Scan results arrive here: the header count-up starts, then the rows are refilled
                // with the new sizes.
                case msgRefreshUi:
                    showCacheSize();
                    fillCacheItems();
                    break;

                // One count-up step shows size × step / 10 with one decimal; for "12.5" step 4
                // shows "5.0". Steps run from 0 to 10, 100 ms apart, so about one second.
                case msgProgress:
                    float mSize = Float.parseFloat((String) msg.obj);
                    sizeText.setText(String.format("%.1f", mSize * msg.arg1 / 10));
                    // Each step posts the next with the same number string until step 10.
                    if (msg.arg1 < 10) {
                        Message message1 = Message.obtain();
                        message1.what = msgProgress;
                        message1.arg1 = msg.arg1 + 1;
                        message1.obj = msg.obj;
                        uiHandler.sendMessageDelayed(message1, 100);
                    } else {
                        // The last step ends the count-up and lets refreshCleanButton set the
                        // button's enabled state.
                        cleaning = false;
                        refreshCleanButton();

                    }
                    break;

            }
        }
    };

    /**
     * Runs the callback once at least 1500 ms have passed since startTime. After 400 ms it sleeps
     * 1100 ms on a BackgroundExecutor thread; if 1500 ms have already passed it runs at once on
     * the caller's thread.
     */
    private void runAfterMinimumDelay(final Runnable callback) {
        final long interval = System.currentTimeMillis() - startTime;
        if (DebugLog.DEBUG) {
            DebugLog.info("ClearCachedFileActivity", "checkAnimationTimeOut intervalTime:" + interval);
        }
        if (interval < 1500) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500 - interval);
                        callback.run();
                    } catch (InterruptedException e) {
                        DebugLog.printException(e);
                    }
                }
            });
        } else {
            callback.run();
        }
    }

    /**
     * Stops every animation and clears both handlers' queues, so no queued scan, clean or count-up
     * step touches views after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelEnterAnimation();
        stopWaveAnimation();
        cancelDeepAnimation();
        cancelProgressAnimation();
        cancelResultAnimation();

        // The background is checked before stopping because it is stopped only when it is an
        // AnimationDrawable.
        if (progressIcon.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) progressIcon.getBackground()).stop();
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        // Lets the delegate release its own resources.
        if (appDownloader != null) {
            appDownloader.onDestroy();
        }
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Consumes the menu key; all other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Logs the click, ignoring logging failures, then dispatches by view id.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable ignored) {
        }
        onClickImplOnClearCachedFileActivity(v);
    }

    public void onClickImplOnClearCachedFileActivity(View v) {
        dispatchViewClick(v.getId());
    }
}
