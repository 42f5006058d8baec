/*
 * Shows a user's profile album section and picks a layout from the photo count: an upload
 * placeholder for the owner or a hidden section for a guest when there are none, one full-width
 * photo, two squares side by side, or, for three or more, a large tile, a small tile and a tile
 * that cycles through the remaining photos. Lists arrive through setData, from a cached string
 * read by loadLocalData or from a network fetch in loadData, both run on an io thread and
 * delivered on the main thread. Tile sizes come from mContainer's measured width, so setData waits
 * for a measured width before refresh rebuilds the views. The pageResume flag is shared with
 * MultiPhotoView and gates its timed photo cycling. Taps open the upload activity, the gallery
 * activity or the user photo page.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.UserCenterInfoItemTitleView;
import com.zaltatro.android.userCenter.collect.AlbumListResult;
import com.zaltatro.android.userCenter.collect.PhotoListManager;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.photo.model.PhotoManager;
import com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity;
import com.zaltatro.android.userCenter.photo.upload.UploadPhotoActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 资料页-相册
 */
public class GuestInfoPhotoDelegate extends BaseGuestHeadDelegate {

    /**
     * Holds the single view that refresh builds. Its measured width sets every tile size.
     */
    private ViewGroup mContainer;
    private UserCenterInfoItemTitleView mTitleView;
    /**
     * Most recent list given to setData. It stays null until the first setData, and
     * loadLocalData's callback checks this so cached data never replaces data already shown.
     */
    private AlbumListResult mUserTopPhotoListEntity;
    private OnLoadDataListener onLoadDataListener;
    private OnGuestPhoneInfoItemCall onGuestPhoneInfoItemCall;
    /**
     * Read by MultiPhotoView.startAutoFlip. It starts false, so cycling waits until pageResume()
     * is called.
     */
    private boolean pageResume;
    /**
     * Last container width seen. The pre-draw listener in setData compares against it and
     * refreshes only when the width changes.
     */
    private int mContainerMeasuredWidth;
    /**
     * Created lazily the first time setData finds the container unmeasured.
     */
    private ViewTreeObserverRegister viewTreeObserverRegister;

    /**
     * Non-null only while the three-or-more layout is shown. refresh and release call its
     * release() so its timer and animation stop.
     */
    private MultiPhotoView photoNumViewMore;

    /**
     * onLoadFinished reports the outcome of the network fetch. onPhotoStateChecked is posted after
     * setData for non-cached data only.
     */
    public interface OnLoadDataListener {
        void onLoadFinished(boolean success);

        void onPhotoStateChecked(boolean hasPhoto);

    }

    /**
     * The layout id and user id go to the base class, which provides rootView, context, fragment,
     * guestMode and mUserId used below.
     */
    public GuestInfoPhotoDelegate(Context context, long userId) {
        super(context, R.layout.bge, userId);

    }


    /**
     * 设置是否有相册的监听
     */
    public void setOnGuestPhoneInfoItemCall(OnGuestPhoneInfoItemCall onGuestPhoneInfoItemCall) {
        this.onGuestPhoneInfoItemCall = onGuestPhoneInfoItemCall;
    }

    /**
     * Called at the end of every refresh. It gets true only when a guest views a user with no
     * photos, because that is the only case where the section is hidden.
     */
    public interface OnGuestPhoneInfoItemCall {
        void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * Order matters: the views must be found before initTitle uses mTitleView. In guest mode
     * loadLocalData skips the cache read, so an empty list reaches setData and hides the section
     * until network data arrives.
     */
    @Override
    protected void initBase() {
        super.initBase();
        mContainer = rootView.findViewById(R.id.jnq);
        mTitleView = rootView.findViewById(R.id.dxq);
        initTitle();
        loadLocalData();
        onShow();
    }

