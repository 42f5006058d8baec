/*
 * Shows the scan-type screen, where the user can start a full-disk local music scan, open scan
 * settings or pick folders, each behind a storage-permission check. onCreate builds the title bar
 * and wires the three buttons to this listener. It also registers a receiver so another screen can
 * close this one by broadcast, and reads the caller's from_type and source path, which are traced
 * and forwarded to the next screen. A URL from config decides whether a tip with a tappable link
 * is shown. onDestroy undoes the receiver registration and the ScanningView setup made in
 * onCreate.
 */
package com.zaltatro.android.scan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.scan.widget.ScanningView;
import com.zaltatro.android.skin.widget.SkinTextViewBtn;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.netmusic.discovery.video.SelectFoldersFragment;
import com.zaltatro.framework.scan.ScanManager;
import com.zaltatro.framework.service.ipc.core.remote.AudioInfoScanner;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class ScanTypeFragment extends DelegateActivity implements View.OnClickListener {

    private static final String TAG = ScanTypeFragment.class.getSimpleName();
    private View mScanAll;//全盘扫描
    private SkinTextViewBtn mSettingBtn, mSelectFoldersBtn;

    /**
     * Finishes this screen when a broadcast with the action registered in onCreate arrives; the
     * null check skips a missing intent, and TextUtils.equals compares the action without throwing
     * when it is null.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals("ScanTypeFragment.finsh", intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * 1 selects the *_TYPE1 trace events everywhere in this class; any other value, including the
     * default 0 when the extra is absent, selects the plain events. It is also forwarded as
     * from_type to every screen started here.
     */
    private int mFromType = 0;
    /**
     * Replaced in onCreate by the intent extra, so it becomes null when the caller sent no
     * key_scan_source_path; it is passed on unchanged to the scan screen.
     */
    private String mFromSourcePath = "";
    /**
     * Filled by initTipView from config; the link span opens this URL when tapped.
     */
    private String mHifiUrl = "";
    private TextView mTipText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbe);
        enableDelegates();// 启用Delegate
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.title_scan);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().getTitleIcon().setImageResource(R.drawable.v1);
        getTitleDelegate().setTitleImageVisible(true);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // Reads mFromType at click time, so the value assigned later in onCreate is the
                // one traced.
                if (mFromType == 1) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_TYPE_BACK_TYPE1));
                } else {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_TYPE_BACK));
                }
                hideSoftInput();
                finish();
            }
        });
        mScanAll = findViewById(R.id.mv);
        mScanAll.setOnClickListener(this);
        initTipView();
        // Lets any sender close this screen by broadcasting this action; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ScanTypeFragment.finsh");
        BroadcastHelper.registerReceiver(mReceiver, filter);

        mFromType = getIntent().getIntExtra("from_type", 0);
        mFromSourcePath = getIntent().getStringExtra("key_scan_source_path");
        //初始化拼音
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SongNameSplitter.toPinyin("初始拼音");
            }
        });

        if (mFromType == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_TYPE_SHOW_TYPE1));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_TYPE_SHOW));
        }

        // Paired with ScanningView.release in onDestroy.
        ScanningView.init(getActivity());
        mSelectFoldersBtn = (SkinTextViewBtn) findViewById(R.id.lsk);
        mSelectFoldersBtn.setColorType(SkinColorType.HEADLINE_TEXT);
        mSelectFoldersBtn.setOnClickListener(this);

        mSettingBtn = (SkinTextViewBtn) findViewById(R.id.lsl);
        mSettingBtn.setColorType(SkinColorType.HEADLINE_TEXT);
        mSettingBtn.setOnClickListener(this);
    }

    private void initTipView() {
        mTipText = findViewById(R.id.lsi);
        mHifiUrl = getHifiUrl();
        // A null or empty URL hides the tip entirely, so no span is built.
        if (!TextUtils.isEmpty(mHifiUrl)) {
            mTipText.setVisibility(View.VISIBLE);
            mTipText.setMovementMethod(LinkMovementMethod.getInstance());
            // A fully transparent highlight means tapping the link shows no colored press
            // background.
            mTipText.setHighlightColor(Color.parseColor("#00000000"));
            mTipText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

            String tipText = mTipText.getText().toString();

            // 提示文字中第 15~25 个字符为可点击的链接
            SpannableString spannableString = new SpannableString(tipText);
            // The range ends before index 25, so the tip text from the layout must be at least 25
            // characters long, or setSpan throws IndexOutOfBoundsException.
            spannableString.setSpan(new ViperHifiSpan(), 15, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // Colors the same range, because ViperHifiSpan does not set a color itself.
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            spannableString.setSpan(colorSpan2, 15, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTipText.setText(spannableString);
        } else {
            mTipText.setVisibility(View.GONE);
        }
    }

    private void enableDelegates() {
        enableTitleDelegate(null);
        initDelegates();
    }

    /**
     * Dispatches the three buttons by view id. Every branch first checks storage permission, and
     * when it is missing, requests it and returns without starting anything, so the user must tap
     * again after granting.
     */
    public void onClickImplOnScanTypeFragment(View v) {
        int id = v.getId();
        if (id == R.id.mv) {//全盘扫描
            if (!PermissionHandler.hasStoragePermission(getActivity())) {
                LocalMusicHelper.requestStoragePermission(getActivity());
                return;
            }

            // A scan already running blocks a second one: the user gets a toast and no scan screen
            // opens.
            if (ScanManager.getInstance().isScanning()) {
                showToast(getString(com.zaltatro.common.R.string.scaning_local_music_cancel_tips));
                return;
            }
            if (mFromType == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_ALL_CLICK_TYPE1));
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_ALL_CLICK));
            }
            AudioInfoScanner.onScanRequested();
            // Example of the extras: a tap with filter-time on and mFromType 1 starts ScanFragment
            // with use_filter true, key_scan_type 0, from_type 1, the source path, and startTime
            // in milliseconds since boot from elapsedRealtime, which keeps counting in deep sleep
            // and does not jump when the wall clock changes.
            long time = SystemClock.elapsedRealtime();
            Intent intent = new Intent(this, ScanFragment.class);
            boolean noDur = SettingPreferences.getInstance().isFilterTime();
            intent.putExtra("use_filter", noDur);
            intent.putExtra("key_scan_type", 0);
            intent.putExtra("from_type", mFromType);
            intent.putExtra("key_scan_source_path", mFromSourcePath);
            intent.putExtra("startTime", time);
            startActivity(intent);
            if (DebugLog.isDebug) {
                DebugLog.verbose("555", "startFragment ScanFragment");
            }
        } else if (id == R.id.lsl) {
            if (!PermissionHandler.hasStoragePermission(getActivity())) {
                LocalMusicHelper.requestStoragePermission(getActivity());
                return;
            }
            DisplayUtils.preventRepeatedClick(v, 500);
            Intent intent = new Intent(this, ScanSettingFragment.class);
            intent.putExtra("from_type", mFromType);
            startActivity(intent);
            if (mFromType == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_SETTING_CLICK_TYPE1));
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_SETTING_CLICK));
            }

        } else if (id == R.id.lsk) {
            if (!PermissionHandler.hasStoragePermission(getActivity())) {
                LocalMusicHelper.requestStoragePermission(getActivity());
                return;
            }
            Intent intent = new Intent(this, SelectFoldersFragment.class);
            intent.putExtra("from_type", mFromType);
            // Unlike the other two branches, this screen is started for a result, with request
            // code 1.
            startActivityForResult(intent, 1);
            if (mFromType == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_SELECT_FOLDERS_CLICK_TYPE1));
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SCAN_SELECT_FOLDERS_CLICK));
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and releases the ScanningView state
        // initialised there.
        BroadcastHelper.unregisterReceiver(mReceiver);
        ScanningView.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key by returning true, so it does nothing on this screen; every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns whatever the config holds under the viper hifi key; initTipView treats null or empty
     * as no tip.
     */
    private String getHifiUrl() {
        return ConfigManager.getInstance().getConfig(AppConstants.SCAN_VIPER_HIFI_URL);
    }

    /**
     * Link span for the tip text; a tap is tracked, then opens mHifiUrl in the in-app web page
     * with the hifi title.
     */
    public class ViperHifiSpan extends ClickableSpan {

        /**
         * Does not call super, so the span leaves the paint color untouched and only turns the
         * underline off; the color comes from the ForegroundColorSpan on the same range.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);// 去掉下划线
        }

        public void openHifiWeb(View v) {
            KugouWebUtils.startWebActivity(ScanTypeFragment.this, getString(com.zaltatro.common.R.string.scan_viper_hifi_web_title), mHifiUrl);
        }

        @Override
        public void onClick(View v) {
            // Tracking failures of any kind are swallowed so the web page still opens.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            openHifiWeb(v);
        }
    }

    /**
     * Every click on the three buttons passes through here: tracking first, with any error
     * swallowed, then the id dispatch.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onClickImplOnScanTypeFragment(v);
    }
}
