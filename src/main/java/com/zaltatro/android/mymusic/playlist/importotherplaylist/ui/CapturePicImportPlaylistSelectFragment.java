/*
 * Lets the user pick up to nine screenshots and a target playlist, then hands both off as one
 * import request. onViewCreated creates a PlaylistImportState keyed by the page's creation
 * timestamp and registers it with ImportPlaylistManager. Later manager and prefs calls pass that
 * same timestamp so they address this session. Images arrive through the ChatImageSelector
 * callbacks and the adapter, and each added or removed path is reported to the session. The
 * playlist arrives as a PlaylistHolder EventBus event. Submitting stores the playlist in
 * CloudPlaylistPrefs, marks the session finished, posts an ImportPageData event and closes the
 * page.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.msgchat.image.send.ChatImageSelector;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ImportPageData;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ImportPlaylistManager;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.PlaylistHolder;
import com.zaltatro.android.netmusic.discovery.flow.zone.config.ZoneConfig;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ImgPreviewActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.AutoMeasureGridLayoutManager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传歌单截图
 */
@FragmentId(value = 840265597)
public class CapturePicImportPlaylistSelectFragment extends DelegateFragment implements View.OnClickListener {

    /**
     * Set on the first submit tap so the prefs write, statistics report and ImportPageData post
     * run once, even if the button is tapped again before finish() takes effect.
     */
    private boolean submitted = false;

    private RelativeLayout backLayout;

    private LinearLayout playlistInfoLayout;
    private LinearLayout choosePlaylistLayout;
    private KGCornerImageView coverImage;
    private KGCornerImageView coverBgImage;
    private TextView playlistNameView;
    private TextView songCountView;

    private RecyclerView picRecyclerView;
    private ImageSelectAdapter picAdapter;

    private Button submitButton;

    /**
     * Stays null until a PlaylistHolder event arrives, and updateSubmitState keeps submit disabled
     * while it is null.
     */
    private Playlist selectedPlaylist;

    private ChatImageSelector imagePicker;

    /**
     * Assigned once in onViewCreated and used as the session key for every ImportPlaylistManager
     * and CloudPlaylistPrefs call, so it must not change after registration.
     */
    private long createTime;
    /**
     * Collects path additions and removals and the chosen playlist; on submit it also receives the
     * final path list and the finished flag.
     */
    private PlaylistImportState importSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a83, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createTime = System.currentTimeMillis();
        // The session is registered before any image can be added, so manager calls keyed by
        // createTime can find it.
        importSession = new PlaylistImportState(createTime);
        ImportPlaylistManager.getInstance().register(importSession);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("上传歌单截图");
        getTitleDelegate().setMenuVisible(false);

