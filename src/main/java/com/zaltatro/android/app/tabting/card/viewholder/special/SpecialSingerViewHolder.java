/*
 * Shows a recommended playlist as a square card. bind fills the title, play count, tag badges and
 * cover image; a tap opens the playlist detail, and a long press opens a recommendation-reason
 * dialog. From that dialog, onConfirm also opens the detail. A scene change instead fetches the
 * playlist's singers in the background, drops those already in the trash-can cache and shows a
 * dislike dialog; confirming that dialog adds the playlist to a blacklist off the main thread and,
 * on success, hands its display id to the ImageUrlListener. bind must run before any tap or long
 * press, because item is dereferenced there without a null check.
 */
package com.zaltatro.android.app.tabting.card.viewholder.special;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeDialog;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.tabting.recommend.protocol.RecommendBill;
import com.zaltatro.android.app.tabting.xrec.data.item.RecPlayListEntity;
import com.zaltatro.android.app.tabting.recommend.special.GuessSpecialRecManager;
import com.zaltatro.android.app.tabting.daily.presenter.CardNavigator;
import com.zaltatro.android.app.tabting.feed.viewholder.ImageUrlListener;
import com.zaltatro.android.app.tabting.feed.viewholder.SquareItemViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.superior.widget.RecommendReasonDialog;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.recommend.SpecialSingerProtocol;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.android.recommend.black.BlackSongListEntry;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.uiframe.FragmentStackManager;
import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.CommonGsonEntity;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.musicv3.SpecialItemTagView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SpecialSingerViewHolder extends SquareItemViewHolder implements View.OnClickListener {

    /**
     * Set by bind. The asynchronous callbacks below read this field when they run, not when they
     * were scheduled, so if the holder is rebound in between they act on the newer playlist.
     */
    private RecPlayListEntity item;

    private DelegateFragment fragment;
    private View contentView;
    private TextView titleView;
    private KGCornerImageView coverView;
    private TextView countView;
    private ImageView countIcon;
    private PlaylistTagView tagView;
    private SpecialItemTagView specialTagView;
    private ImageView badgeView;
    /**
     * page and position only feed the cross-page index and the navigator call in openDetail.
     */
    private int page;
    private int position;
    /**
     * Receives a playlist's display id after it is blacklisted; it may be null, and is checked
     * before use.
     */
    private ImageUrlListener callback;

    public SpecialSingerViewHolder(View root, DelegateFragment fragment, int page, ImageUrlListener callback) {
        super(root, fragment);
        this.fragment = fragment;

        this.page = page;
        this.callback = callback;

        contentView = root.findViewById(R.id.jz3);
        titleView = (TextView) root.findViewById(R.id.jz9);
        coverView = (KGCornerImageView) root.findViewById(R.id.jz4);

        // Only contentView gets this listener, so handleClick only ever sees its id.
        contentView.setOnClickListener(this);

        countView = (TextView) root.findViewById(R.id.k0l);
        countIcon = (ImageView) root.findViewById(R.id.jyy);
        // Both count views start hidden; bind shows them only for a positive play count.
        countView.setVisibility(View.GONE);
        countIcon.setVisibility(View.GONE);

        tagView = (PlaylistTagView) root.findViewById(R.id.hs2);
        tagView.applyLargeBlueStyle();

        badgeView = (ImageView) root.findViewById(R.id.jdy);

        specialTagView = (SpecialItemTagView) ViewHolderUtils.findView(root, com.zaltatro.common.R.id.commom_special_item_tag_view);
        specialTagView.setBackgroundDirection(2);

        resizeViews();

        FragmentStackManager.getInstance().addListener(new FragmentStackView.FragmentStackListener() {
            @Override
            public void onStackChanged(int count, int direction) {
                resizeViews();
            }
        });

        // Must run after countView and countIcon are looked up, since it styles both.
        applyShadows();

        // Returning true consumes the long press, so the click listener does not also fire and
        // open the detail.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    DataCollector.getInstance().recordLongClick(view);
                } catch (Throwable e) {
                }

                showOptionsMenu();
                return true;
            }
        });
    }

    /**
     * Cancels a long press on the card that has started but not fired, so showOptionsMenu is not
     * reached; it does nothing while contentView is null.
     */
    public void cancelPendingLongPress() {
        if (contentView != null) {
            contentView.cancelLongPress();
        }
    }

    private void applyShadows() {
        // Half a dip in pixels, used as both the x and y shadow offset for the count text and the
        // count icon, so the two shadows match.
        int shadowRadius = DisplayUtil.dipToPixels(fragment.getContext(), .5f);
        countView.setShadowLayer(1, shadowRadius, shadowRadius, fragment.getContext().getResources().getColor(com.zaltatro.common.R.color.black_20));

        countIcon.setBackground(buildCountDrawable(shadowRadius));
    }

    // Redraws the listen-count icon enlarged by the shadow offset so the shadow is not clipped
    private Drawable buildCountDrawable(int shadowRadius) {
        // The paint carries the same shadow settings as the count text and is applied while
        // drawing the icon bitmap.
        Paint paint = new Paint();
        paint.setShadowLayer(1, shadowRadius, shadowRadius, fragment.getContext().getResources().getColor(com.zaltatro.common.R.color.black_20));

        Drawable drawable = fragment.getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.kg_x_playlist_listen_count);
        Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();

        // The new bitmap is the icon's intrinsic size plus the offset on each axis; for example, a
        // 36x36 icon with an offset of 2 gives a 38x38 bitmap, and drawing the full source rect
        // into dstRect scales the icon to fill it.
        int height = drawable.getIntrinsicHeight() + shadowRadius;
        int width = drawable.getIntrinsicWidth() + shadowRadius;

        Rect dstRect = new Rect(0, 0, width, height);
        Rect srcRectTol = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(srcBitmap, srcRectTol, dstRect, paint);
        canvas.save();

        return new BitmapDrawable(fragment.getContext().getResources(), newBitmap);
    }

    public void bind(RecPlayListEntity item, int position) {
        // The base refresh runs first; item must be non-null, since its fields are read right
        // after.
        super.refresh(item, 0);

        this.position = position;
        this.item = item;

        titleView.setText(item.playListName);
        updateTagVisibility();

        // Holders are recycled, so both branches set visibility explicitly; a count of zero or
        // below hides the text and the icon together.
        if (item.playCount > 0) {
            countView.setVisibility(View.VISIBLE);
            countIcon.setVisibility(View.VISIBLE);

            countView.setText(CountFormatter.format(item.playCount));
        } else {
            countView.setVisibility(View.GONE);
            countIcon.setVisibility(View.GONE);
        }

        loadCover(item);
    }

    private void loadCover(RecPlayListEntity item) {
        // An empty cover gives Glide a null URL instead of a built one; because the placeholder
        // and the error image are the same drawable, a missing cover, a failed load and a load in
        // progress all look alike.
        String imgUrl = TextUtils.isEmpty(item.playListCover) ? null : DisplayUtils.getImageUrl(fragment.getContext(), item.playListCover, 1, false);

        Glide
                .with(fragment.getActivity()).load(imgUrl)
                .placeholder(R.drawable.f3c)
                .error(R.drawable.f3c)
                .crossFade(500)
                .into(coverView);
    }

    public void handleClick(View v) {
        // Only the content view's id is handled; other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.jz3:
                openDetail();
                break;
        }
    }

    /**
     * Returns null for a null argument; otherwise fills a new request item from the bound item's
     * reason, author, special id, global collection id and picture URL.
     */
    private DiscoveryRecRequest.RecPlaylistItem toDiscoveryEntity(RecPlayListEntity item) {
        if (item == null)
            return null;

        DiscoveryRecRequest.RecPlaylistItem playlistItem = new DiscoveryRecRequest.RecPlaylistItem();

        playlistItem.show = this.item.recReason;
        playlistItem.author = this.item.author;
        playlistItem.specialId = this.item.specialId;
        playlistItem.globalCollectionId = this.item.globalCollectionId;
        playlistItem.imgUrl = this.item.picUrl;

        return playlistItem;
    }

    private void showOptionsMenu() {
        // Default entities get no options menu; openDetail applies the same rule.
        if (item.isDefaultEntity)
            return;

        DiscoveryRecRequest.RecPlaylistItem playlistItem = toDiscoveryEntity(item);

        new RecommendReasonDialog(fragment.getContext())
                .bindRecommendInfo(playlistItem, 3)
                .setListener(new RecommendReasonDialog.OnReasonActionListener() {
                    @Override
                    public void onSceneChanged(int scene) {
                        // The activity and network checks come before the progress dialog, so the
                        // dialog is only shown when a request will actually be made.
                        FragmentActivity activity = fragment.getActivity();
                        if (!DisplayUtils.isActivityValid(activity)) {
                            return;
                        }

                        if (!DisplayUtils.isNetworkAvailable(activity)) {
                            DisplayUtils.showTip(fragment.getContext(), "继续浏览");
                            return;
                        }

                        fragment.showProgressDialog();
                        // The display id is emitted on the io scheduler, the singer request runs
                        // there, and the result is delivered on the main thread, where dialogs can
                        // be shown.
                        rx.Observable.just(item.getDisplayId())
                                .subscribeOn(Schedulers.io())
                                .map(new Func1<String, CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity>>() {
                                    @Override
                                    public CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity> call(String param) {
                                        return new SpecialSingerProtocol(5).request(param);
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity>>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onNext(CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity> singers) {
                                        handleResult(singers);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On error the progress dialog is dismissed and no dislike
                                        // dialog is shown.
                                        fragment.dismissProgressDialog();
                                    }

                                    private void handleResult(CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity> singers) {
                                        fragment.dismissProgressDialog();
                                        ArrayList<TrashEntries.SingerEntry> list = new ArrayList<>();

                                        // Singers whose ids are in the trash-can cache are
                                        // skipped; for example, singers 1, 2 and 3 with a cached
                                        // set of {2} give a list of 1 and 3. A missing or empty
                                        // singer list still shows the dialog, with an empty list.
                                        Set<Integer> blacks = new TrashCanCache().collectItemIds();

                                        if (singers != null && singers.data != null && singers.data.singer_list != null && singers.data.singer_list.size() > 0) {
                                            List<SpecialSingerProtocol.SingerItem> singerItems = singers.data.singer_list;
                                            for (SpecialSingerProtocol.SingerItem singerItem : singerItems) {
                                                if (!blacks.contains(singerItem.id)) {
                                                    TrashEntries.SingerEntry entry = new TrashEntries.SingerEntry();
                                                    entry.setSingerId(singerItem.id);
                                                    entry.setSingerName(singerItem.n);
                                                    list.add(entry);
                                                }
                                            }
                                        }

                                        DislikeDialog.builder(2)
                                                .setFragment(fragment)
                                                .setTag(fragment.getSourcePath())
                                                .setSingerItems(list)
                                                .setModuleId(5)
                                                .setOnAddAction(new Action1<Object>() {
                                                    @Override
                                                    public void call(Object o) {
                                                        // The playlist is converted when the add action
                                                        // fires; inside the map below, the parameter named
                                                        // item shadows the field.
                                                        rx.Observable.just(item.toRecEntity())
                                                                .subscribeOn(Schedulers.io())
                                                                .map(new Func1<CategorySpecialResult.SpecialItem, Boolean>() {
                                                                    @Override
                                                                    public Boolean call(CategorySpecialResult.SpecialItem item) {
                                                                        // A null entity or an empty global collection id
                                                                        // counts as success without touching the blacklist,
                                                                        // so the callback still receives the display id.
                                                                        if (item == null || TextUtils.isEmpty(item.globalCollectionId))
                                                                            return true;

                                                                        return BlackListManager.getInstance(4).addItem(BlackSongListEntry.fromSongList(item));
                                                                    }
                                                                })
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Action1<Boolean>() {
                                                                    @Override
                                                                    public void call(Boolean success) {
                                                                        onBlacklistResult(success);
                                                                    }

                                                                    public void onBlacklistResult(Boolean success) {
                                                                        // Here item is the holder's field again; true
                                                                        // forwards its display id to the callback, and false
                                                                        // shows the same failure toast as the error path.
                                                                        if (success) {
                                                                            if (callback != null)
                                                                                callback.onImageUrl(item.getDisplayId());
                                                                        } else {
                                                                            ToastUtils.showToast(getContext(), R.string.ag_);
                                                                        }
                                                                    }
                                                                }, new Action1<Throwable>() {
                                                                    @Override
                                                                    public void call(Throwable e) {
                                                                        handleError(e);
                                                                    }

                                                                    public void handleError(Throwable e) {
                                                                        ToastUtils.showToast(getContext(), R.string.ag_);
                                                                    }
                                                                });
                                                    }
                                                })
                                                .build()
                                                .show();
                                    }
                                });
                    }

                    @Override
                    public void onConfirm() {
                        openDetail();
                    }
                })
                .show();
    }

    /**
     * Marks the display id as entered, then saves the entered ids on the io scheduler; navigation
     * goes ahead without waiting for that save to finish.
     */
    public void openDetail() {
        if (item.isDefaultEntity)
            return;

        GuessSpecialRecManager.getInstance().putHasEnterSpecialId(item.getDisplayId(), false);

        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        saveInBackground(s);
                    }

                    public void saveInBackground(String s) {
                        GuessSpecialRecManager.getInstance().saveHasEnterSpecialIds();
                    }
                });

        RecommendBill.RecommendBillItem billEntity = item.toRecEntity();

        // This flag is written into the hosting fragment's own arguments, not into the bundle
        // passed to the navigator.
        fragment.getArguments().putBoolean("key_identifier_append_title", false);

        // For example, position 1 on page 2 gives 1 + (2 - 1) * 3 = 4, while on page 1 the index
        // equals the position.
        Bundle bundle = new Bundle();
        // Index across pages, three items per page
        bundle.putInt("key_from_discovery_rec_index", position + ((page - 1) * 3));
        bundle.putInt("source_id", 200610);

        CardNavigator.navigate(fragment, bundle, billEntity, position, 20f);
    }

    /**
     * Picks one of three exclusive cases from specialTag: the first shows only the badge, the
     * second shows only the special tag view, and otherwise only tagView can show, when the
     * playlist is multi and perCount is at least 2.
     */
    private void updateTagVisibility() {
        if (item == null)
            return;

        if (MusicFeeUtils.isTransTypeOne(item.specialTag)) {
            PlayerUtils.showViews(badgeView);
            PlayerUtils.hideViews(new View[]{specialTagView, tagView});
        } else if (MusicFeeUtils.isTransTypeTwo(item.specialTag)) {
            PlayerUtils.hideViews(badgeView, tagView);
            PlayerUtils.showViews(specialTagView);
        } else {
            PlayerUtils.hideViews(badgeView);
            PlayerUtils.hideViews(specialTagView);

            tagView.setVisibility(item.isMulti && item.perCount >= 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected View getCoverView() {
        return contentView;
    }

    @Override
    protected View getLabelView() {
        return titleView;
    }

    @Override
    public void onClick(View v) {
        // Any Throwable from click recording is swallowed, so a data-collection failure cannot
        // stop handleClick.
        try {
            DataCollector.getInstance().recordClick(v);
        } catch (Throwable e) {
        }

        handleClick(v);
    }

}