    /**
     * Tints the upload icon with the skin's primary text color each time the section is shown, so
     * a skin change takes effect. SRC_ATOP keeps the icon's shape and replaces its color.
     */
    @Override
    public void onShow() {
        super.onShow();
        Drawable drawable = context.getResources().getDrawable(R.drawable.f9i);
        drawable.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), PorterDuff.Mode.SRC_ATOP);
        mTitleView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Only the owner gets the upload action and its icon. A guest sees the title text alone.
     */
    private void initTitle() {
        mTitleView.getTitleView().setText("我的相册");
        if (!guestMode) {
            mTitleView.getRightTextView().setText("上传");
            mTitleView.getRightTextView().setCompoundDrawablePadding(DisplayUtils.dipToPx(6f));
            mTitleView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.f9i), null, null, null);
            mTitleView.setDividerVisible(false);
            mTitleView.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    uploadDialog();
                    // Reports the click with a mode label and the user id as string variables.
                    StatisticsReporter.onEvent(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.PHOTO_UPLOAD_TITLE_CLICK)
                            .setSvar1(guestMode ? "客态" : "主态")
                            .setSvar2(mUserId + ""));
                }
            });
        }
    }

    /**
     * True for a null result, a null photo list or an empty list. Every other branch of refresh
     * can rely on at least one entry.
     */
    private boolean isNoPhoto() {
        return mUserTopPhotoListEntity == null
                || mUserTopPhotoListEntity.getPhotos() == null
                || mUserTopPhotoListEntity.getPhotos().isEmpty();
    }

    /**
     * Does nothing in guest mode, because initTitle configures the right layout only for the
     * owner.
     */
    private void showTitleRightLayout(boolean visible) {
        if (!guestMode) {
            mTitleView.setRightLayoutVisible(visible);
        }
    }

    /**
     * Rebuilds the container from mUserTopPhotoListEntity. For example, five photos lead to
     * showMorePicView and one photo leads to showOnePicView. The old multi-photo view is released
     * first so its interval timer does not keep loading into a detached view.
     */
    private void refresh() {

        if (photoNumViewMore != null) {
            photoNumViewMore.release();
            photoNumViewMore = null;
        }
        // A previous refresh may have hidden the section, so it is made visible before the new
        // state is chosen.
        rootView.setVisibility(View.VISIBLE);

        boolean isEmptyState = false;
        if (isNoPhoto()) { //没有照片
            if (guestMode) {//客态
                rootView.setVisibility(View.GONE);
                isEmptyState = true;
            } else {
                showEmpty();//没有相册, 显示展位区
            }
        } else if (mUserTopPhotoListEntity.getPhotos().size() == 1) { //1张相册
            showOnePicView();
        } else if (mUserTopPhotoListEntity.getPhotos().size() == 2) {
            showTwoPicView();
        } else {
            showMorePicView();
        }
        if (onGuestPhoneInfoItemCall != null)
            onGuestPhoneInfoItemCall.onEmptyStateChanged(isEmptyState);
    }

    /**
     * Replaces the container content with a placeholder whose button starts the upload flow. The
     * title arrow is hidden because there is nothing to browse.
     */
    private void showEmpty() {
        //不显示右上角小箭头布局
        showTitleRightLayout(false);
        View emptyView = LayoutInflater.from(context).inflate(R.layout.bgf, null);
        mContainer.removeAllViews();
        mContainer.addView(emptyView);
        //上传按钮点击监听
        emptyView.findViewById(R.id.jnr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                uploadDialog();
            }
        });
    }

    /**
     * 上传图片返回的activity.
     */
    private void uploadDialog() {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), UploadPhotoActivity.class);
        intent.putExtra("bucket", "userphoto");
        intent.putExtra("mode", 5);
        if (fragment.getParentFragment() != null) {
            fragment.getParentFragment().startActivityForResult(intent, 115);
        } else {
            fragment.startActivityForResult(intent, 111);
        }

        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.PHOTO_UPLOAD_CLICK));

    }

    /**
     * Shows the first photo at full width, with its height taken from a dimension resource. A null
     * first entry falls back to the empty placeholder. A tap opens the gallery at index 0.
     */
    private void showOnePicView() {
        //显示右上角小箭头布局
        showTitleRightLayout(true);

        final PhotoInfo photoInfo = mUserTopPhotoListEntity.getPhotos().get(0);
        if (photoInfo != null) {
            View onePic = new SinglePhotoView(context, photoInfo.getUrl());
            mContainer.removeAllViews();
            int viewHeight = context.getResources().getDimensionPixelOffset(R.dimen.af3);
            mContainer.addView(onePic, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
            onePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    gotoGallery(0);
                }
            });
        } else {
            showEmpty();
        }
    }

    /**
     * If either of the first two entries is null, this falls back to showOnePicView, which checks
     * the first entry again. For example, a null second entry shows the first photo alone. A null
     * first entry shows the placeholder.
     */
    private void showTwoPicView() {
        showTitleRightLayout(true);
        PhotoInfo photoInfo1 = mUserTopPhotoListEntity.getPhotos().get(0);
        PhotoInfo photoInfo2 = mUserTopPhotoListEntity.getPhotos().get(1);
        if (photoInfo1 != null && photoInfo2 != null) {
            TwoPhotoView twoPhotoView = new TwoPhotoView(context, photoInfo1.getUrl(), photoInfo2.getUrl());
            twoPhotoView.setPhotoClickListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    gotoGallery(0);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    gotoGallery(1);
                }
            });
            mContainer.removeAllViews();
            mContainer.addView(twoPhotoView);
        } else {
            showOnePicView();
        }
    }

    /**
     * Runs only with three or more photos. If any of the first three entries is null, it returns
     * without changing the container or the title arrow. The large and small tiles open the
     * gallery at 0 and 1. The more button opens the user photo page.
     */
    private void showMorePicView() {
        ArrayList<PhotoInfo> photos = mUserTopPhotoListEntity.getPhotos();

        PhotoInfo photoInfo1 = photos.get(0);
        PhotoInfo photoInfo2 = photos.get(1);
        PhotoInfo photoInfo3 = photos.get(2);
        if (photoInfo1 != null && photoInfo2 != null && photoInfo3 != null) {

            showTitleRightLayout(true);

            photoNumViewMore = new MultiPhotoView(context, photos);
            mContainer.removeAllViews();
            mContainer.addView(photoNumViewMore);

            photoNumViewMore.setPhotoClickListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    gotoGallery(0);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    gotoGallery(1);
                }
            });

            photoNumViewMore.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    NavigationUtils.startUserPhotoFragment(
                            fragment
                            , mUserId);
                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.PHOTO_MORE_CLICK).setSvar1(guestMode ? "客态" : "主态")
                            .setSvar2(mUserId + ""));
                }
            });
        }
    }

    /**
     * Network results come through here, so the posted refresh also notifies onPhotoStateChecked.
     */
    public void setData(AlbumListResult list) {
        setData(list, false);
    }

    /**
     * The list must be non-null, since it is dereferenced at once. The count badge is updated
     * before layout. If the container is still unmeasured (width 0), a pre-draw listener calls
     * refresh each time the width changes. For example, 0 at this call and 1080 at the first
     * pre-draw gives one refresh. Otherwise refresh runs immediately. A posted refresh runs again
     * after pending layout in both cases.
     */
    public void setData(AlbumListResult list, final boolean isCache) {
        mUserTopPhotoListEntity = list;

        if (mUserTopPhotoListEntity.getPhotos() != null) {
            mTitleView.setTipNum(mUserTopPhotoListEntity.getPhotos().size());
        }

        mContainerMeasuredWidth = mContainer.getMeasuredWidth();
        //宽度还未测量时监听container的宽度变化
        if (mContainerMeasuredWidth <= 0) {
            if (viewTreeObserverRegister == null)
                viewTreeObserverRegister = new ViewTreeObserverRegister();
            viewTreeObserverRegister.observe(mContainer, new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (mContainerMeasuredWidth != mContainer.getMeasuredWidth()) {
                        mContainerMeasuredWidth = mContainer.getMeasuredWidth();
                        refresh();
                    }
                    // Returning true lets the current draw pass continue.
                    return true;
                }
            });
        } else {
            refresh();
        }

        mContainer.post(new Runnable() {
            @Override
            public void run() {
                refresh();
                if (onLoadDataListener != null && !isCache) {
                    onLoadDataListener.onPhotoStateChecked(!isNoPhoto());
                }
            }
        });
    }

    /**
     * Parses the cached string on an io thread and delivers it on the main thread. It is applied
     * only if nothing has been set yet, so a network result that arrives first wins. A guest never
     * reads the cache and always gets an empty list.
     */
    public void loadLocalData() {
        rx.Subscription subscription = rx.Observable.just(mUserId)
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1<Long, AlbumListResult>() {
                    @Override
                    public AlbumListResult call(Long userId) {
                        AlbumListResult list = new AlbumListResult();
                        if (!guestMode) {
                            String cache = getPreferenceValue("UserCenterPhotos", userId + "");
                            if (!TextUtils.isEmpty(cache))
                                PhotoListManager.parsePhotoList(list, cache);
                        }
                        return list;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<AlbumListResult>() {
                    @Override
                    public void call(AlbumListResult list) {
                        if (mUserTopPhotoListEntity == null) {
                            setData(list, true);
                        }
                    }
                });
        // Kept in the base class's subscription collection together with the network fetch.
        subscriptions.add(subscription);
    }

    @Override
    public void loadData(long userId) {
        // The owner sees cached photos first while the network request runs. The cache reaches
        // setData only while no data is shown, so it never overwrites the network result.
        if (!guestMode)
            loadLocalData();
        // Fetches the list on an io thread and handles it on the main thread.
        rx.Subscription subscription = rx.Observable.just(mUserId)
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1<Long, AlbumListResult>() {
                    @Override
                    public AlbumListResult call(Long aLong) {
                        return PhotoListManager.fetchPhotoList(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<AlbumListResult>() {
                    @Override
                    public void call(AlbumListResult result) {
                        // Only a non-null result with status 1 is shown. Any other result leaves
                        // the current view unchanged and reports failure.
                        if (result != null && result.getStatus() == 1) {
                            setData(result);
                            if (!guestMode) {
                                // The owner's raw response is passed on with the same key name
                                // that loadLocalData reads, keyed by the current valid user id.
                                reportAsync("UserCenterPhotos", UserPrefs.getValidUserId() + "", result.rawData);
                            }
                            if (onLoadDataListener != null) {
                                onLoadDataListener.onLoadFinished(true);
                            }
                        } else {
                            if (onLoadDataListener != null) {
                                onLoadDataListener.onLoadFinished(false);
                            }
                        }

                    }
                });
        subscriptions.add(subscription);
    }

    public OnLoadDataListener getOnLoadDataListener() {
        return onLoadDataListener;
    }

    public void setOnLoadDataListener(OnLoadDataListener listener) {
        this.onLoadDataListener = listener;
    }


    /**
     * 相册页面的继续翻转
     */
    public void pageResume() {
        pageResume = true;
        if (photoNumViewMore != null) {
            photoNumViewMore.resume();
        }
    }

    /**
     * 相册页面的暂停
     */
    public void pagePasue() {
        pageResume = false;
        if (photoNumViewMore != null) {
            photoNumViewMore.pause();
        }
    }

    /**
     * The whole list goes through the PhotoManager singleton rather than the intent, and the
     * extras carry only the start index and display options. Nothing happens if the list is null.
     * It assumes setData has already run, which is always true for the tap handlers that call it.
     */
    public void gotoGallery(int index) {
        if (mUserTopPhotoListEntity.getPhotos() != null) {
            PhotoManager.getInstance().setPhotos(mUserTopPhotoListEntity.getPhotos());
            Intent intent = new Intent(fragment.getActivity(), PhotoGalleryActivity.class);
            intent.putExtra("position", index);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("without_options", false);
            intent.putExtra("mode", true);
            intent.putExtra("from_page", "资料tab主页");
            fragment.startActivity(intent);
            BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.PHOTO_GALLERY_OPEN).setSvar1(guestMode ? "客态" : "主态")
                    .setSvar2(mUserId + ""));
        }
    }

    /**
     * Removes the photo views and stops the multi-photo view's timer, animation and pending image
     * request before the base class releases.
     */
    @Override
    public void release() {
        mContainer.removeAllViews();
        if (photoNumViewMore != null) {
            photoNumViewMore.release();
        }
        super.release();
    }

    /**
     * Two square photos with a fixed gap between them. Weight 1 lets both squares share any width
     * left over if the container has changed since measurement.
     */
    private class TwoPhotoView extends LinearLayout {

        private ImageView leftImage, rightImage;

        public TwoPhotoView(Context context, String url1, String url2) {
            super(context);
            this.setOrientation(HORIZONTAL);

            Space space = new Space(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.af4);
            LayoutParams spaceParams = new LayoutParams(padding, padding);

            //每张照片的大小状态 （mContainer 主要控制宽度, container默认是高度自适应）
            int selfDimen = (mContainer.getMeasuredWidth() - padding) / 2;
            // For example, a container 1000 px wide with a 10 px gap gives (1000 - 10) / 2 = 495
            // px per square.
            LayoutParams imgParams = new LayoutParams(selfDimen, selfDimen);
            imgParams.weight = 1;
            leftImage = new ImageView(context);
            rightImage = new ImageView(context);

            this.addView(leftImage, imgParams);
            this.addView(space, spaceParams);
            this.addView(rightImage, imgParams);

            // The placeholder shows until each image has loaded.
            com.bumptech.glide.Glide.with(context).load(url1).placeholder(R.drawable.c_v).into(leftImage);
            com.bumptech.glide.Glide.with(context).load(url2).placeholder(R.drawable.c_v).into(rightImage);

        }

        public void setPhotoClickListeners(OnClickListener listener1, OnClickListener listener2) {
            leftImage.setOnClickListener(listener1);
            rightImage.setOnClickListener(listener2);
        }
    }

    /**
     * One center-cropped image that fills its frame. The caller sets the frame's height.
     */
    private class SinglePhotoView extends FrameLayout {

        public SinglePhotoView(Context context, String url) {
            super(context);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.addView(imageView);

            com.bumptech.glide.Glide.with(context).load(url).placeholder(R.drawable.c_v).into(imageView);

        }

    }

    /**
     * Layout for three or more photos. Photo 0 goes to the large tile, photo 1 to the small tile,
     * and photos from index 2 cycle every three seconds in leftContainer. Each new photo
     * crossfades over the previous one through overlayImage.
     */
    private class MultiPhotoView extends FrameLayout {

        private TextView photoCountText;

        private ImageView leftLargeImage;
        private ImageView rightSmallImage;
        private ViewGroup leftContainer;
        private View moreButton;

        /**
         * Photos from index 2 onward, the set that cycles.
         */
        private ArrayList<PhotoInfo> extraPhotos;
        /**
         * Grows by one each tick. The tile shows extraPhotos.get(currentIndex % size).
         */
        private int currentIndex = 0;
        private ValueAnimator flipAnimator;
        private rx.Subscription autoFlipSubscription;
        /**
         * Used once mainImage already shows a photo. The old drawable moves to overlayImage, the
         * new one goes into mainImage, and the overlay then fades out, which makes the crossfade.
         */
        private com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> photoTarget = new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                Drawable currentDrawable = mainImage.getDrawable();
                if (currentDrawable == null) {
                    overlayImage.setVisibility(GONE);
                } else {
                    overlayImage.setVisibility(VISIBLE);
                    overlayImage.setImageDrawable(currentDrawable);
                }
                mainImage.setImageDrawable(resource);
                fadeOutOverlay();
            }
        };
        private ImageView mainImage, overlayImage;

        public MultiPhotoView(Context context, ArrayList<PhotoInfo> photos) {
            super(context);
            View rootView = LayoutInflater.from(context).inflate(R.layout.bgg, this);
            moreButton = rootView.findViewById(R.id.jnx);
            photoCountText = rootView.findViewById(R.id.jny);
            leftContainer = rootView.findViewById(R.id.jnu);
            mainImage = rootView.findViewById(R.id.jnv);
            overlayImage = rootView.findViewById(R.id.jnw);
            leftLargeImage = rootView.findViewById(R.id.jns);
            rightSmallImage = rootView.findViewById(R.id.jnt);

            int containerWidth = mContainer.getMeasuredWidth();
            final int gap = context.getResources().getDimensionPixelSize(R.dimen.af4);
            // With a 1000 px width and a 10 px gap, each small tile is (1000 - 20) / 3 = 326 px.
            // The large tile is 326 * 2 + 10 = 662 px, the height of two small tiles stacked with
            // the gap.
            int selfDemension = (containerWidth - gap - gap) / 3;

            leftLargeImage.getLayoutParams().width = (selfDemension * 2 + gap);
            leftLargeImage.getLayoutParams().height = (selfDemension * 2 + gap);

            rightSmallImage.getLayoutParams().width = selfDemension;
            rightSmallImage.getLayoutParams().height = selfDemension;

            leftContainer.getLayoutParams().width = selfDemension;
            leftContainer.getLayoutParams().height = selfDemension;

            // Asks for a new layout pass so the resized tiles take effect.
            mContainer.requestLayout();

            com.bumptech.glide.Glide.with(context).load(photos.get(0).getUrl()).placeholder(R.drawable.c_v).into(leftLargeImage);
            com.bumptech.glide.Glide.with(context).load(photos.get(1).getUrl()).placeholder(R.drawable.c_v).into(rightSmallImage);

            extraPhotos = new ArrayList<>();
            for (int i = 2; i < photos.size(); i++) {
                extraPhotos.add(photos.get(i));
            }

            // The only caller builds this view for three or more photos, so in practice the badge
            // always shows the total count.
            int num = photos.size();

            if (num >= 3) {
                photoCountText.setText(String.valueOf(num));
                photoCountText.setVisibility(VISIBLE);
            } else {
                photoCountText.setVisibility(GONE);
            }
            // Starts cycling only if the page is already resumed. Otherwise pageResume() starts it
            // later through resume().
            startAutoFlip();
        }

        /**
         * Cancels any running crossfade and timer before starting again, so repeated calls never
         * stack timers. With no extra photos nothing happens. With one extra photo it is loaded
         * once without a timer. With two or more, a main-thread interval fires at once and then
         * every three seconds. Errors from the interval are ignored.
         */
        private void startAutoFlip() {
            if (!pageResume)
                return;

            cancelFlipAnimation();
            RxUtils.unsubscribeAll(autoFlipSubscription);
            if (extraPhotos.isEmpty())
                return;

            if (extraPhotos.size() == 1) {
                com.bumptech.glide.Glide.with(context).load(extraPhotos.get(0).getUrl()).placeholder(R.drawable.c_v).into(mainImage);
                return;
            }
            autoFlipSubscription = rx.Observable.interval(0L, 3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // On the first tick mainImage is empty, so the photo loads straight
                            // into it with a placeholder and no crossfade. Later ticks go through
                            // photoTarget.
                            if (mainImage.getDrawable() == null) {
                                overlayImage.setVisibility(GONE);
                                com.bumptech.glide.Glide.with(getContext()).load(extraPhotos.get(currentIndex % extraPhotos.size()).getUrl())
                                        .placeholder(R.drawable.c_v).into(mainImage);
                            } else {
                                com.bumptech.glide.Glide.with(getContext()).load(extraPhotos.get(currentIndex % extraPhotos.size()).getUrl())
                                        .into(photoTarget);
                            }
                            showNextPhoto();
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }

        public void setPhotoClickListeners(OnClickListener largeImageClickListener, OnClickListener smallImageClickListener) {
            leftLargeImage.setOnClickListener(largeImageClickListener);
            rightSmallImage.setOnClickListener(smallImageClickListener);
        }

        public void setMoreClickListener(OnClickListener listener) {
            moreButton.setOnClickListener(listener);
        }


        /**
         * Preloads the photo after the one just requested so that the next tick can be served from
         * Glide's cache. Preloading happens only while currentIndex is below the list size. For
         * example, with three extra photos, ticks 0, 1 and 2 preload photos 1, 2 and 0, and later
         * ticks preload nothing.
         */
        private void showNextPhoto() {
            if (DebugLog.isDebug) {
                DebugLog.log("UserCenterInfoFragment", "changeNextPic");
            }
            if (currentIndex < extraPhotos.size()) {
                // 预加载下一张
                com.bumptech.glide.Glide.with(fragment).load(extraPhotos.get((currentIndex + 1) % extraPhotos.size()).getUrl()).preload();
            }
            currentIndex++;
            // When the counter reaches Integer.MAX_VALUE it is reduced modulo the list size, so
            // the next increment cannot overflow into a negative index.
            if (currentIndex >= Integer.MAX_VALUE)
                currentIndex %= extraPhotos.size();
        }

        /**
         * Fades overlayImage from opaque to transparent over 800 ms. At the end it hides the
         * overlay and drops its drawable so that the old photo is not kept.
         */
        private void fadeOutOverlay() {
            cancelFlipAnimation();
            flipAnimator = ObjectAnimator.ofFloat(overlayImage, "alpha", 1.0f, 0f);
            flipAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    overlayImage.setVisibility(View.GONE);
                    overlayImage.setImageDrawable(null);
                }
            });
            flipAnimator.setDuration(800);
            flipAnimator.start();
        }

        private void cancelFlipAnimation() {
            if (flipAnimator != null && flipAnimator.isRunning()) {
                flipAnimator.cancel();
            }
        }

        /**
         * Stops the crossfade and the interval, and clears any image request pending on
         * photoTarget so a late load does not reach this view.
         */
        public void release() {
            cancelFlipAnimation();
            if (autoFlipSubscription != null) {
                autoFlipSubscription.unsubscribe();
            }
            com.bumptech.glide.request.Request target = photoTarget.getRequest();
            if (target != null) {
                target.clear();
            }
        }

        /**
         * startAutoFlip checks pageResume, so this restarts cycling only after the outer
         * pageResume() has set the flag.
         */
        public void resume() {
            startAutoFlip();
        }

        /**
         * Clears the outer class's flag too, so a later startAutoFlip returns early until
         * pageResume() is called again.
         */
        public void pause() {
            pageResume = false;
            cancelFlipAnimation();
            RxUtils.unsubscribeAll(autoFlipSubscription);
        }
    }
}
