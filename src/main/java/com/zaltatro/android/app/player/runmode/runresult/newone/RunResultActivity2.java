/*
 * Shows the result of a running session, either one just finished or one reopened from history, as
 * a summary and song list in a RecyclerView above a route area that holds either an AMap route map
 * or a static image. For a fresh outdoor run, onMapLoaded draws the route cached in
 * RunModePlayerManager and schedules a map screenshot. onMapScreenShot then crops the screenshot,
 * saves it and hands it to the presenter, and also sends the track points as JSON. The URLs that
 * come back through onQrCodeUrl and onHistoryUrl set needScreenshot and hasLocationUrl, and
 * buildAndSubmitRecord uploads the RunRecord only once both are set. onResultLogSaved turns the
 * outcome into the saved or giveUp flag, and finish() closes the page only when the run comes from
 * history or one of those flags is set; otherwise it shows an exit dialog. Gym runs skip the map
 * and submit their record straight from onCreate, and upload failures anywhere lead to a retry
 * dialog shown on the main thread.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.runmode.RunLocationBss;
import com.zaltatro.android.app.player.runmode.history.protocol.RunHistorySongListProtocol;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.runmode.runresult.RunResultCallbacks;
import com.zaltatro.android.app.player.runmode.runresult.event.RunResultEvent;
import com.zaltatro.android.app.player.runmode.runresult.entity.GeoPoint;
import com.zaltatro.android.app.player.runmode.runresult.entity.RunRecord;
import com.zaltatro.android.app.player.runmode.runresult.entity.RunResultData;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.runner.MapMarkerHelper;
import com.zaltatro.android.netmusic.radio.runner.RunnerDefaults;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.RunMaplocation;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * 跑步结束页/回顾
 */
