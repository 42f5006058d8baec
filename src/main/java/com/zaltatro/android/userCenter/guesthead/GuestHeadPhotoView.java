/*
 * Shows a row of photo thumbnails from an AlbumListResult, with one cell per child of the brx
 * layout group. loadData first shows the list cached in preferences when the page belongs to the
 * logged-in user. It then fetches the list on the io scheduler and, on status 1, shows it on the
 * main thread and hands the raw JSON to reportAsync under the same key pair. showData keeps the
 * shown result in currentData; a late cached result only renders while currentData is null, and
 * PhotoChangeEvent patches it in place. Clicks and visibility changes go out through an optional
 * GuestHeadPhotoListener, and release must be called to unregister from EventBus.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.collect.AlbumListResult;
import com.zaltatro.android.userCenter.collect.PhotoListManager;
import com.zaltatro.android.userCenter.photo.event.PhotoChangeEvent;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GuestHeadPhotoView extends BaseGuestHeadDelegate {

    /**
     * Passed to Glide's override, so each thumbnail is decoded at 88 by 88 pixels whatever the
     * source size.
     */
    private static final int DISPLAY_WIDTH = 88;
    private static final int DISPLAY_HEIGHT = 88;
    private GuestHeadPhotoListener listener;
    /**
     * Holds one entry per child of the brx group, in child order; its size caps how many cells
     * showData fills.
     */
    private ArrayList<PhotoViewHolder> photoViews;
    /**
     * Holds the last result that showData accepted with status 1 and stays null until then.
     */
    private AlbumListResult currentData;

    public GuestHeadPhotoView(Context context, long userId) {
        super(context, R.layout.bh3, userId);
        ViewGroup layout = rootView.findViewById(R.id.brx);
        photoViews = new ArrayList<>();
        // Each child of the group becomes one cell, so the number of cells comes from the layout,
        // not from code.
        for (int i = 0, size = layout.getChildCount(); i < size; i++) {
            photoViews.add(new PhotoViewHolder(layout.getChildAt(i)));
        }

        // Hidden up front for anyone but the logged-in user; showData sets it visible again when a
        // result with status 1 arrives.
        if (userId != UserPrefs.getValidUserId()) {
            rootView.setVisibility(View.GONE);
        }
        // Pairs with the unregister in release; until release runs, the bus keeps this instance
        // and keeps delivering PhotoChangeEvent to it.
        EventBus.getDefault().register(this);
    }

    /**
     * Parses the UserCenterPhotos value stored for this id off the main thread. For any other
     * user, or an empty stored string, it emits a new, unparsed AlbumListResult, and showData then
     * judges it by its status.
     */
    public void loadLocalData(final long userId) {
        rx.Subscription s = rx.Observable.just(Long.valueOf(userId))
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1() {

                    @Override
                    public Object call(Object o) {
                        Long id = (Long) o;
                        AlbumListResult data = new AlbumListResult();
                        // Other ids return the empty result without reading preferences.
                        if (UserPrefs.getValidUserId() == id) {
                            String str = getPreferenceValue("UserCenterPhotos", id + "");
                            if (!TextUtils.isEmpty(str)) {
                                PhotoListManager.parsePhotoList(data, str);
                            }
                        }
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        bindAlbumList((AlbumListResult) o);
                    }

                    private void bindAlbumList(AlbumListResult result) {
                          // A fetched result that arrived first wins, because showData has already
                          // set currentData and the cached list is dropped.
                          if (currentData == null) {
                              showData(result);
                          }
                    }
                });
        // Goes into the same subscriptions list that loadData uses.
        subscriptions.add(s);
    }

    @Override
    public void loadData(final long userId) {
        // The cached list and the network fetch run side by side; whichever arrives first renders
        // first, and the null check on currentData stops the cached one from replacing a fetched
        // one.
        if (userId == UserPrefs.getValidUserId()) {
            loadLocalData(userId);
        }
        rx.Subscription s = rx.Observable.just(Long.valueOf(userId))
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1() {

                    @Override
                    public Object call(Object o) {
                        // A null result or one whose status is not 1 is dropped by the bind step
                        // below, which leaves the current display as it was.
                        return PhotoListManager.fetchPhotoList((Long) o);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {

                    @Override
                    public void call(Object o) {
                        bindAlbumList((AlbumListResult) o);
                    }

                    private void bindAlbumList(AlbumListResult result) {
                        // Unlike showData's own check, a failed fetch does not hide the row.
                        if (result != null && result.getStatus() == 1) {
                            showData(result);
                            // Compares the captured userId with the login state at delivery time,
                            // so a page of another user never writes back.
                            if (UserPrefs.getValidUserId() == userId) {
                                // Passes rawJson to reportAsync under the same group and key,
                                // UserCenterPhotos and the user id, that loadLocalData reads
                                // through getPreferenceValue.
                                reportAsync("UserCenterPhotos", UserPrefs.getValidUserId() + "",
                                        result.rawJson);
                            }
                        }
                    }
                });
        subscriptions.add(s);
    }


    @Override
    public void release() {
        // The base release runs first, then the bus registration made in the constructor is
        // dropped.
        super.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates like state in place on every photo in currentData whose likeId matches. Nothing is
     * redrawn, but a later onPhotoClick hands the listener these same updated objects.
     */
    public void onEventMainThread(PhotoChangeEvent event) {
        if (currentData != null && currentData.getPhotos() != null) {
            for (PhotoInfo info : currentData.getPhotos()) {
                // TextUtils.equals treats two nulls as equal, so an event with a null likeId
                // matches every photo without one.
                if (TextUtils.equals(info.getLikeId(), event.likeId)) {
                    info.setLiked(event.liked);
                    info.setLikeCount(event.likeCount);
                }
            }
        }
    }

    @Override
    public void onShow() {

    }

    public void setListener(GuestHeadPhotoListener listener) {
        this.listener = listener;
    }

    /**
     * A null result or one whose status is not 1 hides the row and reports hide=true. Otherwise
     * the result is kept, and cells are drawn only if the album is public or the viewer owns it.
     * Another user's private album is hidden the same way.
     */
    public void showData(final AlbumListResult result) {
        if (result == null || result.getStatus() != 1) {
            rootView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onVisibilityChanged(true);
            }
            return;
        }

        currentData = result;
        rootView.setVisibility(View.VISIBLE);
        // Expects a login info object; its userId is read without a null check.
        final UserInfo2 info = UserPrefs.getLoginUserInfo();

        if (result.isPublic() || mUserId == info.userId) {
            // The WV trace fires only when the total is non-zero. An owner with no photos still
            // reports visible because the add button is drawn, while someone else's empty public
            // album sends no visibility callback.
            if (result.getTotalCount() != 0) {
                if (listener != null) {
                    listener.onVisibilityChanged(false);
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.WV));
            } else if (mUserId == info.userId) {
                if (listener != null) {
                    listener.onVisibilityChanged(false);
                }
            }

            // Counts the photos actually returned, which can be fewer than getTotalCount; it
            // becomes the number of cells to show.
            int count = result.getPhotos().size();

            // 总数超过阈值（游客为4，本人为3）时，在倒数第 diff 个位置显示总数
            boolean showCount = result.getTotalCount() > (guestMode ? 4 : 3);
            // With guestMode, 5 holders, 5 photos and a total of 7, count is 5 and the 7 is shown
            // on cell 4, the last one.
            int diff = guestMode ? 1 : 2;

            // Example with 5 holders, guestMode false and mUserId as the login user. With 2
            // photos, count is 3: photos fill 0 and 1 and the add button is at 2. With 9 photos,
            // count stays 5: photos fill 0–3, the add button at 4 takes the fifth photo's place,
            // and the total shows at 3.
            int holderCount = photoViews.size();
            if (count >= holderCount) {
                count = holderCount;
            } else {
                if (mUserId == info.userId) {
                    count++;
                }
            }
            for (int i = 0; i < holderCount; i++) {
                PhotoViewHolder holder = photoViews.get(i);
                // Cells past count are hidden so content from an earlier showData call does not
                // stay on screen.
                if (i >= count) {
                    holder.container.setVisibility(View.GONE);
                    continue;
                }
                holder.container.setVisibility(View.VISIBLE);
                // If far fewer photos come back than the total, count - diff can fall below 0, and
                // then no cell shows the total.
                if (i == count - diff && showCount) {
                    holder.countText.setVisibility(View.VISIBLE);
                    // For example, a total of 1500 shows 999+ and a total of 640 shows 640.
                    holder.countText.setText(result.getTotalCount() > 1000 ? "999+" : result.getTotalCount() + "");
                    // Tapping the total text calls onAddClick, while the container listener set
                    // below still handles the rest of the cell.
                    holder.countText.setOnClickListener(new View.OnClickListener() {
                        public void handleClick(View v) {
                            if (listener != null) {
                                listener.onAddClick();
                            }
                        }

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().collectClick(v);
                            } catch (Throwable e) {
                                // 统计失败不影响点击处理
                            }
                            handleClick(v);
                        }
                    });
                } else {
                    holder.countText.setVisibility(View.GONE);
                }
                // Holders are reused across showData calls, so each branch sets both photoLayout
                // and addButton visibility and its own container listener.
                if (mUserId == UserPrefs.getLoginUserInfo().userId &&
                        i == count - 1) { // 最后一个显示添加按钮


                    holder.photoLayout.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.VISIBLE);

                    // The add-button cell calls onMoreClick, unlike the total text, which calls
                    // onAddClick.
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        public void handleClick(View v) {
                            if (listener != null) {
                                listener.onMoreClick();
                            }
                        }

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().collectClick(v);
                            } catch (Throwable e) {
                                // 统计失败不影响点击处理
                            }
                            handleClick(v);
                        }
                    });
                } else { // 显示图片
                    // i always points to an existing photo. For the owner, i < count - 1, which is
                    // at most the photo count; for others, count is at most the photo count.
                    final PhotoInfo photo = result.getPhotos().get(i);
                    holder.photoLayout.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.GONE);

                    // GIF URLs are loaded asBitmap, so only a still frame shows, center-cropped,
                    // with the resized result cached on disk. Other images cross-fade in.
                    if (SkinDrawableFactory.isGifUrl(photo.getUrl())) {
                        Glide.with(context)
                                .load(photo.getUrl())
                                .asBitmap()
                                .override(DISPLAY_WIDTH, DISPLAY_HEIGHT)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                                .placeholder(R.drawable.c_v).centerCrop()
                                .into(holder.image);
                    } else {
                        Glide.with(context)
                                .load(photo.getUrl())
                                .override(DISPLAY_WIDTH, DISPLAY_HEIGHT)
                                .placeholder(R.drawable.c_v).crossFade()
                                .into(holder.image);
                    }

                    // Copied into a final local because the anonymous listener cannot capture the
                    // changing loop variable.
                    final int position = i;
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        public void handleClick(View v) {
                            if (listener != null) {
                                listener.onPhotoClick(position, result);
                            }
                        }

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().collectClick(v);
                            } catch (Throwable e) {
                                // 统计失败不影响点击处理
                            }
                            handleClick(v);
                        }
                    });
                }
            }

        } else {
            rootView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onVisibilityChanged(true);
            }
        }
    }

    /**
     * Finds the subviews of one cell once so that showData can toggle them without repeated
     * lookups. Each cell must contain all five ids, or the setAlpha call below dereferences null.
     */
    private static class PhotoViewHolder {
        private View container;
        private ImageView image;
        private View addButton;
        private View photoLayout;
        private TextView countText;

        public PhotoViewHolder(View container) {
            this.container = container;
            image = container.findViewById(R.id.ari);
            addButton = container.findViewById(R.id.arh);
            photoLayout = container.findViewById(R.id.arj);
            countText = container.findViewById(R.id.jpb);
            // The jpa child of every cell's add button is drawn at half opacity.
            addButton.findViewById(R.id.jpa).setAlpha(0.5f);
        }
    }

    /**
     * onVisibilityChanged gets true when the row is hidden and false when it has photos or the
     * owner's add button. onAddClick comes from the total text and onMoreClick from the add-button
     * cell.
     */
    public interface GuestHeadPhotoListener {
        void onVisibilityChanged(boolean hide);

        void onAddClick();

        void onMoreClick();

        void onPhotoClick(int index, AlbumListResult result);
    }
}
