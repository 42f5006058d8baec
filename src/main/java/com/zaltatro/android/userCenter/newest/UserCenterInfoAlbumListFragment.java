/*
 * Shows a user's photo album in a two-column staggered grid, with an upload button only on the
 * signed-in user's own album. onViewCreated registers on EventBus, reads USER_ID, builds the views
 * and starts a load. Each load fetches the photo list on an RxJava io thread and passes a
 * successful result (status 1) to showAlbumList on the main thread, which sets the count text and
 * replaces the adapter's photos. A PhotoSelection event reloads the album. onDestroyView
 * unregisters from EventBus and unsubscribes every stored Subscription.
 */
package com.zaltatro.android.userCenter.newest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.widget.GridSpacingDecoration;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.collect.AlbumListResult;
import com.zaltatro.android.userCenter.collect.PhotoListManager;
import com.zaltatro.android.userCenter.photo.event.PhotoSelection;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.photo.model.PhotoManager;
import com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity;
import com.zaltatro.android.userCenter.photo.upload.UploadPhotoActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 543438315)
public class UserCenterInfoAlbumListFragment extends DelegateFragment implements View.OnClickListener {
    private TextView countView;
    private View backView, uploadView;
    private RecyclerView recyclerView;
    /**
     * userId is 0 when there are no arguments or they lack USER_ID.
     */
    private long userId;
    private PhotoAlbumAdapter photoAdapter;
    /**
     * Every load adds its Subscription here, and each one is cancelled in onDestroyView.
     */
    protected ArrayList<Subscription> subscriptions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bfw, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration failures are printed rather than thrown, so the page still loads without
        // event updates.
        registerEventBus();
        if (getArguments() != null) {
            // userId has to be read before initViews and the load, because both compare it with
            // the signed-in id.
            userId = getArguments().getLong("USER_ID", 0);
        }
        initViews();
        loadUserAlbums(userId);
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.g8y);
        backView = findViewById(R.id.kf);
        uploadView = findViewById(R.id.jn2);
        recyclerView = (RecyclerView) findViewById(R.id.ca);
        DisplayUtils.fitStatusBar(findViewById(R.id.ba), getActivity(), true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the staggered grid from moving items between columns to fill
        // gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, DisplayUtils.dp2px(10.0F), true));
        photoAdapter = new PhotoAlbumAdapter();
        recyclerView.setAdapter(photoAdapter);
        backView.setOnClickListener(this);
        // Upload is offered only when the album belongs to the signed-in user.
        if (UserPrefs.getValidUserId() == userId) {
            uploadView.setVisibility(View.VISIBLE);
            uploadView.setOnClickListener(this);
        } else {
            uploadView.setVisibility(View.GONE);
        }

    }

    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Subscription s : subscriptions) {
            s.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    public void onViewClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == uploadView) {
            UploadPhotoActivity.showPickerDialog(this, "上传照片", "userphoto", false, 115, true).show();
        }
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread. Any
     * PhotoSelection triggers a full reload.
     */
    public void onEventMainThread(PhotoSelection query) {
        loadUserAlbums(userId);
    }

    public void loadUserAlbums(long id) {
        // On the user's own album, a blank AlbumListResult goes through showAlbumList before the
        // real fetch. It changes the grid only if that result's photo list is non-null.
        if (userId == UserPrefs.getValidUserId())
            loadEmptyAlbums();
        // The fetch runs on the io scheduler, and its result returns on the main thread. A null
        // response, or a status other than 1, is dropped and leaves the grid as it was.
        Subscription subscription = rx.Observable.just(Long.valueOf(userId)).observeOn(Schedulers.io()).map(new Func1<Long, AlbumListResult>() {
            @Override
            public AlbumListResult call(Long userId) {
                return PhotoListManager.fetchPhotoList(userId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumListResult>() {
            @Override
            public void call(AlbumListResult response) {
                if (response != null && response.getStatus() == 1)
                    showAlbumList(response);
            }
        });
        // The list grows by one Subscription per load until the view is destroyed.
        subscriptions.add(subscription);
    }

    public void loadEmptyAlbums() {
        Subscription subscription = rx.Observable.just(Long.valueOf(userId)).observeOn(Schedulers.io()).map(new Func1<Long, AlbumListResult>() {
            @Override
            public AlbumListResult call(Long userId) {
                return new AlbumListResult();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumListResult>() {
            @Override
            public void call(AlbumListResult response) {
                showAlbumList(response);
            }
        });
        subscriptions.add(subscription);
    }


    public void showAlbumList(AlbumListResult result) {
        if (result != null && result.getPhotos() != null) {
            // The count text is the size of the photo list, so an empty list shows "0".
            countView.setText("" + result.getPhotos().size());
            photoAdapter.setPhotos(result.getPhotos());
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking errors are swallowed so that the click is still handled.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        onViewClick(v);
    }


    /**
     * Keeps its own copy of the photo list; setPhotos with null keeps the old photos.
     */
    private class PhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<PhotoInfo> photos = new ArrayList<>();

        class PhotoViewHolder extends RecyclerView.ViewHolder {

            public KGCornerImageView imageView;

            public PhotoViewHolder(View v) {
                super(v);
                imageView = (KGCornerImageView) v;
            }
        }

        public void setPhotos(ArrayList<PhotoInfo> list) {
            if (list != null) {
                photos.clear();
                photos.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare corner image view with a 5dp radius, and the holder casts the
            // item view back to that type.
            KGCornerImageView imageView = new KGCornerImageView(getContext());
            imageView.setRadius(DisplayUtils.dp2px(5.0F));
            return new PhotoViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            PhotoViewHolder itemHolder = (PhotoViewHolder) holder;
            // Glide loads each photo's URL straight into the cell's image view.
            com.bumptech.glide.Glide.with(getContext()).load(photos.get(position).getUrl()).into(itemHolder.imageView);
            itemHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable t) {
                    }
                    // position is captured when the cell is bound, so the gallery opens at that
                    // index.
                    openGallery(position);
                }

            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public void openGallery(int position) {
            if (photos != null) {
                // The whole photo list is passed to the gallery through the PhotoManager singleton
                // before the activity starts; the intent carries only the position, user and
                // flags.
                PhotoManager.getInstance().setPhotos(photos);
                Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("user_id", userId);
                intent.putExtra("without_options", false);
                intent.putExtra("mode", true);
                startActivity(intent);
                // The trace label depends on whether the album belongs to the signed-in user, and
                // the second value is the album owner's id.
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.USER_CENTER_ALBUM_PHOTO_CLICK).setSvar1(userId == UserPrefs.getValidUserId() ? "主态" : "客态").setSvar2(userId + ""));
            }
        }
    }


}
