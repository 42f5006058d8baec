/*
 * Lets the user pick a local video to upload. Once storage access is settled, it reads every row
 * of the device's external video store and keeps rows whose path passes isValidVideoPath and whose
 * size and file name are not repeated. It then sorts them newest first by file modification time
 * and shows them in a single-choice grid. initViews runs from onViewCreated, which must come
 * before onActivityCreated and the permission callbacks fill the adapter. Tapping a video that has
 * an audio track replaces this screen with EditVideoFragment, passing the video and flags copied
 * from this fragment's arguments. Denying storage access, cancelling the rationale or pressing
 * back closes the screen.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.player.kugouplayer.MediaInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.shortvideo.media.MediaBaseEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@com.zaltatro.common.base.FragmentId(id = 273351997)
public class SelectVideoUploadFragment extends DelegateFragment {
    /**
     * Made visible when the filtered query yields no videos, and hidden once a non-empty list is
     * bound.
     */
    private View emptyView;
    protected KGGridListView gridView;
    protected VideoListAdapter adapter;
    /**
     * Read from loadingView's background in initViews, so that background must be an
     * AnimationDrawable or the cast throws.
     */
    private AnimationDrawable loadingAnimation;
    private ImageView loadingView;

    private ImageView backButton;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {//初始化View

        View view = inflater.inflate(R.layout.b9i, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The tapped position is marked selected in the adapter before anything else. A video whose
     * audio-track check reports no track is refused with a toast and never opens the editor.
     * getArguments() is read without a null check, so this fragment must be started with
     * arguments. Flags absent from them default to false, and the dynamic type defaults to 0.
     */
    private KGGridListView.OnGridItemClickListener itemClickListener = new KGGridListView.OnGridItemClickListener() {

        @Override
        public void onGridItemClick(int position) {//keep the select state
            adapter.setSelectedPosition(position);
            VideoInfo2 video = adapter.getItem(position);
            if (video == null)
                return;

            if (MediaInfo.CheckMVAudioTrackIsNull(video.getPath())) {
                showToast("该视频没有音轨，暂不支持上传");
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("video", video);
            bundle.putBoolean("isEndStartFlowZone", getArguments().getBoolean("isEndStartFlowZone", false));
            bundle.putBoolean("fromUgcMv", getArguments().getBoolean("fromUgcMv", false));
            bundle.putBoolean("fromUgcMvList", getArguments().getBoolean("fromUgcMvList", false));
            bundle.putInt("dynamic_entry_dynamic_type", getArguments().getInt("dynamic_entry_dynamic_type", 0));
            bundle.putBoolean("fromSoundEffects", getArguments().getBoolean("fromSoundEffects"));

            // Replaces this screen rather than stacking on it; the bundle becomes the editor's
            // arguments.
            replaceFragment(EditVideoFragment.class, bundle);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();

        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "选择视频");
        getTitleDelegate().setMenuButtonVisible(false);

        List<VideoInfo2> videoList;
        // When this check is true, the list is loaded at once. Otherwise a runtime request is
        // started and loading waits for onStorageGranted. Both paths run the same steps: an empty
        // list shows the empty view and stops; otherwise the empty view is hidden, the list is
        // sorted and then bound.
        if (KGPermission.uCantAskMePermissionState(KGApplication.getContext(), Permission.Group.STORAGE)) {
            videoList = queryLocalVideos();
            if (videoList.size() <= 0) {
                showEmptyView();
                return;
            }
            emptyView.setVisibility(View.GONE);
            sortByModifiedTime(videoList);
            adapter.setData(videoList);
            adapter.notifyDataSetChanged();
        } else {
            // If building or starting the request throws, the error is logged and the screen
            // closes.
            try {
                KGPermission.with(this).runtime()
                        .permission(ImageUploadHelper.storagePermissions)
                        .rationale(new KGCommonRational.Builder(getActivity())
                                .setTitleResId(R.string.ny)
                                .setContentResId(com.zaltatro.common.R.string.comm_rational_storage_content_select_video_upload)
                                .setLocationResId(R.string.no)
                                .setCancelRequestListener(this::finish)
                                .build())
                        .onGranted(permissions -> onStorageGranted(permissions))
                        .onDenied(permissions -> onStorageDenied(permissions))
                        .start();
            } catch (Exception e) {
                DebugLog.e(e);
                finish();
            }
        }
    }

    /**
     * The granted permission list is not read; access having been granted is enough to query.
     */
    private void onStorageGranted(List permissions) {
        List<VideoInfo2> videoList = queryLocalVideos();
        if (videoList.size() <= 0) {
            showEmptyView();
            return;
        }

        emptyView.setVisibility(View.GONE);
        sortByModifiedTime(videoList);
        adapter.setData(videoList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Every denial closes the screen; no empty or retry view is shown.
     */
    private void onStorageDenied(List permissions) {
        finish();
    }

    /**
     * The grid is hidden too, so only the empty view remains on screen.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    /**
     * Sets emptyView, gridView and adapter, which onActivityCreated and the permission callbacks
     * use later. The grid allows one choice at a time, and item clicks go to itemClickListener.
     */
    private void initViews(View view) {
        emptyView = view.findViewById(R.id.j6n);

        gridView = (KGGridListView) view.findViewById(R.id.j6m);
        gridView.setItemVerticalSize(ListView.LayoutParams.MATCH_PARENT);
        adapter = new VideoListAdapter(getActivity());
        gridView.setGridAdapter(adapter, "GRID");
        gridView.setOnGridItemClickListener(itemClickListener);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        backButton = (ImageView) view.findViewById(R.id.j6p);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed, so a tap on back still reaches finish.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                finishOnClick(v);
            }

            public void finishOnClick(View v) {
                finish();
            }
        });

        MediaBaseEntry.init(getApplicationContext());

        loadingView = (ImageView) view.findViewById(R.id.fvn);

        loadingAnimation = (AnimationDrawable)loadingView.getBackground();
    }

    /**
     * 排序
     */
    private void sortByModifiedTime(List<VideoInfo2> videoList){
        // Sorts newest first by File.lastModified. A file changed at 2000 ms makes compare return
        // -1 against one changed at 1000 ms, so it comes earlier. Equal times return 0, and
        // Collections.sort keeps such entries in query order because it is stable. Each comparison
        // reads both files' times from disk again.
        Collections.sort(videoList, new Comparator() {
            public int compare(Object o1, Object o2) {
                VideoInfo2 f1 = (VideoInfo2)o1;
                VideoInfo2 f2 = (VideoInfo2)o2;

                return compareModified(f1, f2);
            }

            public int compareModified(VideoInfo2 f1, VideoInfo2 f2){
                File ff1 = new File(f1.getPath());
                File ff2 = new File(f2.getPath());
                DebugLog.debug("hch-ugc", "sortList");
                if (ff1.lastModified() < ff2.lastModified()) {
                    return 1;
                } else if (ff1.lastModified() == ff2.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Queries all columns of the external video collection with no selection or sort order, so the
     * final order comes from sortByModifiedTime alone. getColumnIndexOrThrow throws if a column is
     * absent. A null cursor yields an empty list, which callers treat as having no videos.
     */
    private List<VideoInfo2> queryLocalVideos(){

        List<VideoInfo2> videos = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if(cursor != null){
            while(cursor.moveToNext()){
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String artist  = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String displayName  = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType  = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                if(isValidVideoPath(path)) {
                    VideoInfo2 localVideo = new VideoInfo2(id, title, album, artist, displayName, mimeType, path, size, duration);
                    if (!isDuplicate(videos, localVideo)) {
                        videos.add(localVideo);
                    }
                }
            }
            cursor.close();
        }

        return videos;
    }

    /**
     * Two entries count as the same video when both byte size and file name match, even in
     * different folders. For example, /a/clip.mp4 and /b/clip.mp4 of 5000 bytes each keep only the
     * one seen first. Each call scans the whole kept list, so n rows cost about n²/2 comparisons.
     */
    private boolean isDuplicate(List<VideoInfo2> videos, VideoInfo2 video){
        if(videos.size() == 0){
            return false;
        }
        for(VideoInfo2 localVideo : videos){
            DebugLog.debug("hch-ugc"," localVideo = " + localVideo.toString() + "  video = " + video.toString());
            if(localVideo.getSize() == video.getSize() && new File(localVideo.getPath()).getName().equals(new File(video.getPath()).getName())){
                return true;
            }
        }
        return false;

    }
    /**
     * Rejects empty paths and any path containing StoragePaths.mvDir, videoEffectsDir,
     * dynamicVideoDir or the fixed dynamic video folder. It then accepts only paths ending in mp4,
     * 3gp, MP4 or Mp4. The suffix test is case-sensitive, so "clip.mov" fails while "clip.mp4"
     * passes.
     */
    private boolean isValidVideoPath(String path) {
        if (TextUtils.isEmpty(path)){
            return false;
        }
        if (path.contains(StoragePaths.mvDir)) {
            return false;
        }
        if(path.contains(StoragePaths.videoEffectsDir)){
            return false;
        }
        if (path.contains(StoragePaths.dynamicVideoDir)) {
            return false;
        }
        if (path.contains("/storage/emulated/0/kugou/discovery/dynamic/video/")) {
            return false;
        }
        return path.endsWith("mp4") || path.endsWith("3gp") || path.endsWith("MP4") || path.endsWith("Mp4");
    }
}
