/*
 * Lets the user pick lines of a song's lyrics, shown in the original language or beside a
 * translation or transliteration, and then either open ShareLyricActivity with those lines or copy
 * them to the clipboard and share them as text; it also leads to the lyric correction page after
 * login, caching and fee checks. onCreate must run initViews, registerEventBus, loadArguments,
 * restoreListSelection and registerShareReceiver in that order, because later steps use the views
 * and adapter made earlier. The arguments Bundle is the shared state: lyric data, chosen language
 * and selected rows are written back into it, and onSaveInstanceState saves it, so a recreated
 * activity restores them. Share clicks become message codes on uiHandler, and a share-done
 * broadcast posts code 1 there to finish the page.
 */
package com.zaltatro.android.sharelyric;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.eq.data.EqPresetManager;
import com.zaltatro.android.app.player.entity.MakeLyricAction;
import com.zaltatro.android.app.player.entity.CheckResult;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.sv.LyricAvailabilityChecker;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.protocol.CloudFileInfoProtocol;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.imageview.CoverColorImageView;
import com.zaltatro.framework.avatar.AvatarEvent;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricShareChecker;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric.entity.LyricInfo;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.action.LyricNoPicShare;
import com.zaltatro.framework.share.entity.ShareContent;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SelectLyricActivity extends KGSwipeBackActivity {
    private LyricData lyricData;
    private ListView lyricListView = null;
    /**
     * One string per lyric row, each made by joining that row's word fragments from
     * LyricData.getWords.
     */
    private String[] displayLines = {};
    /**
     * Runs parallel to displayLines for the chosen translation or transliteration; left empty when
     * the original language is shown.
     */
    private String[] translatedLines = {};
    /**
     * Row the caller opened the page on, or -1 when the "ClickedRowIndex" extra is absent; counted
     * in original-language rows until restoreListSelection converts it.
     */
    private int clickedRowIndex;
    /**
     * Row used only to scroll the list when no row was clicked.
     */
    private int currentRow = 0;
    private boolean curLanguageIsOrigin;
    private String songName = "";
    private boolean shareLrcEnabled = false;
    private String singerName = "";
    private String hashValue = "";
    private String albumAudioId = "";
    private String globalCollectionId = "";
    private String fileName = "";
    private long duration;
    private int originalLyricId;
    private KGMusicWrapper curMusicWrapper;
    private KGTransTextView shareLyricButton;
    private KGTransTextView shareImageButton;
    private Subscription subscription;
    private KGTransTextView editLyricButton;
    /**
     * Kept so loadArguments and restoreListSelection can tell a fresh start (null) from a
     * recreation.
     */
    private Bundle savedInstanceState;
    /**
     * Broadcast action that, once received, makes the activity finish through uiHandler message 1.
     */
    private static final String RECEIVER_ACTION_HAS_SHARE = "com.zaltatro.android.music.share_lyric.has_share";
    private String singerPicture = "";
    private String filePath;
    private GradientDrawable backgroundDrawable = new GradientDrawable();
    private ViewTreeObserverRegister viewTreeObserverRegister;
    private IntentFilter intentFilter = new IntentFilter();
    private ShareLyricReceiver shareReceiver = new ShareLyricReceiver();
    private LyricSelectView lyricSelectView;
    /**
     * Holds the intent extras or the restored "mBundle"; applyLyricData and openShareLyricPage
     * write into it so that onSaveInstanceState can keep lyrics, language and selection.
     */
    private Bundle arguments;
    /**
     * Called when the language switcher changes: rebuilds translatedLines, hands both arrays to
     * the adapter, then scrolls so the topmost selected row stays in view.
     */
    private LyricSelectView.OnTypeChangeListener lyricTypeListener = new LyricSelectView.OnTypeChangeListener() {
        @Override
        public void onTypeChanged(LyricTextType type) {
            // Clearing the array makes the adapter show only the original lines.
            if (type == LyricTextType.Origin) {
                translatedLines = new String[]{};
            } else {
                String[][] temp = null;
                if (type == LyricTextType.Translation) {
                    temp = lyricData.getTranslationWords();
                } else if (type == LyricTextType.Transliteration) {
                    temp = lyricData.getTransliterationWords();
                }
                // If the data has no lines for the chosen type, translatedLines keeps whatever it
                // held before.
                if (temp != null) {
                    translatedLines = new String[temp.length];
                    copyLines(translatedLines, temp);
                }
            }
            lyricAdapter.setLyrics(displayLines, translatedLines);
            // The selected rows come from a Set with no fixed order, so the loop scans for the
            // smallest; for rows {7, 3, 9} it finds 3 and calls setSelection(1), keeping two rows
            // of context above.
            if (lyricAdapter.getSelectedRows() != null && lyricAdapter.getSelectedRows().size() > 0) {
                Object[] keys = lyricAdapter.getSelectedRows().toArray();
                int firstRow = (Integer) keys[0];
                for (int i = 1; i < keys.length; i++) {
                    if ((Integer) keys[i] < firstRow) {
                        firstRow = (Integer) keys[i];
                    }
                }
                lyricListView.setSelection(firstRow - 2);
            }
            lyricAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTypesLoaded(List<LyricTextType> types) {
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the setup steps because loadArguments and restoreListSelection read it.
        this.savedInstanceState = savedInstanceState;
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d("SelectLyricActivity", "onCreate-->,savedInstanceState=" + savedInstanceState);
        }
        setContentView(R.layout.cdb);
        // The order matters: loadArguments needs songTitleView and lyricSelectView from initViews,
        // and restoreListSelection needs the adapter from initViews and the lyric arrays and
        // clicked row from loadArguments.
        initViews();
        registerEventBus();
        loadArguments();
        restoreListSelection();
        registerShareReceiver();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d("SelectLyricActivity", "-->,onSaveInstanceState");
        }
        try {
            // The arguments bundle is put into outState before the super call; any exception is
            // only logged, so a failed save does not crash the page.
            outState.putBundle("mBundle", arguments);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }



    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Finds the views and wires listeners; the adapter made here is attached to the list only
     * later, in restoreListSelection.
     */
    private void initViews() {
        coverImageView = (CoverColorImageView) findViewById(R.id.dfe);
        coverImageView.setVisibility(View.GONE);

        DisplayUtils.adjustStatusBarPadding(findViewById(R.id.dff), getActivity(), false);
        lyricListView = (ListView) findViewById(R.id.dhp);
        lyricListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A transparent cache hint lets the rows draw over the blurred cover behind them.
        lyricListView.setCacheColorHint(0);
        lyricAdapter = new SelectLyricAdapter(getActivity(), adapterCallback);
        lyricListView.setOnItemClickListener(itemClickListener);

        ImageButton returnButton = (ImageButton) findViewById(R.id.kf);
        returnButton.setOnClickListener(clickListener);
        returnButton.setContentDescription("返回");
        shareLyricButton = (KGTransTextView) findViewById(com.zaltatro.common.R.id.btn_share);
        shareLyricButton.setOnClickListener(clickListener);
        shareImageButton = (KGTransTextView) findViewById(R.id.lwd);
        shareImageButton.setOnClickListener(clickListener);

        editLyricButton = (KGTransTextView) findViewById(R.id.lwe);
        editLyricButton.setOnClickListener(clickListener);
        lyricSelectView = (LyricSelectView) findViewById(R.id.n7);
        lyricSelectView.setColorFilterEnable(false);
        lyricSelectView.setOnTypeChangeListener(lyricTypeListener);

        songTitleView = (TextView) findViewById(R.id.lwb);
        backgroundDrawable.setColor(Color.parseColor("#9C9FA0"));
        backgroundDrawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.o0));

        //添加分享歌词列表页曝光统计
        BackgroundServiceUtil.trace(new EasyTraceTask(SelectLyricActivity.this, EasyTraceEvent.SHARE_LYRIC_PAGE_SHOW));
    }

    private void loadArguments() {
        // A fresh start reads the intent extras, while a recreation reads the bundle saved under
        // "mBundle", which carries the lyric data and selection stored during the earlier run.
        if (savedInstanceState == null) {
            arguments = getIntent().getExtras();
        } else {
            arguments = savedInstanceState.getBundle("mBundle");
        }
        if (arguments != null) {
            // A missing key maps to -1, which restoreListSelection treats as "no clicked row".
            if (!arguments.containsKey("ClickedRowIndex")) {
                this.clickedRowIndex = -1;
            } else {
                this.clickedRowIndex = arguments.getInt("ClickedRowIndex");
            }
            this.curLanguageIsOrigin = arguments.getBoolean("curLanguageIsOrigin");
            this.currentRow = arguments.getInt("currentRow");
            if (arguments.containsKey("SongName")) {
                this.songName = arguments.getString("SongName");
            }
            if (arguments.containsKey("SingerName")) {
                this.singerName = arguments.getString("SingerName");
            }
            if (arguments.containsKey("sharelrc")) {
                this.shareLrcEnabled = arguments.getBoolean("sharelrc");
            }
            hashValue = arguments.getString("HashValue");
            albumAudioId = arguments.getString("albumAudioId");
            this.globalCollectionId = arguments.getString("globalCollectionId");
            duration = arguments.getLong("duration");
            fileName = arguments.getString("Filename");
            singerPicture = arguments.getString("SingerPicture");
            // filePath is the key used for LyricDao lookups and is also passed to the correction
            // page.
            filePath = AvatarIpcFacade.getAvatarName();
            curMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            originalLyricId = LyricDao.getLyricId(filePath);
            // Starts the background load of the blurred cover as soon as singerPicture is known.
            loadCoverAsync();
        }
        // When arguments is null both names keep their empty defaults, so the title reads "-".
        songTitleView.setText(singerName + "-" + songName);
        loadLyricData();
    }

    /**
     * Cancels any earlier cover load so a slower, older result cannot overwrite a newer one, then
     * runs a chain that decodes and blurs on an io thread, shows the bitmap on the main thread,
     * extracts a colour on io, and applies it on the main thread.
     */
    private void loadCoverAsync() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<String, Bitmap>() {
                        @Override
                        public Bitmap call(String s) {
                            Bitmap bitmap;
                            // With no picture path, or when decoding fails or gives a zero-sized
                            // bitmap, the blurred default image is used instead.
                            if (TextUtils.isEmpty(singerPicture)) {
                                bitmap = defaultCoverBitmap();
                            } else {
                                int[] screenSize = PlayerUtils.getCachedScreenSize((Context) SelectLyricActivity.this);
                                Bitmap cover = PlayerUtils.decodeSampledBitmapFromFile(singerPicture, screenSize,
                                    false);
                                if (!BitmapUtils.isAvailable(cover) || cover.getWidth() == 0 || cover.getHeight() == 0) {
                                    bitmap = defaultCoverBitmap();
                                } else {
                                    // 缩小起来模糊
                                    cover = Bitmap.createScaledBitmap(cover, cover.getWidth() / 8, cover.getHeight() / 8,
                                        true);
                                    bitmap = BlurUtils.blur(KGCommonApplication.getContext(),
                                        cover, 5);
                                }

                            }
                            return bitmap;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Bitmap, Bitmap>() {
                        @Override
                        public Bitmap call(Bitmap bitmap) {
                            // The image view was hidden in initViews and appears only once a
                            // bitmap is ready.
                            coverImageView.setVisibility(View.VISIBLE);
                            coverImageView.setImageBitmap(bitmap);
                            return bitmap;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<Bitmap, Integer>() {
                        @Override
                        public Integer call(Bitmap bitmap) {
                            return extractCoverColor(bitmap);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer coverColor) {
                            coverImageView.setCoverColor(coverColor);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors anywhere in the chain are only printed; the cover stays as it
                            // was.
                            throwable.printStackTrace();
                        }
                    });
    }

    private Bitmap defaultCoverBitmap() {
        // The bundled image is shrunk to one twenty-fifth before blurring, so a 500-pixel side
        // becomes 20 pixels.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dbb);
        return BlurUtils.blur(KGCommonApplication.getContext(),
            Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 25, bitmap.getHeight() / 25, true), 5);
    }

    /**
     * Tries the vibrant swatch, then the dark vibrant one; if Palette finds neither it falls back
     * to BitmapUtil.extractColor, and the chosen colour is finally passed through getThemeColor.
     */
    private int extractCoverColor(Bitmap bitmap) {
        Palette.Swatch swatch = Palette.generate(bitmap).getVibrantSwatch();
        if (null == swatch) {
            swatch = Palette.generate(bitmap).getDarkVibrantSwatch();
        }
        int coverColor;
        if (null == swatch) {
            coverColor = BitmapUtil.extractColor(bitmap, 1);
        } else {
            coverColor = BitmapUtil.adjustColor(swatch.getRgb(), 1);
        }
        return BitmapUtil.getThemeColor(coverColor);
    }

    /**
     * EventBus calls this on the main thread; it reloads the cover only when the avatar belongs to
     * the song currently playing.
     */
    public void onEventMainThread(AvatarEvent event) {
        if (PlayerSettings.isCurrentSong(event.songKey)) {
            singerPicture = event.avatarPath;
            loadCoverAsync();
        }
    }

    /**
     * Builds the selected-row set: after a recreation it uses the saved "selectRowList", otherwise
     * the adapter's current set, and adds the clicked row; then it attaches the adapter and
     * scrolls.
     */
    private void restoreListSelection() {
        Set<Integer> rows = new HashSet<>();
        if (savedInstanceState != null && arguments != null) {
            ArrayList<Integer> list = arguments.getIntegerArrayList("selectRowList");
            if (list != null) {
                rows.addAll(list);
                // openShareLyricPage saves the list already sorted, so after a recreation with no
                // clicked row the smallest saved row is used for scrolling.
                if (clickedRowIndex == -1 && list.size() > 0) {
                    clickedRowIndex = list.get(0);
                }
            } else {
                rows = lyricAdapter.getSelectedRows();
            }
        } else {
            rows = lyricAdapter.getSelectedRows();
        }
        if (clickedRowIndex > -1) {
            rows.add(clickedRowIndex);
        }
        lyricAdapter.setSelectedRows(rows);
        lyricAdapter.setLyrics(displayLines, translatedLines);
        lyricListView.setAdapter(lyricAdapter);
        if (clickedRowIndex > -1) {
            // The caller gives the row in original-language numbering, so it is mapped to the
            // adapter's display row when another language is shown.
            if (!curLanguageIsOrigin) {
                clickedRowIndex = lyricAdapter.toDisplayRow(clickedRowIndex);
            }
            // Subtracting 2 keeps two rows above the clicked one visible; row 10 scrolls to
            // position 8.
            lyricListView.setSelection(clickedRowIndex - 2);
            onSelectionChanged(1);
        } else {
            lyricListView.setSelection(currentRow - 2);
            onSelectionChanged(0);
        }
        lyricAdapter.notifyDataSetChanged();
    }

    /**
     * The receiver is unregistered in onDestroy.
     */
    private void registerShareReceiver() {
        intentFilter.addAction(RECEIVER_ACTION_HAS_SHARE);
        BroadcastHelper.registerReceiver(shareReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d("SelectLyricActivity", "-->,onDestroy");
        }

        // Releasing the receiver, the EventBus registration and the cover subscription stops
        // callbacks from touching the views of a destroyed activity.
        super.onDestroy();
        if (viewTreeObserverRegister != null) {
            viewTreeObserverRegister.destroy();
            viewTreeObserverRegister = null;
        }
        BroadcastHelper.unregisterReceiver(shareReceiver);
        EventBus.getDefault().unregister(this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Uses the LyricData parcelled in the arguments when present; otherwise it asks the player for
     * the current lyrics, but only when this page's file and hash match what is playing, and if
     * they do not match the list stays empty.
     */
    private void loadLyricData() {
        LyricData data = (LyricData) arguments.getParcelable("lyricData");
        if (data != null) {
            int language = arguments.getInt("curLanguage");
            LyricTextType type;
            switch (language) {
                // Any value other than 1 or 2, including a missing key read as 0, means the
                // original language.
                case 0:
                default:
                    type = LyricTextType.Origin;
                    break;
                case 1:
                    type = LyricTextType.Translation;
                    break;
                case 2:
                    type = LyricTextType.Transliteration;
                    break;
            }
            applyLyricData(data, type);
            updateShareButtonState(data);
        } else {
            if (fileName.equals(PlaybackServiceUtil.getDisplayName()) && hashValue.equals(PlaybackServiceUtil.getHashvalue())) {
                // The request is posted on the player event bus with a callback; a result must
                // hold the LyricData at index 0 and the text type at index 1, and a shorter or
                // null result is reported as unexpected.
                PlayerEventBus.post(new PlayerEvent((short) 18, new BackgroundTask<Void>(new Void[0]) {
                    @Override
                    public void onResult(Object... result) {
                        if (result == null || result.length < 2) {
                            AppUtils.reportUnexpected();
                        } else {
                            LyricData data = (LyricData) result[0];
                            LyricTextType type = (LyricTextType) result[1];
                            updateShareButtonState(data);
                            applyLyricData(data, type);
                        }
                    }
                }));
            }
        }
    }

    /**
     * Only the edit button is affected: lyric types 2 and 3 disable it and dim it to 0.3 alpha,
     * and every other type restores full opacity and enables it.
     */
    private void updateShareButtonState(LyricData data) {
        if (data.getLyricType() == 3 || data.getLyricType() == 2) {
            editLyricButton.setNormalAlpha(0.3f);
            editLyricButton.setEnabled(false);
            editLyricButton.setAlpha(0.3f);
        } else {
            editLyricButton.setNormalAlpha(1f);
            editLyricButton.setAlpha(1f);
            editLyricButton.setEnabled(true);
        }
    }

    /**
     * Writes the data and type back into arguments so a recreation reloads them from the bundle,
     * then rebuilds the line arrays and sets up the language switcher.
     */
    private void applyLyricData(LyricData data, LyricTextType type) {
        arguments.putParcelable("lyricData", data);
        arguments.putInt("curLanguage", type.ordinal());
        this.lyricData = data;
        if (data != null) {
            String[][] temp = data.getWords();
            displayLines = new String[temp.length];
            copyLines(displayLines, temp);
            temp = null;
            if (type == LyricTextType.Translation) {
                temp = data.getTranslationWords();
            } else if (type == LyricTextType.Transliteration) {
                temp = data.getTransliterationWords();
            }
            // translatedLines is replaced only when the chosen type has lines; for the original
            // language it keeps its previous value.
            if (temp != null) {
                translatedLines = new String[temp.length];
                copyLines(translatedLines, temp);
            }

            List<LyricTextType> langList = data.getLanguageList();
            // The switcher is shown only when there are at least two languages; INVISIBLE keeps
            // its space in the layout.
            if (langList != null && langList.size() > 1) {
                lyricSelectView.setVisibility(View.VISIBLE);
                lyricSelectView.setLanguageList(langList);
                lyricSelectView.setLanguage(type);
            } else {
                lyricSelectView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Joins each row's fragments with no separator, so {"Hel", "lo"} becomes "Hello"; the target
     * must already have the same length as the source, or an IllegalStateException is thrown.
     */
    private void copyLines(String[] left, String[][] right) {
        if (left.length != right.length) {
            throw new IllegalStateException("目标数组与源数组长度要相同！");
        }
        int i = 0;
        for (String[] line : right) {
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < right[i].length; ++j) {
                builder.append(line[j]);
            }
            left[i] = builder.toString();
            ++i;
        }
    }
    /**
     * Click tracking is wrapped so that its errors never block the click; the codes 2 and 3 passed
     * to shareLyric become the uiHandler message codes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            switch (v.getId()) {
                case R.id.kf:
                    finish();
                    break;
                case com.zaltatro.common.R.id.btn_share:
                    shareLyric(getApplicationContext(), 2);
                    break;
                case R.id.lwd:
                    shareLyric(getApplicationContext(), 3);
                    break;
                case R.id.lwe:
                    onEditLyricClicked();
                    break;
            }
        }
    };

    /**
     * Asks users who are not logged in to log in first, then requires the song to be fully
     * available locally before checkCloudThenRun decides whether the correction page may open.
     */
    private void onEditLyricClicked() {
        if (!UserPrefs.isLoggedIn()) {
            NavigationUtils.startLoginFragment(this, "其他");
            return;
        }
        if (!canEditLyric()) {
            ToastUtils.show(this, "正在缓存歌曲，请稍候");
            return;
        }

        // 添加编辑歌词页面曝光统计
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.LYRIC_CORRECTION_CLICK).setSvar1("长按歌词/歌词选择/歌词改错"));
        // The action builds the extras for the correction page, resets playback speed, opens the
        // page, and finishes this activity 1.5 seconds later through a delayed post on the edit
        // button.
        checkCloudThenRun(new MakeLyricAction() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("path", filePath);
                bundle.putBoolean("is_from_player", false);
                bundle.putBoolean("is_direct_from_player", false);
                bundle.putString("page_path", "歌词选择界面/歌词修改");
                bundle.putString("original_lyric_id", String.valueOf(originalLyricId));
                bundle.putParcelable("kgmusic", curMusicWrapper.getKGMusic());
                bundle.putBoolean("is_from_ting_module", true);
                // The extra is added only when the action's check returns false, which leaves it
                // absent in the other case.
                if (!isKugouSong()) {
                    bundle.putBoolean("is_kugou_song", false);
                }
                PlaybackSpeedController.getInstance().reset();
                NavigationUtils.startCorrectLyricFragment(bundle);
                editLyricButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                DataCollector.getInstance().trackItemClick(parent, view, position, id);
            } catch (Throwable ignored) {
            }
            // The adapter toggles the row's selection and reports count changes through
            // adapterCallback.
            lyricAdapter.onItemClicked(position, view, true);
        }
    };

    /**
     * Refuses when the remote switch is not 1; offline it decides with canShareLyric alone; online
     * it looks up the lyric record by filePath and asks LyricShareChecker. A missing record or an
     * unchecked result falls back to canShareLyric, while a checked result uses its shareable
     * flag. In every allowed case `what` is posted to uiHandler.
     */
    private void shareLyric(final Context context, final int what) {
        if (ConfigManager.getInstance().getIntValue(AppConstants.SHARE_LYRIC_SWITCH) != 1) {
            ToastUtils.showWarning(this, "系统升级，分享歌词暂不能使用");
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(context)) {
            if (canShareLyric()) {
                uiHandler.sendEmptyMessage(what);
            } else {
                ToastUtils.show(context, "该歌词无法分享");
            }
            return;
        }
        showProgressDefaultDialog();
        Observable.just((Object) null)
                .map(new Func1<Object, LyricShareChecker.Result>() {
                    @Override
                    public LyricShareChecker.Result call(Object o) {
                        LyricInfo info = LyricDao.queryByHash(filePath);
                        if (info == null) {
                            return null;
                        }
                        return new LyricShareChecker().check(info.getLyricKey());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<LyricShareChecker.Result>() {
                    @Override
                    public void call(LyricShareChecker.Result result) {
                        dismissProgressDialog();
                        if (result == null || !result.isChecked()) {
                            if (canShareLyric()) {
                                uiHandler.sendEmptyMessage(what);
                            } else {
                                ToastUtils.show(context, "该歌词无法分享");
                            }
                        } else {
                            if (result.isShareable()) {
                                uiHandler.sendEmptyMessage(what);
                            } else {
                                ToastUtils.show(context, "该歌词无法分享");
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the dialog is dismissed with no message and nothing is shared.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * This local rule is used only when the server check is missing or cannot be done.
     */
    private boolean canShareLyric() {
        return LyricAvailabilityChecker.needsLyricDownload(filePath);
    }

    /**
     * 检测是否可制作歌词
     */
    private void checkCloudThenRun(final MakeLyricAction action) {
        // On an io thread, restricted songs get code 2; otherwise a cloud-file lookup sets code 3
        // when the file is reported unavailable. On the main thread, code 2 shows a refusal toast,
        // and any other code runs the action, first clearing the action's flag for code 3.
        showProgressDialog();
        Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, CheckResult>() {
                    @Override
                    public CheckResult call(Object param) {
                        CheckResult result = new CheckResult();
                        FeeResult feeResult = new FeeResult();
                        KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
                        // Starts as true, so when there is no current song or it has no hash the
                        // result is code 2.
                        boolean notAvailable = true;
                        if (kgSong != null && kgSong.getHashValue() != null) {
                            feeResult.setHash(kgSong.getHashValue().toLowerCase());
                            feeResult.setAudioId(kgSong.getAudioId());
                            feeResult.setMode(0);
                            feeResult.setType(FeeListUtils.DEFAULT_TYPE);
                            FeeResponse feeResponse = new FeeListUtils().requestFee(feeResult, "", "play", 0);
                            if (feeResponse != null && feeResponse.getList() != null && feeResponse.getList().size() > 0) {
                                SongInfo2 feeList = feeResponse.getList().get(0);
                                // When the first fee entry is null or has no positive pay type or
                                // privilege, the restriction check falls back to the song's mix
                                // id; otherwise it uses the fee entry itself.
                                if (feeList == null || feeList.getPayType() <= 0 || feeList.getPrivilege() <= 0) {
                                    notAvailable = EqPresetManager.getInstance().isRestricted(kgSong.getMixSongId());
                                } else {
                                    notAvailable = MusicFeeUtils.isRestricted(feeList);
                                }
                            } else {
                                notAvailable = EqPresetManager.getInstance().isRestricted(kgSong.getMixSongId());
                            }
                        }

                        if (notAvailable) {
                            result.setCode(2);
                            return result;
                        }

                        CloudFileInfoProtocol infoProtocol = new CloudFileInfoProtocol();
                        CloudFileInfoProtocol.CloudFileResult fileResult = infoProtocol.fetchCloudFileInfo(PlaybackServiceUtil.getPlayingHashvalue());
                        if (DebugLog.debugEnabled) {
                            DebugLog.d("SelectLyricActivity", "cloud file: " + fileResult.available);
                        }
                        // A null result leaves the code as the CheckResult was built, so the
                        // action runs normally.
                        if (fileResult != null && !fileResult.available) {
                            result.setCode(3);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CheckResult>() {
                    @Override
                    public void call(CheckResult result) {
                        dismissProgressDialog();
                        if (result.getCode() == 2) {
                            ToastUtils.show(getApplicationContext(), "该歌曲暂不支持歌词制作");
                        } else {
                            if (result.getCode() == 3) {
                                action.setKugouSong(false);
                            }
                            action.run();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * True when the song is cached, or when network playback is ready and the buffered duration
     * has reached the full duration; && binds tighter than ||, so the two network conditions form
     * one alternative.
     */
    private boolean canEditLyric() {
        return (MusicFeeUtils.isSongCached(PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getCurrentSongId(),
                PlaybackServiceUtil.getDisplayName()) ||
                PlaybackServiceUtil.isNetPlayReady() && PlaybackServiceUtil.getBufferedDuration() >= PlaybackServiceUtil
                        .getDuration());
    }

    /**
     * Sorts the selected rows, joins their lines with newlines, copies the text to the clipboard,
     * then shares it as a text-only lyric share built from this page's song fields.
     */
    private void shareSelectedLyric() {
        String[] lyrics = lyricAdapter.getLyrics();
        Set<Integer> select = lyricAdapter.getSelectedRows();
        if (select.isEmpty()) {
            ToastUtils.show(this, "请选择歌词");
            return;
        }
        Integer[] index = select.toArray(new Integer[select.size()]);
        index = sortIntegers(index);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < index.length; ++i) {
            if (lyrics.length > i && index.length > i) {
                String lyric = lyrics[Math.min(index[i], lyrics.length - 1)];
                builder.append(lyric).append("\n");
            }
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("copy lyric", builder.toString());
        cmb.setPrimaryClip(clipData);
        ToastUtils.show(getApplicationContext(), "已复制所勾选的歌词");
        final ShareContent shareContent = new ShareContent();
        shareContent.shareLrc = shareLrcEnabled;
        shareContent.hashValue = hashValue;
        shareContent.albumAudioId = albumAudioId;
        shareContent.duration = duration;
        shareContent.fileName = fileName;
        shareContent.source = "12";
        shareContent.shareType = "4";
        shareContent.lyricText = builder.toString();
        KGMusicWrapper musicWrapper = curMusicWrapper;
        // A file-backed wrapper is converted from its file, any other from its music entry, and no
        // wrapper leaves the song null.
        shareContent.shareSong = musicWrapper != null ? (musicWrapper.isKGFile() ? ShareSong.fromKGFile(musicWrapper.getKGFile(true)) : ShareSong.fromKGMusic(musicWrapper.getKGMusic())) : null;

        LyricNoPicShare<ShareContent> share = new LyricNoPicShare<>(shareContent);
        share.share(this, Initiator.create(923340312L));
    }

    /**
     * Opens ShareLyricActivity with the chosen lines in row order and records the selection in
     * arguments so it survives leaving and recreating this page.
     */
    private void openShareLyricPage() {
        String[] lyrics = lyricAdapter.getLyrics();
        Set<Integer> select = lyricAdapter.getSelectedRows();
        if (select.isEmpty()) {
            ToastUtils.showTip(getApplicationContext(), "请选择歌词");
            return;
        }
        Integer[] original = select.toArray(new Integer[select.size()]);
        // sortIntegers sorts in place and returns the same array, so `original` is sorted too and
        // the saved selectRowList is in ascending order.
        Integer[] index = sortIntegers(original);
        String[] realLyrics = new String[index.length];
        // "分享歌词－选择歌词页面”分享按钮曝光次数"
        BackgroundServiceUtil.trace(new EasyTraceTask(SelectLyricActivity.this, EasyTraceEvent.SHARE_LYRIC_BUTTON_SHOW));
        // Same clamping as in shareSelectedLyric: an index beyond the last line maps to the last
        // line.
        for (int i = 0; i < index.length; ++i) {
            if (lyrics.length > i && realLyrics.length > i) {
                String lyric = lyrics[Math.min(index[i], lyrics.length - 1)];
                realLyrics[i] = lyric;
            }
        }
        ArrayList<Integer> selectRowList = new ArrayList<Integer>(Arrays.asList(original));
        arguments.putIntegerArrayList("selectRowList", selectRowList);

        Intent intent = new Intent(getActivity(), ShareLyricActivity.class);
        intent.putExtra("sharelrc", shareLrcEnabled);
        intent.putExtra("lyrics", realLyrics);
        intent.putExtra("SongName", songName);
        intent.putExtra("SingerName", singerName);
        intent.putExtra("HashValue", hashValue);
        intent.putExtra("albumAudioId", albumAudioId);
        intent.putExtra("globalCollectionId", globalCollectionId);
        intent.putExtra("duration", duration);
        intent.putExtra("Filename", fileName);
        intent.putExtra("SingerPicture", singerPicture);
        // The artist id and author info are read from the arguments only, with no fields of their
        // own, so they pass straight through from the caller.
        intent.putExtra("artist_id", arguments.getLong("artist_id"));
        intent.putParcelableArrayListExtra("author_info",
                arguments.getParcelableArrayList("author_info"));
        startActivity(intent);
    }

    /**
     * Ascending selection sort done in place on the given array, which is also returned; each pass
     * swaps the smallest remaining value into position i, so [5, 2, 9, 1] becomes [1, 2, 9, 5],
     * then [1, 2, 5, 9]. A null element throws NullPointerException on unboxing.
     */
    public static Integer[] sortIntegers(Integer[] integers) {
        for (int i = 0; i < integers.length - 1; ++i) {
            int min = i;
            for (int j = i + 1; j < integers.length; ++j) {
                if (integers[min] > integers[j]) {
                    min = j;
                }
            }
            if (min != i) {
                int temp = integers[i];
                integers[i] = integers[min];
                integers[min] = temp;
            }
        }
        return integers;
    }

    private SelectLyricAdapter lyricAdapter;
    private TextView songTitleView;

    private CoverColorImageView coverImageView;

    /**
     * Forwards the adapter's selection count to onSelectionChanged.
     */
    private SelectLyricAdapter.OnSelectionChangeListener adapterCallback = new SelectLyricAdapter.OnSelectionChangeListener() {
        @Override
        public void onSelectCountChanged(int selectCount) {
            onSelectionChanged(selectCount);
        }
    };

    private void onSelectionChanged(int selectCount) {
    }

    /**
     * The async share checks and the broadcast receiver post codes here: 1 finishes the page, 2
     * opens the share page, and 3 copies and shares the text; other codes are ignored.
     */
    private Handler uiHandler = new SafeHandler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                case 2:
                    openShareLyricPage();
                    break;
                case 3:
                    shareSelectedLyric();
                    break;
            }
        }
    };

    // 分享完以后回退到这个结束
    private class ShareLyricReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the share-done action is acted on; it goes through uiHandler so that finish
            // runs in the handler instead of inside onReceive.
            if (RECEIVER_ACTION_HAS_SHARE.equals(action)) {
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }
}