@FragmentId(id = 313486577)
public class RunResultActivity2 extends KGSwipeBackActivity
        implements AMap.OnMapLoadedListener, AMap.OnMapScreenShotListener, RunResultCallbacks.Listener, ShareCallbacks.ResultCallback {

    /**
     * Null until initMap runs, and set back to null in onDestroy, which is why the map callbacks
     * check it before use.
     */
    private AMap aMap; // 高德地图实例
    /**
     * Created in initMap from the saved state, and nulled in onDestroy after its own onDestroy is
     * called. onResume, onPause and onSaveInstanceState are forwarded to it.
     */
    private TextureMapView mapView;

    private LinearLayout bottomLayout;

    /**
     * Coloured backdrop shown in place of the map when there is no route to draw or the run was in
     * a gym.
     */
    private View routeBgView;
    // route pic(outdoor)
    private ImageView routePicView;
    // route pic(gym && history)
    private ImageView routeImageView;

    /**
     * Visible only for a fresh run; for history entries the title bar's left button is shown
     * instead.
     */
    private View backButton;
    private View shareButton;
    private View mapLoadingView;

    /**
     * Set for runs under 0.1 km, for either of the two error codes handled in onResultLogSaved,
     * and when the user picks the negative button of the retry dialog. Once set, finish() closes
     * the page without the exit dialog and without posting RunResultEvent.
     */
    private boolean giveUp = false;
    private TextView titleText;

    private boolean isGym; // define outdoor or gymnasium
    /**
     * Read from the "run_result_need_get_song_list" extra; when true the page shows a stored run
     * and uploads nothing.
     */
    private boolean fromHistory;

    private String bgImageUrl;
    /**
     * Overwritten in readIntentExtras by the "run_record_from" extra, which may be absent and
     * leave it null. It is compared with "run_record_from_history" and "run_record_from_result".
     */
    private String recordFrom = "run_record_from_history";
    /**
     * Set together with bgImageUrl from a non-empty onQrCodeUrl value, and forwarded to the share
     * page as "run_img_url".
     */
    private String imageUrl;
    /**
     * Colon-separated elapsed time, parsed from the last field backwards in base 60; for example
     * "1:02:03" gives 3 + 2*60 + 1*3600 = 3723 seconds.
     */
    private String duration;
    /**
     * Distance in kilometres as a decimal string, read with Float.parseFloat, so a null or
     * non-numeric value throws wherever it is parsed.
     */
    private String distance;
    /**
     * For history entries this is the stored value used as is; for fresh runs computeBpm treats it
     * as a per-minute rate.
     */
    private int bpm;
    private String speed;
    /**
     * Epoch seconds of the stored run, used only for history, where startDate is built from it
     * times 1000.
     */
    private long finishTimeSeconds;
    /**
     * Songs played during the run; for fresh runs it falls back to
     * RunModePlayerManager.getPlayedMusic when the extras left it null. It is copied into records
     * and share bundles.
     */
    private KGMusicWrapper[] musicWrappers;
    private String filePath;
    /**
     * Set once an accepted screenshot arrives; startShareActivity delays the outdoor share while
     * it is still false.
     */
    private boolean screenshotDone = false;
    /**
     * True after a non-empty image URL arrives. While true, onMapScreenShot no longer saves or
     * uploads a new image, and it is one of the two conditions buildAndSubmitRecord waits for.
     */
    private boolean needScreenshot;
    /**
     * Replaced by the gym share image path in prepareBackgroundImage for gym runs, and sent as
     * "run_img_path".
     */
    private String bitmapPath = RunnerDefaults.BITMAP_PATH;

    /**
     * Set when the record upload returns status 1; finish() then closes the page and posts
     * RunResultEvent.
     */
    private boolean saved = false;
    /**
     * Track-point location for a stored run; when it is non-empty the share button is shown and
     * the presenter is asked for the data.
     */
    private String locationListUrl;
    /**
     * Route image of a stored run, loaded with Glide into routeImageView and passed unchanged to
     * the share page.
     */
    private String historyBgPath;

    private RecyclerView songRecyclerView;

    /**
     * True after a non-empty onHistoryUrl, reset by onConfig. While true, onMapScreenShot does not
     * upload the track points again, and it is the second condition buildAndSubmitRecord waits
     * for.
     */
    private boolean hasLocationUrl;
    /**
     * Set when the exit or retry dialog is shown. It lets onMapScreenShot accept a fresh
     * screenshot after screenshotDone, and makes a later successful upload show a toast before the
     * flag is cleared.
     */
    private boolean waitingExitDialog = false;
    private RunResultAdapter songAdapter;
    /**
     * Result of MapMarkerHelper.checkBitmap on a short run's screenshot; together with a non-null
     * mapScreenshot it decides whether the history share gets the bitmap path.
     */
    private boolean bitmapSaved;
    private MessageDialog retryDialog;
    /**
     * Set in onRestoreInstanceState; a screenshot arriving afterwards is neither saved nor
     * uploaded.
     */
    private boolean restoredFromState;
    private MessageDialog exitDialog;
    /**
     * Songs returned for a stored run, used as both the shown list and the share list of non-short
     * history shares.
     */
    private ArrayList<KGSong> songList;
    private RunRecord runRecord;
    /**
     * For fresh runs this is the moment initData runs; for history it is the stored finish time.
     * It feeds the summary text, the record's runtime in seconds and the share's finish time in
     * milliseconds.
     */
    private Date startDate;
    private String finishTimeText;
    /**
     * Cropped, effect-applied map screenshot. It is recycled after a successful upload and again
     * in onDestroy.
     */
    private Bitmap mapScreenshot;
    /**
     * Counts how often a share had to wait for the screenshot and is never reset. Starting from 0,
     * the first two waits raise it to 1 and 2; at 3 startShareActivity shares without the
     * screenshot.
     */
    int shareAttempts = 0;
    /**
     * Raised each time a screenshot comes back with a state other than 1. Any positive value makes
     * the next screenshot accepted whatever its state. initData resets it.
     */
    int screenshotRetryCount = 0;
    private ShareCallbacks.ShareImageCallback presenter;
    /** The state the page was created with; the map view is created from it. */
    private Bundle savedInstanceState;
    /** This page, as the context its helpers take. */
    private final RunResultActivity2 activityContext = this;
    /**
     * Route and summary handed to the share page; built once by whichever of onMapLoaded and
     * onListenData runs first.
     */
    private RunResultData resultData;
    /**
     * In the shown code it is only recycled in onDestroy.
     */
    private Bitmap bitmapCache;
    private RelativeLayout contentLayout;
    /**
     * Tip icon shown for a fresh run shorter than 0.1 km.
     */
    private View resultTipView;
    private RelativeLayout emptyLayout;
    private KGTransImageView closeButton;

    /**
     * Returns this activity, through getHostActivity.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b8e);
        this.savedInstanceState = savedInstanceState;
        if (DebugLog.isTraceEnabled()) {
            DebugLog.trace("结束页回收启动:onCreate");
        }
        // The presenter must exist before initData, because readIntentExtras calls
        // presenter.onShareUser for history entries.
        presenter = new RunSharePresenter(this);
        initTitleAndViews();
        initData();
        // Gym runs have no route to draw; a fresh gym run is submitted at once because its record
        // needs no screenshot or track URL.
        if (isGym) {
            updateMapVisibility(null, false);
            if (!fromHistory) {
                submitRunRecord();
            }
        }
        // Without storage permission the share image is prepared later, in the permission grant
        // handler of shareWithStoragePermission.
        if (KGPermission.hasPermissions(KGApplication.getContext(), Permission.Group.STORAGE)) {
            prepareBackgroundImage();
        }
        if (fromHistory) {
            setTransparentTitle(true);
            getTitleDelegate().setLeftVisibility(View.VISIBLE);
            getTitleDelegate().setTitleTextColor(Color.WHITE);
            backButton.setVisibility(View.GONE);
            StatisticsReporter.report(EasyTraceKeys.RUN_RESULT_HISTORY_SHOW);
        } else {
            getTitleDelegate().setLeftVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            setTransparentTitle(false);
            StatisticsReporter.report(EasyTraceKeys.RUN_RESULT_SHOW);
        }
        if (DebugLog.debugEnabled)
            DebugLog.log("RunnerResultFragment", "savedInstanceState is null: " + (savedInstanceState == null));
        // When both of these flags are on, the map and its backdrop are hidden regardless of the
        // run type.
        if (MapMarkerHelper.isRadioRunnerEnabled() && AudioEffectPreferences.getInstance().getEmptyKeyFlag()) {
            mapView.setVisibility(View.INVISIBLE);
            routeBgView.setVisibility(View.INVISIBLE);
        }
        if (DebugLog.debugEnabled)
            DebugLog.log("RunnerResultFragment", "runRouteMv" + mapView.getVisibility() + "  runRouteBg" + routeBgView.getVisibility() + "   runRoutePic" + routePicView.getVisibility());
    }

    /**
     * Picks and prepares the share image. Gym runs use the gym image path and hide the map.
     * Outdoor runs set the map or static-image visibility for a fresh run from the last known
     * location, then write a PNG placeholder to the outdoor path if no file exists there yet.
     */
    private void prepareBackgroundImage() {
        if (isGym) {
            bitmapPath = StoragePaths.playerRunShareGymImage;
            updateMapVisibility(null, false);
            if (!new File(StoragePaths.playerRunShareGymImage).exists()) {
                Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.ewg);
                // The placeholder is decoded on the calling thread; observeOn(Schedulers.io())
                // only moves the action onto an IO thread.
                rx.Observable.just(placeholder).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleBitmap((Bitmap) o);
                    }

                    public void handleBitmap(Bitmap bitmap) {
                        MapMarkerHelper.cacheBitmap(placeholder);
                    }
                });
            }
        } else {
            if (MapMarkerHelper.isRadioRunnerEnabled() && AudioEffectPreferences.getInstance().getEmptyKeyFlag()) {
                mapView.setVisibility(View.INVISIBLE);
                routeBgView.setVisibility(View.INVISIBLE);
            } else if (!fromHistory) {
                // No last location means no route to show, so the static outdoor image replaces
                // the map.
                if (RunModePlayerManager.getLastLocation(activityContext) == null) {
                    if (mapView != null) {
                        mapView.setVisibility(View.GONE);
                    }
                    routeBgView.setVisibility(View.VISIBLE);
                    routeBgView.setBackgroundColor(Color.parseColor("#5b7aab"));
                    routePicView.setVisibility(View.VISIBLE);
                    routePicView.setImageResource(R.drawable.ewi);
                } else {
                    if (mapView != null) {
                        mapView.setVisibility(View.VISIBLE);
                    }
                    routeBgView.setVisibility(View.INVISIBLE);
                    routePicView.setVisibility(View.INVISIBLE);
                }
            }
            // An existing file at this path is kept; only a missing one is written.
            if (!new File(StoragePaths.playerRunShareOutdoorImage).exists()) {
                Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.ewi);
                rx.Observable.just(placeholder).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleBitmap((Bitmap) o);
                    }

                    public void handleBitmap(Bitmap bitmap) {
                        File f = new File(StoragePaths.runningDir);
                        // The running directory is created first so that the FileOutputStream can
                        // be opened inside it.
                        if (!f.exists()) f.mkdirs();
                        File file = new File(StoragePaths.playerRunShareOutdoorImage);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file);
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            placeholder.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } catch (IOException e) {
                            DebugLog.error(e);
                        } finally {
                            // Closed in finally so the stream is released even after a write
                            // error; a failure to close is ignored.
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    // submit run record
    private void submitRunRecord() {
        // A short run opened from the result page is not uploaded at all; initData has already set
        // giveUp for it.
        if ("run_record_from_result".equals(recordFrom)) {
            if (isShortDistance()) {
                return;
            }
        }
        if (!DisplayUtil.isNetworkAvailable(this)) {
            showUploadFailDialog();
            return;
        }
        runRecord = new RunRecord();
        runRecord.setRunEnv(isGym ? 1 : 2);
        // Duration to seconds; for example "25:30" gives 30*1 + 25*60 = 1530.
        String[] parts = duration.split(":");
        long multiple = 1;
        long exhaust = 0;
        for (int i = parts.length - 1; i > -1; i--) {
            exhaust += Long.parseLong(parts[i]) * multiple;
            multiple *= 60;
        }
        runRecord.setExhaust(exhaust);
        float km = Float.parseFloat(distance);
        // Kilometres to whole metres, for example "2.5" gives 2500.
        runRecord.setDistance((int) (km * 1000));
        // Steps are the per-minute rate times minutes; bpm 160 over 1530 seconds (25.5 minutes)
        // gives 4080.
        runRecord.setWalkingStep((int) (bpm * (exhaust / 60f)));
        // The record takes the start date in whole seconds.
        runRecord.setRuntime(startDate.getTime() / 1000);
        ArrayList list = new ArrayList<>();
        Collections.addAll(list, musicWrappers);
        runRecord.setSongs(list);
        presenter.onRecord(runRecord);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            mapView.callOnClick();
        }
        if (DebugLog.isTraceEnabled()) {
            DebugLog.trace("结束页回收启动:onResume");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (DebugLog.isTraceEnabled()) {
            DebugLog.trace("结束页回收启动:onPause");
        }
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed and cleared only when both references are still set, and both are
        // then nulled so that later callbacks skip the map.
        super.onDestroy();
        if (mapView != null && aMap != null) {
            mapView.onDestroy();
            aMap.clear();
            mapView = null;
            aMap = null;
        }
        if (mapScreenshot != null) {
            mapScreenshot.recycle();
            mapScreenshot = null;
        }
        if (bitmapCache != null) {
            bitmapCache.recycle();
            bitmapCache = null;
        }
        if (DebugLog.isTraceEnabled())
            DebugLog.trace("结束页回收启动:onDestroy");
        getTitleDelegate().release();
        releaseAdapter();
    }

    @Override
    public void onQrCodeUrl(String imageUrlTime) {
        if (TextUtils.isEmpty(imageUrlTime)) {
            needScreenshot = false;
            showUploadFailDialog();
            return;
        }
        imageUrl = imageUrlTime;
        bgImageUrl = imageUrlTime;
        needScreenshot = true;
        buildAndSubmitRecord();
    }

    @Override
    public void onHistoryUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            hasLocationUrl = false;
            showUploadFailDialog();
            return;
        }
        hasLocationUrl = true;
        this.filePath = path;
        buildAndSubmitRecord();
    }

    @Override
    public void onConfig(String img) {
        hasLocationUrl = false;
    }

    /**
     * Runs after each of the two URL callbacks and submits only when both have succeeded, so
     * whichever arrives second sends the record. It uses the same duration, distance and step
     * arithmetic as submitRunRecord, and adds the image URL and track-point path.
     */
    private void buildAndSubmitRecord() {
        if (DebugLog.debugEnabled)
            DebugLog.log("RunnerResultFragment", "图片地址:" + bgImageUrl + " 文件地址" + filePath);
        if (hasLocationUrl && needScreenshot) {
            runRecord = new RunRecord();
            if (DebugLog.debugEnabled)
                DebugLog.log("RunnerResultFragment", "开始整理数据");
            runRecord.setRunEnv(isGym ? 1 : 2);
            String[] parts = duration.split(":");
            long exhaust = 0;
            long carry = 1;
            for (int i = parts.length - 1; i > -1; i--) {
                exhaust += Long.parseLong(parts[i]) * carry;
                carry *= 60;
            }
            runRecord.setExhaust(exhaust);
            float km = Float.parseFloat(distance);
            runRecord.setDistance((int) (km * 1000));
            runRecord.setWalkingStep((int) (bpm * (exhaust / 60f)));
            runRecord.setRuntime(startDate.getTime() / 1000);
            runRecord.setTrackPic(bgImageUrl);
            runRecord.setTrackPoint(filePath);
            ArrayList list = new ArrayList<>();
            Collections.addAll(list, musicWrappers);
            runRecord.setSongs(list);
            if (DebugLog.debugEnabled)
                DebugLog.log("RunnerResultFragment", "整理数据完毕");
            if (DebugLog.debugEnabled)
                DebugLog.log("RunnerResultFragment", "开始上传数据");
            presenter.onRecord(runRecord);
        }
    }

    @Override
    public void onResultLogSaved(RunSaveResultLogProtocol.Response res) {
        if (res == null) {
            showUploadFailDialog();
            return;
        }
        if (res.getStatus() == 1) {
            if (DebugLog.debugEnabled)
                DebugLog.log("RunnerResultFragment", "数据上传成功");
            saved = true;
            // The success toast appears only if the user has already been shown the exit or retry
            // dialog.
            if (waitingExitDialog) {
                showToast("上传成功");
                waitingExitDialog = false;
            }
            if (mapScreenshot != null) {
                mapScreenshot.recycle();
            }
        } else {
            // For either of these two error codes the upload is not offered again: giveUp lets the
            // page close without the exit dialog.
            if (res.getErrorcode() == 20010 || res.getErrorcode() == 20027) {
                if (DebugLog.isTraceEnabled()) {
                    showToast("跑步数据异常，上传失败,原因:" + res.getErrorcode());
                } else {
                    showToast("跑步数据异常，上传失败");
                }
                // No retry dialog follows this branch, unlike the other failures.
                giveUp = true;
            } else {
                showUploadFailDialog();
            }
        }
        if (DebugLog.debugEnabled)
            DebugLog.log("RunnerResultFragment", "重置:isGiveUp:" + giveUp + "  isSave:" + saved);
    }

    @Override
    public void onSongListLoaded(RunHistorySongListProtocol.Response res) {
        if (res.getStatus() == 1) {
            songList = res.getData().getSongs();
            showSongList(songList);
        } else {
            showSongList((ArrayList<KGSong>) null);
            showToast("获取歌曲失败");
        }
    }

    @Override
    public void onListenData(List<RunLocationBss> bs) {
        if (bs.size() > 1) {
            DebugLog.warn("alee", "runLocationBsses:" + bs.get(0).toString() + " " + bs.get(1).toString());
        }
        if (aMap != null) {
            aMap.getUiSettings().setLogoBottomMargin(-100);
            if (bs.size() < 1) {
                return;
            }
            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
                routeBgView.setVisibility(View.GONE);
                routePicView.setVisibility(View.GONE);
            }
            RunLocationBss start, end;
            // A single point is used as both start and end, so both markers land on the same spot.
            if (bs.size() == 1) {
                RunLocationBss curLoc = bs.get(0);
                start = curLoc;
                end = curLoc;
            } else {
                start = bs.get(0);
                end = bs.get(bs.size() - 1);
            }
            if (start != null && end != null) {
                LatLng state = new LatLng(start.getLatitude(), start.getLongitude());
                LatLng ends = new LatLng(end.getLatitude(), end.getLongitude());
                ArrayList<LatLng> ll = new ArrayList<>();
                for (int i = 0; i < bs.size(); i++) {
                    RunLocationBss mark = bs.get(i);
                    ll.add(new LatLng(mark.getLatitude(), mark.getLongitude()));
                }
                // The raw points are filtered before they are drawn, bounded and stored as track
                // points.
                List<LatLng> latLngList = MapMarkerHelper.filterRoute(ll);
                if (resultData == null) {
                    resultData = new RunResultData();
                    resultData.setDuration(duration);
                    resultData.setDistance(distance);
                    resultData.setBpm(computeBpm());
                    resultData.setSpeed(speed);
                    resultData.setRunMode(isGym ? 1 : 2);
                    resultData.setStartPoint(new GeoPoint(start.getLatitude(), start.getLongitude()));
                    resultData.setEndPoint(new GeoPoint(end.getLatitude(), end.getLongitude()));
                    ArrayList<GeoPoint> points = new ArrayList<>();
                    for (int i = 0; i < latLngList.size(); i++) {
                        points.add(GeoPoint.fromLatLng(latLngList.get(i)));
                    }
                    resultData.setTrackPoints(points);
                }
                // The bounds come from the filtered route, so the camera fits exactly what is
                // drawn.
                LatLngBounds boundsLatLngBounds = MapMarkerHelper.computeBounds(latLngList);
                MapMarkerHelper.addMarker(aMap, state, R.drawable.fhd);
                MapMarkerHelper.addMarker(aMap, ends, R.drawable.dqc);
                MapMarkerHelper.drawRoute(aMap, latLngList, false);
                moveCameraToRoute(latLngList, boundsLatLngBounds);
            } else {
                if (mapView != null) {
                    mapView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void setLoadingState(boolean loading) {
        songAdapter.setOutdoorMode(loading);
    }

    /**
     * With isOutdoor true the map is shown and the backdrop removed. With false the map is made
     * invisible, keeping its layout space, and the backdrop is shown with the gym image; the
     * bitmap argument is not read.
     */
    public void updateMapVisibility(Bitmap bitmap, boolean isOutdoor) {
        mapView.setVisibility(isOutdoor ? View.VISIBLE : View.INVISIBLE);
        if (isOutdoor) {
            routeBgView.setVisibility(View.GONE);
        } else {
            routeBgView.setVisibility(View.VISIBLE);
            routePicView.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ewg));
            routeBgView.setBackgroundColor(Color.parseColor("#89a1ca"));
        }
    }

    /**
     * The title delegate must be enabled and initialised before getTitleDelegate is used, and
     * setListeners binds the view fields that the rest of onCreate relies on.
     */
    private void initTitleAndViews() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setLeftIcon(R.drawable.aus);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setDividerVisible(false);
        findViewById(R.id.z3).setVisibility(View.GONE);
        findViewById(R.id.yw).setVisibility(View.INVISIBLE);
        setListeners();
    }

    /**
     * Every view field is looked up here; calling any other method that uses them before this one
     * would fail on null.
     */
    private void bindViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.dbi);
        songRecyclerView = (RecyclerView) findViewById(R.id.j44);
        emptyLayout = (RelativeLayout) findViewById(R.id.dxj);
        closeButton = (KGTransImageView) findViewById(com.zaltatro.common.R.id.close_iv);
        titleText = (TextView) findViewById(R.id.dxo);
        mapView = (TextureMapView) findViewById(R.id.dbe);
        routePicView = (ImageView) findViewById(R.id.dbf);
        routeImageView = (ImageView) findViewById(R.id.j3z);
        routeBgView = findViewById(R.id.j3y);
        bottomLayout = (LinearLayout) findViewById(R.id.j3p);
        mapLoadingView = findViewById(R.id.j40);
        backButton = findViewById(R.id.j41);
        shareButton = findViewById(R.id.j45);
        resultTipView = findViewById(R.id.j42);
    }

    /**
     * Binds the views first, so the listeners below can be attached to them.
     */
    private void setListeners() {
        bindViews();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable e) {
                }
                // Sharing needs a network, and on a mobile network the offline environment setting
                // shows its dialog instead.
                if (!DisplayUtil.isNetworkAvailable(RunResultActivity2.this)) {
                    ToastUtils.show(activityContext, activityContext.getString(R.string.bnf));
                    return;
                }
                if (DisplayUtils.isMobileNetwork(getHostActivity()) && !EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getHostActivity());
                    return;
                }
                StatisticsReporter.report(EasyTraceKeys.RUN_RESULT_SHARE_CLICK);
                // History entries and short runs share stored data directly. A fresh run that is
                // long enough goes through the storage permission check, because its share image
                // is written to storage.
                if (fromHistory || isShortDistance()) {
                    startShareActivityFromHistory();
                } else {
                    shareWithStoragePermission();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable e) {
                }
                StatisticsReporter.report(EasyTraceKeys.RUN_RESULT_BACK_CLICK);
                // Caches are cleared before finish() only when it closes the page. If the exit
                // dialog is shown instead, they are cleared when the user chooses to exit.
                if (fromHistory || saved || giveUp) {
                    clearMusicCache();
                }
                finish();
            }
        });
        // Same exit handling as the back button, without the statistics report.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                if (fromHistory || saved || giveUp) {
                    clearMusicCache();
                }
                finish();
            }
        });
        setShowTitle(false);
    }

    /**
     * With the permission held, sharing starts at once. Otherwise the permission is requested, and
     * once granted the share image is prepared before sharing.
     */
    private void shareWithStoragePermission() {
        if (KGPermission.hasPermissions(KGApplication.getContext(), Permission.Group.STORAGE)) {
            startShareActivity();
        } else {
            KGPermission.with(KGCommonApplication.getContext())
                    .runtime()
                    .permission(Permission.Group.STORAGE)
                    .rationale(new KGCommonRational.Builder(this).setTitleResId(R.string.ny)
                            .setContentResId(com.zaltatro.common.R.string.comm_rational_storage_content_run_share)
                            .setLocationResId(R.string.no)
                            .build())
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            onStorageGranted(data);
                        }

                        public void onStorageGranted(List<String> data) {
                            prepareBackgroundImage();
                            // Uses the same counter as startShareActivity. While the outdoor
                            // screenshot is missing, the handler waits one second and then hands
                            // over to startShareActivity, which may wait again.
                            if (!screenshotDone && !isGym) {
                                shareAttempts++;
                                if (shareAttempts < 3) {
                                    showToast("保存图片中...");
                                    shareButton.postDelayed(() -> captureAgain(), 1000);
                                }
                            } else {
                                startShareActivity();
                            }
                        }

                        private void captureAgain() {
                            startShareActivity();
                        }
                    })
                    .start();
        }
    }

    @Override
    public void onBackPressed() {
        if ("run_record_from_history".equals(recordFrom)) {
            clearMusicCache();
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        if (fromHistory) {
            EventBus.getDefault().post(new RunResultEvent());
            super.finish();
        } else if (saved) {
            EventBus.getDefault().post(new RunResultEvent());
            super.finish();
        } else if (giveUp) {
            super.finish();
        } else {
            showExitConfirmDialog();
        }
    }

    // dialog when user leaves while the upload is not finished
    private void showExitConfirmDialog() {
        if (exitDialog == null) {
            exitDialog = new MessageDialog.Builder(this).setTitle("提示").setMessageText("跑步数据上传中，确认退出？").setNegativeText("退出").setPositiveText("继续上传").setCancelable(false).setCanceledOnTouchOutside(false).setButtonMode(2).setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (DebugLog.isTraceEnabled()) {
                        DebugLog.warn("RunnerResultFragment", "showIsSaving:onPositiveClick");
                    }
                    if (!DisplayUtil.isNetworkAvailable(RunResultActivity2.this)) {
                        ToastUtils.show(activityContext, activityContext.getString(R.string.bnf));
                        return;
                    }
                    if (DisplayUtils.isMobileNetwork(getHostActivity()) && !EnvManager.isOnline()) {
                        DisplayUtils.showOfflineDialog(getHostActivity());
                        return;
                    }
                    if (isGym) {
                        submitRunRecord();
                    } else {
                        scheduleMapScreenShot(618);
                    }
                }

                @Override
                public void onNegativeClick() {
                    // Calls the superclass finish directly, so the override's check does not show
                    // this dialog again.
                    clearMusicCache();
                    EventBus.getDefault().post(new RunResultEvent());
                    RunResultActivity2.super.finish();
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            }).create();
        }
        // Marks that the user was asked, so a late successful upload shows its toast and a new
        // screenshot is accepted.
        waitingExitDialog = true;
        exitDialog.show();
    }

    /**
     * For outdoor runs without a screenshot it re-posts itself every second while fewer than three
     * attempts have been counted, then shares anyway. The bundle carries the summary, songs, image
     * path or URL and resultData for RunShareActivity2.
     */
    private void startShareActivity() {
        if (!screenshotDone && !isGym) {
            shareAttempts++;
            if (shareAttempts < 3) {
                showToast("保存图片中...");
                shareButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startShareActivity();
                    }
                }, 1000);
                return;
            }
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(getHostActivity(), EasyTraceEvent.RUN_RESULT_TRACE));
        Bundle bundle = new Bundle();
        // At most the first three played songs, or null when none are known.
        bundle.putParcelableArrayList("run_result_top3_music", getTop3Music());
        bundle.putParcelableArray("run_result_song_list", musicWrappers);
        bundle.putInt("run_result_total_music_count", musicWrappers != null ? musicWrappers.length : 0);
        bundle.putString("run_result_duration", duration);
        bundle.putString("run_result_distance", distance);
        bundle.putInt("run_result_bpm", computeBpm());
        bundle.putString("run_result_speed", speed);
        // Despite the key, this is startDate, which for a fresh run is when the page was opened.
        bundle.putLong("run_result_finish_time", startDate.getTime());
        bundle.putString("run_img_path", TextUtils.isEmpty(bitmapPath) ? "" : bitmapPath);
        bundle.putString("run_img_url", !TextUtils.isEmpty(imageUrl) ? imageUrl : "");
        bundle.putSerializable("run_result_object", resultData);
        bundle.putBoolean("run_result_gym", isGym);
        Intent intent = new Intent(getActivity(), RunShareActivity2.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sends the share page the history flag and the stored image path. The screenshot path is
     * added only when a short run's screenshot exists and passed checkBitmap.
     */
    private void startShareActivityFromHistory() {
        BackgroundServiceUtil.trace(new EasyTraceTask(getHostActivity(), EasyTraceEvent.RUN_RESULT_TRACE));
        Bundle bundle = new Bundle();
        bundle.putBoolean("run_result_need_get_song_list", true);
        if (mapScreenshot != null && bitmapSaved) {
            bundle.putString("run_result_bitmap_url", RunnerDefaults.BITMAP_PATH);
        } else {
            if (DebugLog.isTraceEnabled() && !isGym) {
            }
        }
        // Short runs use the local played songs; other history shares use the server list for both
        // the top songs and the count.
        if (isShortDistance()) {
            bundle.putParcelableArrayList("run_result_top3_music", getTop3Music());
            bundle.putParcelableArray("run_result_song_list", musicWrappers);
            bundle.putInt("run_result_total_music_count", musicWrappers != null ? musicWrappers.length : 0);
        } else {
            bundle.putParcelableArrayList("run_result_top3_music", songList);
            bundle.putInt("run_result_total_music_count", songList != null ? songList.size() : 0);
        }
        bundle.putString("run_result_duration", duration);
        bundle.putString("run_result_distance", distance);
        bundle.putInt("run_result_bpm", computeBpm());
        bundle.putString("run_result_speed", speed);
        bundle.putLong("run_result_finish_time", startDate.getTime());
        bundle.putString("run_img_path", historyBgPath);
        bundle.putSerializable("run_result_object", resultData);
        bundle.putBoolean("run_result_gym", isGym);
        Intent intent = new Intent(getActivity(), RunShareActivity2.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 计算bpm
    private int computeBpm() {
        if (fromHistory)
            return bpm;
        String elapsedTime = duration;
        String[] parts = elapsedTime.split(":");
        long multiple = 1;
        long exhaust = 0;
        for (int i = parts.length - 1; i > -1; i--) {
            exhaust += Long.parseLong(parts[i]) * multiple;
            multiple *= 60;
        }
        int ret = (int) (bpm * (exhaust / 60f));
        // A zero duration would divide by zero in the next step, so it returns 0.
        if (exhaust == 0) {
            return 0;
        }
        int bpms = (int) (ret * 60 / exhaust);
        return bpms;
    }

    /**
     * Reads the extras, then fills the summary and list, and creates the map last; initMap needs
     * savedInstanceState and must run before onMapLoaded can fire.
     */
    private void initData() {
        readIntentExtras();
        titleText.setText(getString(com.zaltatro.common.R.string.kg_runmode_result_title)); // 设置运动报告标题
        // A fresh run under 0.1 km is marked given up at once, so leaving never waits for an
        // upload, and the tip icon is shown.
        if(!"run_record_from_history".equals(recordFrom)) {
            if(isShortDistance()) {
                giveUp = true;
                resultTipView.setVisibility(View.VISIBLE);   // 提示图标的显示
            } else {
                resultTipView.setVisibility(View.GONE);
            }
        }
        songRecyclerView.setLayoutManager(new LinearLayoutManager(this));// 列表布局
        songAdapter = new RunResultAdapter(this);
        songRecyclerView.setAdapter(songAdapter);
        if (fromHistory) {
            // The stored finish time is in seconds; Date takes milliseconds.
            startDate = new Date(finishTimeSeconds * 1000);
        } else {
            startDate = new Date();
        }
        finishTimeText = DateUtils2.format(startDate, "yyyy-MM-dd HH:mm");
        songAdapter.updateSummary(finishTimeText, distance, duration, speed, computeBpm(), isGym);
        if (!fromHistory) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            // A history entry offers sharing only when it has a track-point location or is a gym
            // run.
            if (!TextUtils.isEmpty(locationListUrl) || isGym) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
        if (!fromHistory) {
            // The extras never set musicWrappers in the shown code, so fresh runs take the
            // player's played songs here.
            if (musicWrappers == null) {
                musicWrappers = RunModePlayerManager.getPlayedMusic();
            }
            ArrayList<KGSong> songs = new ArrayList<>();
            if (musicWrappers != null) {
                for (int i = 0; i < musicWrappers.length; i++) {
                    KGSong song = new KGSong("跑步听歌结束");
                    KGMusicWrapper kgMusicWrapper = musicWrappers[i];
                    song.setHash(kgMusicWrapper.getHash());// 设置歌曲的hash值
                    String displayName = kgMusicWrapper.getDisplayName();// 获取歌曲信息(歌手名-歌曲名)
                    String songName;
                    String singerName;
                    // An unparsed wrapper whose singer name equals this resource string shows that
                    // string as the song name and the album name as the singer.
                    if (!kgMusicWrapper.isParsed() && kgMusicWrapper.getSong().getSingerName().equals(getResources().getString(R.string.cw0))) {
                        songName = getResources().getString(R.string.cw0);
                        singerName = kgMusicWrapper.getSong().getAlbumName();
                    } else {
                        String[] splitSongInfo = SongNameParser.parse(displayName);// 获取歌曲信息(歌手名与歌曲名分离)
                        singerName = splitSongInfo[1];// 获取歌曲歌手名
                        songName = splitSongInfo[0];// 获取歌曲歌曲名
                    }
                    song.setSingerName(singerName);
                    song.setSongName(songName);
                    songs.add(song);
                }
            }
            showSongList(songs);
        }
        // Map creation comes after the data is read, so onMapLoaded sees the final isGym,
        // fromHistory and duration values.
        initMap();
        screenshotRetryCount = 0;
    }

    private void showSongList(ArrayList<KGSong> songs) {
        titleText.requestFocus();
        titleText.setFocusableInTouchMode(true);
        songAdapter.setSongs(songs);
        titleText.requestFocus();
        titleText.setFocusableInTouchMode(true);
    }

    // 显示地图
    private void initMap() {
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        configMapUiSettings();
        aMap.setOnMapLoadedListener(this);
        addPlaceholderOverlay();
    }

    /**
     * Stretches a 50x50 black bitmap over latitudes -89 to 90 and longitudes -179 to 179 at 0.8
     * transparency, laying a dark tint over the map tiles.
     */
    private void addPlaceholderOverlay() {
        Bitmap empty = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        empty.eraseColor(Color.parseColor("#000000"));
        LatLngBounds WORLD = new LatLngBounds(
                new LatLng(-89d, -179d), new LatLng(90d, 179d));
        aMap.addGroundOverlay(new GroundOverlayOptions()
                .transparency(0.8f)
                .zIndex(10)
                .positionFromBounds(WORLD)
                .image(BitmapDescriptorFactory.fromBitmap(empty)));
    }

    /**
     * Gestures stay enabled while the zoom, scale, compass and location buttons are hidden.
     */
    private void configMapUiSettings() {
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomGesturesEnabled(true); // 是否打开手势缩放功能
        settings.setZoomControlsEnabled(false);  // 是否显示缩放按钮
        settings.setAllGesturesEnabled(true); // 设置所有具体手势接口可用或不可用
        settings.setScaleControlsEnabled(false); // 是否显示比例尺
        settings.setCompassEnabled(false); // 是否显示指南针
        settings.setMyLocationButtonEnabled(false); // 地图右下角回到定位默认位置button是否显示
        settings.setLogoPosition(-100); // 地图高德logo是否显示
    }

    // read the run parameters from the intent extras
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        recordFrom = bundle.getString("run_record_from");
        fromHistory = bundle.getBoolean("run_result_need_get_song_list");
        if (fromHistory) {
            isGym = bundle.getBoolean("run_result_gym");
            duration = bundle.getString("run_result_duration");
            distance = bundle.getString("run_result_distance");
            bpm = bundle.getInt("run_result_bpm", 0);
            speed = bundle.getString("run_result_speed");
            finishTimeSeconds = bundle.getLong("run_result_finish_time");
            historyBgPath = bundle.getString("run_result_history_bg");
            locationListUrl = bundle.getString("run_location_list_url");
            if (!TextUtils.isEmpty(locationListUrl)) {
                // This sets the share button before initData applies the same rule again, so the
                // views must already be bound.
                shareButton.setVisibility(View.VISIBLE);
                presenter.onShareUser(locationListUrl);
                loadRunDetail();
            } else {
                if (isGym) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
                // Without a stored route image only the run detail is requested. With one, the
                // loading view is shown until Glide delivers the image into routeImageView.
                if (TextUtils.isEmpty(historyBgPath)) {
                    loadRunDetail();
                } else {
                    // 加载路线图片
                    if (DebugLog.isTraceEnabled())
                        DebugLog.log("dfs", "请求显示图片url " + routeImageView);
                    showMapLoading();
                    com.bumptech.glide.Glide.with(this).load(historyBgPath).placeholder(R.drawable.ewi).dontAnimate().into(new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                            showDrawable((com.bumptech.glide.load.resource.drawable.GlideDrawable) o, glideAnimation);
                        }

                        public void showDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> anim) {
                            routeImageView.setImageDrawable(drawable);
                            hideMapLoading();
                        }
                    });
                    routeImageView.setVisibility(View.VISIBLE);
                    loadRunDetail();
                }
            }
        } else {
            isGym = !AudioEffectPreferences.getInstance().isOutsideRunMode();
            duration = bundle.getString("run_result_duration");
            distance = bundle.getString("run_result_distance");
            bpm = bundle.getInt("run_result_bpm", 0);
            speed = bundle.getString("run_result_speed");
        }
    }

    private void hideMapLoading() {
        mapLoadingView.setVisibility(View.GONE);
    }

    private void showMapLoading() {
        mapLoadingView.setVisibility(View.VISIBLE);
    }

    // request the run detail info
    private void loadRunDetail() {
        presenter.onDuration(finishTimeSeconds);
    }

    @Override
    public void onMapLoaded() {
        if (fromHistory) {
            return;
        }
        if (DebugLog.debugEnabled)
            DebugLog.log("RunnerResultFragment", "onMapLoaded");
        if (aMap != null) {
            aMap.getUiSettings().setLogoBottomMargin(-100);
        }
        // 非历史跑步记录
        RunMaplocation startLoc = RunModePlayerManager.getStartLocation(getHostActivity());
        RunMaplocation endLoc = RunModePlayerManager.getEndLocation(getHostActivity());
        if (startLoc != null && endLoc != null) {
            // 判断是否有定位数据
            if (DebugLog.debugEnabled)
                DebugLog.log("RunnerResultFragment", "onMapLoaded succ");
            LatLng start = new LatLng(startLoc.getLatitude(), startLoc.getLongitude());
            LatLng end = new LatLng(endLoc.getLatitude(), endLoc.getLongitude());
            ArrayList<LatLng> latLngs = RunModePlayerManager.getRoutePoints(getHostActivity());
            RunMaplocation lastLoc = RunModePlayerManager.getLastLocation(getHostActivity());
            // filter 掉一下不必要的点
            List<LatLng> fs = MapMarkerHelper.filterRoute(latLngs);
            // An empty filtered route shows the static image; the markers and route calls below
            // still run with the empty list.
            if (fs.size() < 1) {
                // 隐藏地图
                if (mapView != null) {
                    mapView.setVisibility(View.GONE);
                }
                routeBgView.setVisibility(View.VISIBLE);
                routeBgView.setBackgroundColor(Color.parseColor("#5b7aab"));
                routePicView.setVisibility(View.VISIBLE);
                routePicView.setImageResource(R.drawable.ewi);
            } else {
                // 移动地图显示区域
                if (lastLoc != null) {
                    // This zoom-18 move is replaced by moveCameraToRoute further down.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude()), 18));
                }
            }
            // The share data is built once, from whichever of this method or onListenData runs
            // first. Later calls reuse it.
            if (resultData == null) {
                resultData = new RunResultData();
                resultData.setDuration(duration);
                resultData.setDistance(distance);
                resultData.setBpm(computeBpm());
                resultData.setSpeed(speed);
                resultData.setRunMode(isGym ? 1 : 2);
                resultData.setStartPoint(new GeoPoint(startLoc.getLatitude(), startLoc.getLongitude()));
                resultData.setEndPoint(new GeoPoint(endLoc.getLatitude(), endLoc.getLongitude()));
                ArrayList<GeoPoint> points = new ArrayList<>();
                for (int i = 0; i < fs.size(); i++) {
                    points.add(GeoPoint.fromLatLng(fs.get(i)));
                }
                resultData.setTrackPoints(points);
            }
            // The bounds are computed from the filtered points so that they match the drawn route.
            LatLngBounds bounds = MapMarkerHelper.computeBounds(fs);
            MapMarkerHelper.addMarker(aMap, start, R.drawable.fhd);
            MapMarkerHelper.addMarker(aMap, end, R.drawable.dqc);
            MapMarkerHelper.drawRoute(aMap, fs, false);
            moveCameraToRoute(fs, bounds);
            // The 1250 ms delay gives the map time to render the markers and route before the
            // capture.
            if (lastLoc != null) {
                scheduleMapScreenShot(1250);
            }
        } else {
            if (mapView != null) {
                // 没有定位，如果上次退出的地点，就显示上次的地点
                RunMaplocation loc = RunModePlayerManager.getLastLocation(activityContext);
                if (loc != null) {
                    mapView.setVisibility(View.VISIBLE);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 18));
                    scheduleMapScreenShot(1250);
                } else {
                    mapView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (DebugLog.debugEnabled)
                    DebugLog.log("RunnerResultFragment", "onMapLoaded error");
            }
        }
    }

    /**
     * With more than one point the route bounds are fitted with 50 dp sides, 75 dp top and a
     * bottom padding of the screen height minus 300 dp. On a 1920 px screen at density 3 that is
     * 150, 225 and 1020 px, leaving 675 px of height for the route. Otherwise it centres on the
     * player's start location at zoom 18.
     */
    private void moveCameraToRoute(List<LatLng> latLngs, LatLngBounds bounds) {
        if (latLngs != null && latLngs.size() > 1) {
            int paddingBottom = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(activityContext, 300f);
            int paddingTop = DisplayUtils.dpToPx(activityContext, 75f);
            int paddingSide = DisplayUtils.dpToPx(activityContext, 50f);

            aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, paddingSide, paddingSide, paddingTop, paddingBottom));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MapMarkerHelper.toLatLng(RunModePlayerManager.getStartLocation(getHostActivity())), 18));
        }
    }

    // 获取截屏
    private void scheduleMapScreenShot(long delay) {
        if (fromHistory) {
            return;
        }
        if (DebugLog.debugEnabled)
            DebugLog.log("RunnerResultFragment", "startMapScreenShot");
        if ("run_record_from_result".equals(recordFrom) && RunModePlayerManager.getLastLocation(activityContext) == null) {
            return;
        }
        if (isGym) {
            return;
        }
        if (!DisplayUtil.isNetworkAvailable(this)) {
            showUploadFailDialog();
            return;
        }
        // 其它情况下开始截图
        shareButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取截屏
                if (DebugLog.debugEnabled)
                    DebugLog.log("RunnerResultFragment", "MapUtils.getMapScreenShot");
                // Passes this activity as the listener, so the result comes back through
                // onMapScreenShot.
                MapMarkerHelper.takeScreenshot(aMap, mapView, RunResultActivity2.this);
            }
        }, delay);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        if (DebugLog.debugEnabled)
            DebugLog.log("RunnerResultFragment", "onMapScreenShot1");
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int state) {
        if (DebugLog.debugEnabled)
            DebugLog.log("RunnerResultFragment", "onMapScreenShot2,state:" + state);
        if (isShortDistance()) {
            mapScreenshot = BitmapUtils.applyEffect(cropBitmap(bitmap),0,3);
            MapMarkerHelper.checkBitmap(mapScreenshot, new MapMarkerHelper.BitmapCheckCallback() {
                @Override
                public void onResult(boolean isValid) {
                    bitmapSaved = isValid;
                }
            });
            return;
        }
        // After a capture has been accepted, later ones are ignored unless the user has been shown
        // the exit or retry dialog.
        if (screenshotDone && !waitingExitDialog) {
            return;
        }
        if (state == 1 || screenshotRetryCount > 0) {
            if (DebugLog.debugEnabled)
                DebugLog.log("RunnerResultFragment", "onMapScreenShot success");
            screenshotDone = true;
            if (bitmap != null && !bitmap.isRecycled()) {
                if (!needScreenshot) {
                    // After state restoration the capture is kept neither on disk nor on the
                    // server.
                    if (restoredFromState) {
                        return;
                    }
                    Bitmap croped = cropBitmap(bitmap);
                    croped =  BitmapUtils.applyEffect(croped,0,3);
                    if (DebugLog.debugEnabled)
                        DebugLog.log("RunnerResultFragment", "onMapScreenShot 保存截图到SD卡");
                    // 保存图片到本地
                    MapMarkerHelper.saveToSdCard(croped);
                    mapScreenshot = croped;
                    if (DebugLog.debugEnabled)
                        DebugLog.log("RunnerResultFragment", "onMapScreenShot 上传图片到云存储");
                    // 上传图片
                    presenter.onBitmap(croped);
                }
                if (!hasLocationUrl) {
                    List<RunMaplocation> routePoint = RunModePlayerManager.getLocationList(getHostActivity());
                    // 上传轨迹点
                    if (routePoint.size() > 2) {
                        ArrayList<RunLocationBss> bss = new ArrayList<>();
                        for (int i = 0; i < routePoint.size(); i++) {
                            // RunLocationBss takes longitude before latitude, then accuracy.
                            RunLocationBss runLocationBss = new RunLocationBss(routePoint.get(i).getLongitude(), routePoint.get(i).getLatitude(), routePoint.get(i).getAccuracy());
                            bss.add(runLocationBss);
                        }
                        Gson gson = new Gson();
                        String s = gson.toJson(bss);
                        presenter.onSavePath(s);
                    }
                }
            } else {
                if (DebugLog.debugEnabled)
                    DebugLog.log("RunnerResultFragment", "onMapScreenShot bmp is null");
                showUploadFailDialog();
            }
        } else {
            if (DebugLog.debugEnabled)
                DebugLog.log("RunnerResultFragment", "onMapScreenShot Rendering ");
            screenshotRetryCount += 1;
            scheduleMapScreenShot(618);
        }
    }

    /**
     * Returns the input unchanged when it has a zero dimension or is smaller than the map view in
     * either direction.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 0 && height > 0) {
            int mapWidth = mapView.getMeasuredWidth();
            int mapHeight = mapView.getMeasuredHeight();
            if (mapHeight <= height && mapWidth <= width) {
                // The crop applies only when the capture is at least as large as the map view. It
                // keeps a top-left square whose side is the smaller view dimension. For example, a
                // 1080x1920 capture becomes 1080x1080.
                int side = Math.min(mapWidth, mapHeight);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, side, side, null, false);
            }
        }
        return bitmap;
    }

    /**
     * The callbacks may arrive off the main thread, so the dialog is always shown on the main
     * thread.
     */
    private void showUploadFailDialog() {
        if (ThreadUtils.isMainThread()) {
            showRetryUploadDialog();
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showRetryUploadDialog();
                }
            });
        }
    }

    // dialog when failed to upload record
    private void showRetryUploadDialog() {
        // The dialog is built once. Its positive button retries like the exit dialog but without
        // the network checks, and its negative button sets giveUp so the page can close.
        if (retryDialog == null) {
            retryDialog = new MessageDialog.Builder(this).setTitle("提示").setMessageText("当前网络差，上传跑步记录失败").setNegativeText("放弃上传").setPositiveText("重新上传").setCancelable(false).setCanceledOnTouchOutside(false).setButtonMode(2).setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (isGym) {
                        submitRunRecord();
                    } else {
                        scheduleMapScreenShot(618);
                    }
                }

                @Override
                public void onNegativeClick() {
                    giveUp = true;
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            }).create();
        }
        // Shown 618 ms later; any open exit dialog is cancelled first so only one dialog is
        // visible.
        shareButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingExitDialog = true;
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.cancel();
                }
                retryDialog.show();
            }
        }, 618);
    }

    /**
     * Clears the played-music, location and route caches of RunModePlayerManager, which initData
     * and onMapLoaded read for fresh runs.
     */
    private void clearMusicCache() {
        RunModePlayerManager.clearPlayedMusic();
        RunModePlayerManager.clearLocationCache();
        RunModePlayerManager.clearRouteCache();
    }

    private void releaseAdapter() {
        songAdapter.notifyResultListener();
    }

    /**
     * Copies at most the first three songs; 5 songs give 3, 2 give 2, and a null array gives null.
     */
    private ArrayList<KGMusicWrapper> getTop3Music() {
        if (musicWrappers != null && musicWrappers.length >= 0) {
            ArrayList<KGMusicWrapper> arrayList = new ArrayList<>();
            for (int i = 0; i < musicWrappers.length && i < 3; i++) {
                arrayList.add(musicWrappers[i]);
            }
            return arrayList;
        } else {
            return null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DebugLog.isTraceEnabled()) {
            DebugLog.trace("结束页回收启动:onStart");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state into the bundle that initMap later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
        if (DebugLog.isTraceEnabled())
            DebugLog.trace("结束页回收启动:onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (DebugLog.isTraceEnabled())
            DebugLog.trace("结束页回收启动:onRestoreInstanceState1");
        // Blocks saving and uploading of a screenshot taken after the page was recreated.
        restoredFromState = true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        if (DebugLog.isTraceEnabled())
            DebugLog.trace("结束页回收启动:onRestoreInstanceState2");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (DebugLog.isTraceEnabled()) {
            DebugLog.trace("结束页回收启动:onRestart");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DebugLog.isTraceEnabled())
            DebugLog.trace("结束页回收启动:onStop");
    }

    /**
     * Under 0.1 km counts as short: "0.05" is short, "0.1" is not. A null or non-numeric distance
     * throws.
     */
    private boolean isShortDistance() {
        float km = Float.parseFloat(distance);
        return km < 0.1f;
    }

    public AbsBaseActivity getHostActivity() {
        return this;
    }

    public void setShowTitle(boolean b) {

    }

    @Override
    public void onMessage(String locationJson) {

    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }
}