        initViews(view);
        // Needed for onEventMainThread to receive PlaylistHolder; onDestroyView unregisters.
        EventBus.getDefault().register(this);
    }

    private void initViews(View view) {
        backLayout = (RelativeLayout) view.findViewById(R.id.gu5);
        backLayout.setOnClickListener(this);

        playlistInfoLayout = (LinearLayout) view.findViewById(R.id.c58);
        // Until a playlist is chosen, the placeholder row is shown and the info block is hidden;
        // showPlaylist swaps them.
        playlistInfoLayout.setVisibility(View.GONE);

        choosePlaylistLayout = (LinearLayout) view.findViewById(R.id.c69);
        choosePlaylistLayout.setOnClickListener(this);
        choosePlaylistLayout.setVisibility(View.VISIBLE);

        coverImage = (KGCornerImageView) view.findViewById(R.id.gu6);
        coverBgImage = (KGCornerImageView) view.findViewById(R.id.gdg);
        playlistNameView = (TextView) view.findViewById(R.id.e1o);
        songCountView = (TextView) view.findViewById(com.zaltatro.common.R.id.tv_num);

        submitButton = (Button) view.findViewById(R.id.gu9);
        submitButton.setOnClickListener(this);

        picRecyclerView = (RecyclerView) view.findViewById(R.id.gu4);
        // Four-column grid for the thumbnails and the add tile.
        AutoMeasureGridLayoutManager layoutManager = new AutoMeasureGridLayoutManager(getContext(), 4);
        layoutManager.setAutoMeasureEnabled(true);
        picRecyclerView.setLayoutManager(layoutManager);
        // An empty item stands in for the add tile; it is the adapter's only item at start, so the
        // image count is getItemCount() minus one.
        ChatImageItem addButton = new ChatImageItem();
        ArrayList<ChatImageItem> items = new ArrayList<>();
        items.add(addButton);
        picAdapter = new ImageSelectAdapter(this, items, new ImageSelectAdapter.ImageSelectListener() {
            @Override
            public void onAddClicked() {
                openImagePicker();
            }

            @Override
            public void onImageRemoved(ChatImageItem target) {
                // Tells the session the path left the selection, then re-checks submit in case the
                // last image was removed.
                importSession.onPathChanged(target.getPath());
                updateSubmitState();
            }

            @Override
            public void onImageClicked(ChatImageItem target, int position) {
                ImgPreviewActivity.start(getContext(), (ArrayList<String>) picAdapter.getPaths(), position);
            }

            @Override
            public void onImageAdded(ChatImageItem target) {
                // Starts the manager's import load for the new image under this page's createTime.
                ImportPlaylistManager.getInstance().loadImportPlaylist(target.getPath(), createTime,
                        target.getPicId(), createTime);
            }
        });
        picRecyclerView.setAdapter(picAdapter);

        // At this point there are no images and no playlist, so submit starts disabled at alpha
        // 0.3.
        updateSubmitState();
    }

    public void handleClick(View view) {
        int id = view.getId();
        // The placeholder row and the back layout open the same page; the chosen playlist comes in
        // separately through onEventMainThread.
        if (id == R.id.c69 || id == R.id.gu5) {
            NavigationUtils.startCapturePicImportPlaylistFragment(this);
        } else if (id == R.id.gu9) {
            if (!submitted) {
                submitted = true;
                EasyTraceKeys.CAPTURE_IMPORT_PLAYLIST.setLabel("截图导入歌单");
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.CAPTURE_IMPORT_PLAYLIST));
                // Submit is enabled only when a playlist and at least one image are present (see
                // updateSubmitState).
                CloudPlaylistPrefs.getInstance().addImportPlaylist(selectedPlaylist, createTime);

                // Final paths and the finished flag are set on the session before the event is
                // posted, so the receiver of ImportPageData sees the completed state.
                importSession.setPaths(picAdapter.getPaths());
                importSession.setFinished(true);
                EventBus.getDefault().post(new ImportPageData(importSession, picAdapter.getNonEmptyItems(), createTime));
                finish();
            }
        }
    }

    private void updateSubmitState() {
        // The null check covers calls made before the adapter exists. With 2 images and no
        // playlist the button is disabled and drawn at alpha 0.3; once a playlist is also chosen
        // it is enabled at alpha 1.
        boolean picSelected = picAdapter != null && picAdapter.getNonEmptyItems().size() > 0;
        boolean buttonState = picSelected && selectedPlaylist != null;
        submitButton.setEnabled(buttonState);
        submitButton.setAlpha(buttonState ? 1f : 0.3f);
    }

    /**
     * greenrobot EventBus delivers this on the main thread, so the views can be updated directly.
     */
    public void onEventMainThread(PlaylistHolder info) {
        selectedPlaylist = info.getPlaylist();
        showPlaylist(selectedPlaylist);
    }

    private void showPlaylist(Playlist playlist) {
        choosePlaylistLayout.setVisibility(View.GONE);
        playlistInfoLayout.setVisibility(View.VISIBLE);
        PlaylistActions.loadPlaylistIcon(getContext(), playlist, coverImage, coverBgImage);
        PlaylistActions.bindPlaylistTitle(playlist, playlistNameView);
        // Fills the song count into the numofsongs format string.
        songCountView.setText(getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(playlist.getSongCount())));

        updateSubmitState();
        // The session and the manager both get the playlist under createTime.
        importSession.setPlaylist(playlist);
        ImportPlaylistManager.getInstance().updatePlaylist(createTime, playlist);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are forwarded only once the picker exists, that is after the first tap on
        // the add tile.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openImagePicker() {
        // Without a network connection the add tap does nothing.
        if (!NetworkUtils.checkNetwork(getContext())) {
            return;
        }

        // The picker and its callback are created lazily on the first tap and reused afterwards.
        if (imagePicker == null) {
            imagePicker = new ChatImageSelector(this, ZoneConfig.getImageDir());
            imagePicker.setCheckSize(true);
            imagePicker.setCallback(new ChatImageSelector.SelectCallback() {
                @Override
                public void onImagesSelected(List<ChatImageItem> images) {
                    // Each path is reported to the session before the adapter prepends the images,
                    // and the new images go ahead of the add tile.
                    for (ChatImageItem image : images) {
                        importSession.onPathAdded(image.getPath());
                    }
                    picAdapter.prependItems(images);
                    updateSubmitState();
                    picAdapter.notifyDataSetChanged();
                }

                @Override
                public void onImageSelected(ChatImageItem images) {
                    importSession.onPathAdded(images.getPath());
                    picAdapter.prependItem(images);
                    picAdapter.notifyDataSetChanged();
                    updateSubmitState();
                }
            });
        }
        // one adapter item is the add button, so the remaining slots of 9 are offered
        imagePicker.showPickDialog(9 - (picAdapter.getItemCount() - 1), 0);
        // The current images are passed so the picker knows what is already selected.
        imagePicker.setSelectedImages(picAdapter.getNonEmptyItems());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated, so PlaylistHolder events stop arriving once
        // the view is gone.
        EventBus.getDefault().unregister(this);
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
    public void onClick(View v) {
        try {
            // Any failure in click tracking is swallowed so that handleClick still runs.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        handleClick(v);
    }
}
