/*
 * Lists local audio files the user may upload, plays a preview of one on tap, and sends the chosen
 * file back through an EventBus event. onCreate reads the page id and select command from the
 * intent, derives the size limit, builds the views and adapter, then loads once the storage
 * permission is granted. Loading queries the media store on an io thread and filters out
 * unsuitable files. It then drops entries whose size repeats and shows the rest newest first on
 * the main thread. Playback state changes come back through refreshList.
 */
package com.zaltatro.android.app.flexowebview.uploadaudio;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.uploadaudio.event.AudioSelectedEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id = 312987978)
public class WebViewSelectAudioActivity extends KGSwipeBackActivity implements AudioListAdapter.AudioSelectListener {

    private final String TAG = "upload.WebViewSelectAudio";

    private KGRecyclerView recyclerView;
    private AudioListAdapter audioListAdapter;
    private AudioListenDelegate audioListenDelegate;
    private View loadingView;
    private TextView emptyTextView;
    private View emptyView;
    private View titleBar;
    private ImageButton backButton;
    private TextView titleView;
    private Subscription loadSubscription;
    // Default limit of 200 MB; the select command may override it.
    private long maxFileSize = 209715200L;
    private String fromPageId = "";
    /**
     * Raw select command from the intent. It is read for the size limit and forwarded unchanged in
     * the selection event.
     */
    private String selectCmdJson = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.fromPageId = getIntent().getStringExtra("KEY_FROM_PAGE_ID");
        this.selectCmdJson = getIntent().getStringExtra("KEY_SELECT_CMD_JSON");
        // The delegate must exist before initRecyclerView, which hands it to the adapter. Its
        // player is created last, in onActivityCreate.
        this.audioListenDelegate = new AudioListenDelegate(this);
        setContentView(R.layout.bk9);
        // Runs before loading starts, because isUploadable compares file sizes against
        // maxFileSize.
        initMaxFileSize();
        initEmptyViews();
        initTitleBar();
        initRecyclerView();
        // The loading view shows first; the load then replaces it with either the list or the
        // empty view.
        showLoading();
        requestPermissionAndLoad();
        this.audioListenDelegate.onActivityCreate(bundle);
    }

    private void initTitleBar() {
        this.titleBar = findViewById(R.id.yz);
        View view = this.titleBar;
        if (view != null) {
            // The title bar is adjusted only if the layout has one; the back and title views below
            // are used without a check.
            DisplayUtils.adjustTitleBar(view, getActivity(), this.titleBar.getParent());
        }
        this.backButton = (ImageButton) findViewById(R.id.z3);
        this.titleView = (TextView) findViewById(R.id.zo);
        // -16777216 is 0xFF000000, opaque black, used to tint the back icon.
        this.backButton.setColorFilter(-16777216, PorterDuff.Mode.SRC_IN);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics failures are swallowed so the page still closes.
                try {
                    DataCollector.getInstance().recordClick(v);
                } catch (Throwable ignored) {
                }
                closePage(v);
            }

            public void closePage(View v) {
                WebViewSelectAudioActivity.this.hideSoftInput();
                WebViewSelectAudioActivity.this.finish();
            }
        });
        this.titleView.setText(com.zaltatro.common.R.string.lbook_upload_audio_select_title);
    }

    private void initMaxFileSize() {
        // Only a positive limit overrides the default; 0 or a negative result keeps it.
        long extractMaxFileSize = UploadAudioUtils.getSizeLimit(this.selectCmdJson);
        if (extractMaxFileSize > 0) {
            this.maxFileSize = extractMaxFileSize;
        }
    }

    /**
     * AudioListenDelegate calls this on the main thread whenever its playing flag changes. The
     * null check covers a call before the adapter exists.
     */
    public void refreshList() {
        AudioListAdapter audioListAdapter = this.audioListAdapter;
        if (audioListAdapter != null) {
            audioListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(LocalAudio localAudio) {
        // Rows without a path are ignored. A tap on the row already playing pauses it instead (see
        // playPath).
        if (localAudio != null && !TextUtils.isEmpty(localAudio.getPath())) {
            this.audioListenDelegate.playPath(localAudio.getPath());
        }
    }

    @Override
    public void onAudioSelected(LocalAudio localAudio) {
        // Without a valid user, the login page opens and this screen stays open.
        if (!UserPrefs.hasValidUser()) {
            startLogin();
            return;
        }
        // The event carries the file together with the page id and command from the intent; the
        // screen then closes.
        AudioSelectedEvent event = new AudioSelectedEvent(localAudio, this.fromPageId, this.selectCmdJson);
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(event);
        finish();
    }

    private void initEmptyViews() {
        this.emptyView = $(R.id.j6n);
        this.emptyTextView = (TextView) $(R.id.dso);
        this.emptyTextView.setText(com.zaltatro.common.R.string.lbook_upload_audio_local_data_empty);
        this.loadingView = $(R.id.c6p);
    }

    private void initRecyclerView() {
        this.recyclerView = (KGRecyclerView) $(R.id.j6m);
        this.audioListAdapter = new AudioListAdapter(this, this, this.audioListenDelegate);
        this.audioListAdapter.onAttachedToRecyclerView(this.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.recyclerView.setHorizontalFadingEdgeEnabled(true);
        this.recyclerView.setAdapter(this.audioListAdapter);
    }

    private void requestPermissionAndLoad() {
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
        // If the permission is already granted, loading starts at once. Otherwise it is requested
        // at runtime; loading runs only on grant, and a denial shows a toast and the empty view.
        if (KGPermission.hasPermissions(this, permissions)) {
            loadLocalAudios();
        } else {
            KGPermission.with(this).runtime().permission(permissions).onGranted(new Action() {
                @Override
                public void onAction(Object o) {
                    // The generic Action passes an Object, which is cast to the list of permission
                    // names and forwarded.
                    onAction((List<String>) o);
                }

                public void onAction(List<String> list) {
                    WebViewSelectAudioActivity.this.loadLocalAudios();
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(Object o) {
                    onAction((List<String>) o);
                }

                public void onAction(List<String> list) {
                    ToastUtils.showTextWithDuration(WebViewSelectAudioActivity.this.getActivity(), WebViewSelectAudioActivity.this.getString(com.zaltatro.common.R.string.lbook_upload_audio_no_read_permission), 0);
                    WebViewSelectAudioActivity.this.showEmpty();
                }
            }).start();
        }
    }

    private void loadLocalAudios() {
        // Kept so that onDestroy can cancel a load still running.
        this.loadSubscription = Observable.create(new Observable.OnSubscribe<List<LocalAudio>>() {
            @Override
            public void call(Subscriber<? super List<LocalAudio>> subscriber) {
                // The query runs on the io scheduler, and the result is delivered on the main
                // thread because it updates views.
                subscriber.onNext(WebViewSelectAudioActivity.this.queryLocalAudios());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<LocalAudio>>() {
            @Override
            public void call(List<LocalAudio> list) {
                // An empty result and a failed query both end on the empty view.
                if (CollectionUtils.isNotEmpty(list)) {
                    WebViewSelectAudioActivity.this.showAudioList(list);
                } else {
                    WebViewSelectAudioActivity.this.showEmpty();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                DebugLog.logThrowable(th);
                DebugLog.logError(th);
                WebViewSelectAudioActivity.this.showEmpty();
            }
        });
    }

    private void showEmpty() {
        PlayerUtils.hideViews(this.recyclerView, this.loadingView);
        PlayerUtils.showViews(this.emptyView);
    }

    private void showLoading() {
        PlayerUtils.hideViews(this.emptyView, this.recyclerView);
        PlayerUtils.showViews(this.loadingView);
    }

    private void showAudioList(List<LocalAudio> list) {
        PlayerUtils.hideViews(this.emptyView, this.loadingView);
        PlayerUtils.showViews(this.recyclerView);
        // Sorted in place before the adapter takes the list.
        sortByLastModified(list);
        this.audioListAdapter.setData(list);
        this.audioListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioListenDelegate audioListenDelegate = this.audioListenDelegate;
        if (audioListenDelegate != null) {
            // Releases the player and its pending work. The null check covers a destroy before
            // onCreate has finished.
            audioListenDelegate.release();
        }
        SubscriptionUtils.unsubscribeAll(this.loadSubscription);
    }

    // Newest files first.
    private void sortByLastModified(List<LocalAudio> list) {
        // Sorts by File.lastModified, newest first. Example: compare(file changed at 200, file
        // changed at 100) returns -1, so the 200 file comes first. A missing file reports 0 and
        // sorts last.
        Collections.sort(list, new Comparator<LocalAudio>() {
            @Override
            public int compare(LocalAudio localAudio, LocalAudio localAudio2) {
                File file = new File(localAudio.getPath());
                File file2 = new File(localAudio2.getPath());
                if (file.lastModified() < file2.lastModified()) {
                    return 1;
                }
                return file.lastModified() == file2.lastModified() ? 0 : -1;
            }
        });
    }

    public String[] buildSelectionArgs(int minDuration) {
        // Wraps the minimum duration as the single argument for the "duration>?" placeholder.
        return new String[]{String.valueOf(minDuration)};
    }

    private List<LocalAudio> queryLocalAudios() {
        List<LocalAudio> audioList = new ArrayList<>();
        // Keeps rows longer than 10 milliseconds and larger than 10 bytes. No sort order is given,
        // so rows arrive in the provider's default order, and that order decides which same-size
        // file survives.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "duration>? AND _size>10", buildSelectionArgs(10), null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String dateAdded = cursor.getString(cursor.getColumnIndexOrThrow("date_added"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                // Read as an int and widened to long.
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                // When the media store has no display name, the file name taken from the path is
                // used.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = FileUtils2.getFileName(path);
                }
                if (isUploadable(path, size)) {
                    LocalAudio localAudio = new LocalAudio(id);
                    localAudio.setDisplayName(displayName);
                    localAudio.setTitle(title);
                    localAudio.setTimestampText(dateAdded);
                    localAudio.setDuration(duration);
                    localAudio.setSize(size);
                    localAudio.setPath(path);
                    // Only the first file of each size is kept.
                    if (!containsSameSize(audioList, localAudio)) {
                        audioList.add(localAudio);
                    }
                    // Logged for every uploadable row, including rows just dropped as duplicates.
                    if (DebugLog.enabled) {
                        DebugLog.logDebug("upload.WebViewSelectAudio", "localAudio:" + localAudio.toString());
                    }
                }
            }
            cursor.close();
        }
        return audioList;
    }

    // Entries with the same file size are treated as duplicates.
    private boolean containsSameSize(List<LocalAudio> list, LocalAudio localAudio) {
        // Example: two different files of 3,145,728 bytes each produce one entry, the one the
        // cursor returned first. An empty list always returns false.
        if (!CollectionUtils.isNotEmpty(list)) {
            return false;
        }
        for (LocalAudio localAudio2 : list) {
            if (localAudio2.getSize() == localAudio.getSize() && localAudio2.getSize() == localAudio.getSize()) {
                return true;
            }
        }
        return false;
    }

    private boolean isUploadable(String path, long size) {
        // Checks run in this order: a non-empty path; not under StoragePaths.mixesDir; size at
        // most maxFileSize, so a file exactly at the limit passes; a readable file with an
        // extension; and an extension in UploadConfig.supportedExtensions, ignoring case. Example:
        // a readable Song.MP3 of 5 MB outside mixesDir passes, while a 300 MB file fails under the
        // default limit.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.contains(StoragePaths.mixesDir)) {
            if (DebugLog.enabled) {
                DebugLog.logDebug("upload.WebViewSelectAudio", "filter.appDir:" + path);
            }
            return false;
        } else if (size > this.maxFileSize) {
            // Oversized files are logged as errors even when debug logging is off.
            DebugLog.logError("upload.WebViewSelectAudio", "file size oom:" + path);
            return false;
        } else {
            String extension = FileUtils2.getExtension(path);
            if (TextUtils.isEmpty(extension) || !FileUtils2.isReadable(path)) {
                return false;
            }
            for (String supported : UploadConfig.supportedExtensions) {
                if (extension.equalsIgnoreCase(supported)) {
                    return true;
                }
            }
            return false;
        }
    }

    private void startLogin() {
        // Passes a fixed source label to the login page.
        NavigationUtils.startLoginFragment(this, "其他");
    }
}
