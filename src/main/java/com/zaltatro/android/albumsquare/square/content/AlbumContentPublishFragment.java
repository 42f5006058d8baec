/*
 * Runs the screen where a user composes a picture-and-text post: a horizontal image strip, a title
 * capped at 20 characters, a body with a live character counter, an optional topic, location and
 * background song, and buttons to save a draft or publish. Shared state lives in the
 * AlbumDraftManager singleton. onFragmentInit chooses a draft from the arguments or from the
 * cache, onViewCreated binds the views in a fixed order and then fills them, and EventBus events
 * posted by child screens update the topic, location, song, image list and gallery result.
 * collectDraftEntity writes the form back into the manager's content entity, which saveDraft
 * persists and publishContent passes to AlbumPublishManager before the screen finishes.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.AlbumSquareSelectEvent;
import com.zaltatro.android.albumsquare.square.KeyboardResizeDelegate;
import com.zaltatro.android.albumsquare.square.adapter.AlbumImageAdapter;
import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.albumsquare.square.content.inter.AlbumDraftCallback;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentDraft;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageCropConfig;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.entity.AlbumLocationEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.albumsquare.square.event.AlbumPicTextHolder;
import com.zaltatro.android.albumsquare.square.event.AlbumResetSignal;
import com.zaltatro.android.albumsquare.square.event.AlbumShareHolder;
import com.zaltatro.android.albumsquare.square.event.AlbumShareState;
import com.zaltatro.android.albumsquare.square.event.AlbumTickSignal;
import com.zaltatro.android.albumsquare.square.util.AlbumDraftHelper;
import com.zaltatro.android.albumsquare.square.util.AlbumPublishManager;
import com.zaltatro.android.albumsquare.square.view.OptionListDialog;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.gallery.options.SelectionOptions;
import com.zaltatro.android.mymusic.localmusic.cover.AlbumCoverLoader;
import com.zaltatro.android.mymusic.model.ItemInfo;
import com.zaltatro.android.netmusic.bills.singer.main.widget.KGTransLinearLayout;
import com.zaltatro.android.skin.KGSkinInnerRecycleView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.common.widget.base.KugouEditText;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.fanxing.allinone.base.image.glide.transform.CoverTransformation;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as View.OnClickListener for the topic, location, music, save and submit views wired in
 * findViews. Acts as AlbumContentCallback so the image adapter can report taps to
 * onImageItemClick.
 */
@FragmentId(id = 374060763)
public class AlbumContentPublishFragment extends AlbumContentSptFragment implements View.OnClickListener, AlbumContentCallback {

    private KGSkinInnerRecycleView imageList;
    /**
     * Copy of the manager's image list, taken in initImageList and given to the adapter. Later
     * refreshes hand the adapter a new list and do not update this field.
     */
    List<AlbumImageEntry> imageEntries;

    private AlbumImageAdapter imageAdapter;
    private KugouEditText titleEdit;
    private TextView titleCounter;
    private KugouEditText contentEdit;
    private TextView tagText;
    private TextView locationText;
    private LinearLayout musicLayout;
    private TextView musicText;
    private RoundedImageView coverImage;
    private TextView saveDraftView;
    private KGTransButton submitButton;
    private TextView musicHint;
    private TextView topicHint;
    private KGTransLinearLayout tagLayout;
    private KGTransLinearLayout locationLayout;
    private TextView contentCounter;
    private TextView closeView;
    private LinearLayout editToolbar;
    private View rootView;

    /**
     * Set only when the arguments carry a draft entity. When this or fromGlobalDraft is true,
     * onViewCreated fills the form from draftEntity rather than from the manager's current entity.
     */
    private boolean fromDraft = false;
    /**
     * Makes loadSongFromEntity read the song from the shared entity only once. After that, a song
     * delivered by an event is kept, and only the music view is redrawn.
     */
    private boolean musicInfoLoaded = false;

    /**
     * Draft to show on entry. It comes from the arguments, or from the manager after a successful
     * cache restore, which replaces any draft taken from the arguments.
     */
    private AlbumContentPicTextEntity draftEntity;
    private AlbumLocationEntity selectedLocation;
    private AlbumNewConversation selectedTopic;
    private ShareSong selectedSong;

    /**
     * Holder for the draft-save subscription. It is cleared in onDestroyView.
     */
    protected SubscriptionManager2 subscriptions;
    OptionListDialog actionSheet;
    private AlbumCoverLoader songLoader;
    /**
     * True when onFragmentInit found no content entity in the manager and restored one from the
     * cache.
     */
    private boolean fromGlobalDraft = false;
    /**
     * Reset to 0 when a null SelectionOptions event arrives.
     */
    public long galleryTimestamp = 0;

    /**
     * The array order of these two labels decides the action: index 0 in showImageActionMenu
     * edits, and any other index deletes.
     */
    private final String editImageLabel = "编辑图片";
    private final String deleteImageLabel = "删除图片";

    /**
     * With titleTracked, this keeps each input statistic to one report per fragment instance,
     * however many edits follow.
     */
    private boolean contentTracked;
    private boolean titleTracked;
    /**
     * Created in initEditListeners. It is enabled by the resume callbacks, disabled by pause and
     * stop, and destroyed in onDestroyView, so keyboard changes are only handled while the screen
     * is in front.
     */
    private KeyboardResizeDelegate keyboardHelper;

    /**
     * A draft in the arguments marks entry from the draft box. Independently, if the manager holds
     * no content entity and restoreFromCache returns true, the restored entity becomes draftEntity
     * and fromGlobalDraft is set.
     */
    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        subscriptions = SubscriptionManager2.getInstance();
        if (getArguments() != null) {
            draftEntity = getArguments().getParcelable("key_data_draft");
            if (draftEntity != null) {
                //从草稿箱点击进入的
                fromDraft = true;
            }
        }
        if (AlbumDraftManager.getInstance().getContentEntity() == null) {
            if (AlbumDraftManager.getInstance().restoreFromCache()) {
                draftEntity = AlbumDraftManager.getInstance().getContentEntity();
                fromGlobalDraft = true;
            }
        }
    }

    /**
     * Marks the draft manager as loaded for this screen. It is set back to false in onDestroyView,
     * after a draft save and when publishing starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AlbumDraftManager.getInstance().setLoaded(true);
        rootView = inflater.inflate(com.zaltatro.android.remix.R.layout.cm, container, false);
        return rootView;
    }

    /**
     * findViews must run before the steps that follow it, since they all read the view fields.
     * updateMusicView first draws the empty music state because no song is known yet. EventBus is
     * registered before the form is filled. With neither draft flag set, the manager's current
     * entity fills the form if one exists; otherwise draftEntity does. loadSongFromEntity comes
     * last, so a stored song replaces the tinted music icon set by initTagLabels.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBaseViews();
        initDelegates();
        initTitleBar();
        findViews();
        initEditListeners();
        updateMusicView();
        initImageList();
        initTitleInput();
        initTagLabels();
        StatusBarUtils.setStatusBarLightMode(getActivity(), false);
        EventBus.getDefault().register(this);
        if (!fromDraft && !fromGlobalDraft) {
            if (AlbumDraftManager.getInstance().getContentEntity() != null) {
                fillDraft(AlbumDraftManager.getInstance().getContentEntity());
            }
        } else {
            fillDraft(draftEntity);
        }
        loadSongFromEntity();
    }

    /**
     * Turns off keyboard tracking while the fragment is paused, so the edit toolbar is not toggled
     * by keyboard changes from other screens.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (keyboardHelper != null) {
            keyboardHelper.setEnabled(false);
        }
    }

    /**
     * Restores light status bar mode, which onViewCreated had turned off, and turns keyboard
     * tracking back on.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.setStatusBarLightMode(getActivity(), true);
        if (keyboardHelper != null) {
            keyboardHelper.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarLightMode(getActivity(), true);
        if (keyboardHelper != null) {
            keyboardHelper.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (keyboardHelper != null) {
            keyboardHelper.setEnabled(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (keyboardHelper != null) {
            keyboardHelper.setEnabled(false);
        }
    }

    /**
     * Snapshots the form with collectDraftEntity, attaches a synchronized copy of the manager's
     * image list, serializes the result to JSON and writes it to KeyValueStore under a fixed key.
     * When the manager has no entity, a fresh empty entity is serialized instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AlbumContentPicTextEntity entity = collectDraftEntity();
        entity.setImageEntries(Collections.synchronizedList(new ArrayList<AlbumImageEntry>(AlbumDraftManager.getInstance().getImageEntries())));
        String json = AlbumDraftHelper.toJson3(entity, AlbumDraftHelper.getSerializer());
        DebugLog.d("jamylog", " onSaveInstanceState json " + json);
        KeyValueStore.getInstance(KGCommonApplication.getContext()).putString("music_photo_cache", json);
    }

    /**
     * Only the first call builds selectedSong, from the song fields of the manager's entity, or
     * sets it to null when there is no song name. getSongId must hold a decimal number for
     * Long.parseLong: for example, "123" becomes mixId 123. The stored cover string goes into
     * remixId. Every call ends by redrawing the music view.
     */
    private void loadSongFromEntity() {
        //歌曲信息从AlbumContentPicTextEntity中取
        if (!musicInfoLoaded) {
            AlbumContentPicTextEntity entity = AlbumDraftManager.getInstance().getContentEntity();
            if (entity != null && entity.getSongName() != null && !TextUtils.isEmpty(entity.getSongName())) {
                selectedSong = new ShareSong();
                selectedSong.fileName = entity.getSongName();
                selectedSong.artistName = entity.getSingerName();
                selectedSong.hashValue = entity.getSongHash();
                selectedSong.mixId = Long.parseLong(entity.getSongId());//使用songId去查询
                selectedSong.remixId = entity.getSongCover();
            } else {
                selectedSong = null;
            }
            musicInfoLoaded = true;
        }
        updateMusicView();
    }

    /**
     * The keyboard listener shows the edit toolbar only when the keyboard is visible and the body
     * field has focus, and hides it in every other case.
     */
    private void initEditListeners() {
        keyboardHelper = new KeyboardResizeDelegate(this, rootView);
        keyboardHelper.setEnabled(true);
        keyboardHelper.setListener(new KeyboardResizeDelegate.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isKeyboardVisible) {
                DebugLog.d("gaogq", "onKeyBoardStateChange: isShowing" + isKeyboardVisible);
                if (isKeyboardVisible && contentEdit.hasFocus()) {
                    editToolbar.setVisibility(View.VISIBLE);
                } else {
                    editToolbar.setVisibility(View.GONE);
                }
            }
        });
        // Each click wrapper sends the click to DataCollector first and swallows any Throwable, so
        // a tracking failure cannot stop handleClick. A tap on the body forces focus and shows the
        // toolbar.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                DebugLog.d("gaogq", "onClick: ");
                contentEdit.requestFocus();
                editToolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                DebugLog.d("gaogq", "onFocusChange: hasFocus" + hasFocus);
                // Gaining focus shows the toolbar only when the input method manager reports
                // itself active. Losing focus always hides it.
                if (hasFocus && ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
                    editToolbar.setVisibility(View.VISIBLE);
                } else {
                    editToolbar.setVisibility(View.GONE);
                }
            }

        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The counter shows the raw length, and the first non-empty text fires the input
            // statistic once. Above 1000 characters the counter turns red, the same limit the
            // submit check rejects: 1000 characters stay grey, and 1001 show "1001" in red.
            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > 0 && !contentTracked) {
                    contentTracked = true;
                    StatisticsReporter.report(EasyTraceKeys.ALBUM_PUBLISH_CONTENT_INPUT);
                }
                if (length > 1000) {
                    contentCounter.setText(String.valueOf(s.length()));
                    contentCounter.setTextColor(Color.parseColor("#FFFB5550"));
                } else {
                    contentCounter.setText(String.valueOf(s.length()));
                    contentCounter.setTextColor(Color.parseColor("#ff888888"));
                }
            }
        });
        // The close control only dismisses the soft keyboard; the toolbar is then hidden by the
        // keyboard and focus listeners.
        closeView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                hideSoftInput();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });
    }

    /**
     * Setting the title and body text fires their watchers, so the counters, the title truncation
     * and the one-time input statistics also run for draft text. A topic or location is rebuilt
     * only when its name is non-empty. The coordinate string is read as "lon,lat", the order
     * collectDraftEntity writes: "116.4,39.9" gives lon 116.4 and lat 39.9. A filled value gets
     * the untinted icon.
     */
    private void fillDraft(AlbumContentPicTextEntity entity) {
        titleEdit.setText(entity.getTitle());
        contentEdit.setText(entity.getContent());
        if (entity.getTopic() != null && !TextUtils.isEmpty(entity.getTopic())) {
            selectedTopic = new AlbumNewConversation();
            selectedTopic.setName(entity.getTopic());
            selectedTopic.setId(entity.getTopicId());
            tagText.setText(entity.getTopic());
            setIconDrawable(tagText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_tag));
            topicHint.setVisibility(View.GONE);
        }
        if (entity.getAddressTag() != null && !TextUtils.isEmpty(entity.getAddressTag())) {
            selectedLocation = new AlbumLocationEntity();
            selectedLocation.setLocationName(entity.getAddressTag());
            selectedLocation.setLocationDetailName(entity.getAddress());
            selectedLocation.setPoiId(entity.getPoiId());
            if (entity.getCoordinate() != null && !TextUtils.isEmpty(entity.getCoordinate())) {
                String[] split = entity.getCoordinate().split(",");
                selectedLocation.setLon(Double.parseDouble(split[0]));
                selectedLocation.setLat(Double.parseDouble(split[1]));
            }
            locationText.setText(entity.getAddressTag());
            setIconDrawable(locationText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_location));
        }
    }

    /**
     * The display name is the second part of fileName only when splitting on "-" gives exactly two
     * parts. "Singer-Song" shows "Song", while "Song" and "A-B-C" are shown whole. A non-empty
     * artist is appended after " - ". With no song, the text is cleared, the icon is tinted, the
     * hint is shown and the default cover is restored.
     */
    private void updateMusicView() {
        if (selectedSong != null && !TextUtils.isEmpty(selectedSong.fileName)) {
            String musicName;
            if (selectedSong.fileName.split("-").length == 2) {
                musicName = selectedSong.fileName.split("-")[1];//只获取音乐文件的名字
            } else {
                musicName = selectedSong.fileName;
            }
            if (!TextUtils.isEmpty(selectedSong.artistName)) {
                musicText.setText(musicName + " - " + selectedSong.artistName);
            } else {
                musicText.setText(musicName);
            }
            musicText.setSelected(true);
            setIconDrawable(musicText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_bgm));
            musicHint.setVisibility(View.GONE);
            loadMusicCover();
        } else {
            musicText.setText("");
            musicText.setSelected(false);
            applyTintedIcon(musicText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_bgm));
            musicHint.setVisibility(View.VISIBLE);
            coverImage.setImageResource(com.zaltatro.android.remix.R.drawable.dfz);
        }
    }

    /**
     * Wraps the chosen song in a one-item KGMusic list, fetches cover info on the IO scheduler and
     * applies it on the main thread. The subscription goes to SubscriptionManager, which is
     * released in onDestroy.
     */
    private void loadMusicCover() {
        if (selectedSong == null) {
            return;
        }
        songLoader = new AlbumCoverLoader();
        KGMusic music = new KGMusic();
        music.setMixId(selectedSong.mixId);
        music.setName(selectedSong.fileName);
        music.setHash(selectedSong.hashValue);
        ArrayList<KGMusic> musicList = new ArrayList<>();
        musicList.add(music);
        Subscription subscriptions = Observable.create(new Observable.OnSubscribe<List<ItemInfo>>() {
            @Override
            public void call(Subscriber<? super List<ItemInfo>> subscriber) {
                subscriber.onNext(songLoader.fetchCovers(musicList));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ItemInfo>>() {
                    @Override
                    public void call(List<ItemInfo> songs) {
                        // Only a URL that contains the "{size}" placeholder is loaded, with it
                        // replaced by "120": ".../{size}/a.jpg" becomes ".../120/a.jpg". A URL
                        // without the placeholder leaves the current cover. A null or empty result
                        // loads the default cover.
                        if (songs != null && songs.size() > 0) {
                            if (!TextUtils.isEmpty(songs.get(0).getImageUrl()) && songs.get(0).getImageUrl().contains("{size}")) {
                                com.bumptech.glide.Glide.with(getActivity())
                                        .load(songs.get(0).getImageUrl().replace("{size}", "120"))
                                        .placeholder(com.zaltatro.android.remix.R.drawable.dfz)
                                        .error(com.zaltatro.android.remix.R.drawable.dfz)
                                        .bitmapTransform(new BitmapTransformation[]{new CoverTransformation(getActivity())})
                                        .into(coverImage);
                            }

                        } else {
                            com.bumptech.glide.Glide.with(getActivity())
                                    .load(Integer.valueOf(com.zaltatro.android.remix.R.drawable.dfz))
                                    .into(coverImage);
                        }

                    }
                });
        SubscriptionManager.getInstance().add(subscriptions);
    }

    /**
     * A tinted icon marks an empty field. Once a value is set, setIconDrawable swaps in the
     * untinted drawable.
     */
    private void initTagLabels() {
        applyTintedIcon(tagText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_tag));
        applyTintedIcon(locationText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_location));
        applyTintedIcon(musicText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_bgm));
    }

    /**
     * A location whose name equals string resource gh clears the location. The text is emptied,
     * the icon tinted, and the manager entity's city, address, tag and poi id are set to null,
     * with the coordinate set to "0,0". Either way the event becomes selectedLocation, and
     * collectDraftEntity skips a location with that name. The clearing branch expects the manager
     * to hold a content entity.
     */
    public void onEventMainThread(AlbumLocationEntity entity) {
        if (!getString(com.zaltatro.android.remix.R.string.gh).equals(entity.getLocationName())) {
            locationText.setText(entity.getLocationName());
            setIconDrawable(locationText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_location));
        } else {
            locationText.setText("");
            applyTintedIcon(locationText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_location));
            AlbumDraftManager.getInstance().getContentEntity().setCity(null);
            AlbumDraftManager.getInstance().getContentEntity().setAddress(null);
            AlbumDraftManager.getInstance().getContentEntity().setAddressTag(null);
            AlbumDraftManager.getInstance().getContentEntity().setCoordinate("0,0");
            AlbumDraftManager.getInstance().getContentEntity().setPoiId(null);
        }
        selectedLocation = entity;
    }

    /**
     * The event is stored as selectedTopic in both branches. A name equal to string resource gg
     * clears the shown topic and resets the manager entity's topic to null and its id to 0. Any
     * other name is shown and hides the topic hint.
     */
    public void onEventMainThread(AlbumNewConversation albumConversation) {
        this.selectedTopic = albumConversation;
        if (!getString(com.zaltatro.android.remix.R.string.gg).equals(albumConversation.getName())) {
            tagText.setText(albumConversation.getName());
            setIconDrawable(tagText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_tag));
            topicHint.setVisibility(View.GONE);
        } else {
            tagText.setText("");
            applyTintedIcon(tagText, getActivity().getResources().getDrawable(com.zaltatro.common.R.drawable.album_square_tag));
            topicHint.setVisibility(View.VISIBLE);
            AlbumDraftManager.getInstance().getContentEntity().setTopicId(0);
            AlbumDraftManager.getInstance().getContentEntity().setTopic(null);
        }
    }

    /**
     * Replaces the adapter's list with a new copy of the manager's images, so the strip reflects
     * changes made on other screens. A null event is ignored.
     */
    public void onEventMainThread(AlbumShareState event) {
        DebugLog.i("AlbumPublishRefreshEvent");
        if (event == null) {
            return;
        }
        if (imageAdapter != null) {
            List<AlbumImageEntry> entities = new ArrayList<>(AlbumDraftManager.getInstance().getImageEntries());
            imageAdapter.setEntities(entities);
        }

    }

    /**
     * Stores the delivered song, which may be null, and calls loadSongFromEntity. Once
     * musicInfoLoaded is set, that call only redraws the music view with this song.
     */
    public void onEventMainThread(AlbumShareHolder event) {
        if (event != null) {
            ShareSong shareSong = event.getShareSong();
            this.selectedSong = shareSong;
            loadSongFromEntity();
        }
    }

    /**
     * A null result resets galleryTimestamp. Otherwise the result is handled only when the top
     * fragment's simple class name matches this class, so a picker result is not taken while
     * another screen is on top.
     */
    public void onEventMainThread(SelectionOptions result) {
        if (result == null) {
            galleryTimestamp = 0;
            return;
        }
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        if (topFragment != null && topFragment.getClass().getSimpleName().equals(this.getClass().getSimpleName())) {
            onAlbumPickerEvent(result);
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
     * first. mutate gives this drawable its own state, so the colour filter does not leak to other
     * drawables loaded from the same resource.
     */
    private void applyTintedIcon(TextView textView, Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.zaltatro.android.remix.R.color.az), PorterDuff.Mode.SRC_IN));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Same as applyTintedIcon but without a colour filter; it is used once a field holds a value.
     */
    private void setIconDrawable(TextView textView, Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Horizontal strip whose adapter gets a copy of the manager's images and reports item taps
     * back to this fragment through onImageItemClick.
     */
    private void initImageList() {
        imageEntries = new ArrayList<>(AlbumDraftManager.getInstance().getImageEntries());
        imageList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new AlbumImageAdapter(imageList, imageEntries);
        imageAdapter.setListener(this);
        imageList.setAdapter(imageAdapter);
        imageList.setCallback(new KGSkinInnerRecycleView.Callback() {
        });
    }

    /**
     * Consumes the back key and asks whether to save, so the screen is never left without that
     * prompt from this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirmDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The positive button shows progress and saves with saveAndExit true; the screen then closes
     * in onDraftSaved. The negative button finishes without saving. Cancelling the dialog keeps
     * the user on the screen.
     */
    private void showExitConfirmDialog() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setIcon(false, com.zaltatro.android.remix.R.drawable.d1);
        dialog.setMessage("是否保存草稿并退出此次编辑？");
        dialog.setCancelable(true);
        dialog.setTitleVisible(false);
        dialog.setPositiveHint("保存并退出");
        dialog.setButtonMode(2);
        dialog.setNegativeHint("直接退出");
        dialog.setMessageColor(getContext().getResources().getColor(com.zaltatro.common.R.color.album_square_dialog_text_color));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                showProgressDialog();
                saveDraft(collectDraftEntity(), true);
            }

            @Override
            public void onNegativeClick() {
                finish();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        dialog.show();
    }

    /**
     * The five views registered here send clicks to onClick, and their ids must match the branches
     * in onViewClick. The image list id comes from the common resource package, the rest from the
     * remix package.
     */
    private void findViews() {
        imageList = (KGSkinInnerRecycleView) findViewById(com.zaltatro.common.R.id.recycler_view);

        titleEdit = (KugouEditText) findViewById(com.zaltatro.android.remix.R.id.ex_);
        titleCounter = (TextView) findViewById(com.zaltatro.android.remix.R.id.exa);
        contentEdit = (KugouEditText) findViewById(com.zaltatro.android.remix.R.id.exb);
        tagText = (TextView) findViewById(com.zaltatro.android.remix.R.id.exe);
        locationText = (TextView) findViewById(com.zaltatro.android.remix.R.id.exg);
        musicLayout = (KGTransLinearLayout) findViewById(com.zaltatro.android.remix.R.id.exh);
        musicLayout.setOnClickListener(this);
        musicText = (TextView) findViewById(com.zaltatro.android.remix.R.id.exi);
        coverImage = (RoundedImageView) findViewById(com.zaltatro.android.remix.R.id.exj);
        saveDraftView = (TextView) findViewById(com.zaltatro.android.remix.R.id.exl);
        saveDraftView.setOnClickListener(this);
        submitButton = (KGTransButton) findViewById(com.zaltatro.android.remix.R.id.exm);
        submitButton.setOnClickListener(this);
        tagLayout = (KGTransLinearLayout) findViewById(com.zaltatro.android.remix.R.id.exd);
        tagLayout.setOnClickListener(this);
        locationLayout = (KGTransLinearLayout) findViewById(com.zaltatro.android.remix.R.id.exf);
        locationLayout.setOnClickListener(this);
        topicHint = (TextView) findViewById(com.zaltatro.android.remix.R.id.ety);
        musicHint = (TextView) findViewById(com.zaltatro.android.remix.R.id.exk);
        editToolbar = (LinearLayout) findViewById(com.zaltatro.android.remix.R.id.exo);
        contentCounter = (TextView) findViewById(com.zaltatro.android.remix.R.id.exq);
        closeView = (TextView) findViewById(com.zaltatro.android.remix.R.id.exr);
    }

    /**
     * Horizontal scrolling keeps the title on one line.
     */
    private void initTitleInput() {
        titleEdit.setHorizontallyScrolling(true);
        titleEdit.addTextChangedListener(new TextWatcher() {
            // Shared by both callbacks: truncation in onTextChanged and the remaining count in
            // afterTextChanged.
            private int maxLength = 20;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads titleEdit's current text rather than s. Text over 20 characters is cut to
                // its first 20, and the cursor is clamped to the new length. Pasting 25 characters
                // with the cursor at 25 leaves 20 characters and the cursor at 20; a cursor at 5
                // stays at 5. setText re-enters this watcher with exactly 20 characters, so the
                // cut does not repeat.
                Editable editable = titleEdit.getText();
                int len = editable.length();

                if (len > maxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, maxLength);
                    titleEdit.setText(newStr);
                    editable = titleEdit.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                    ToastMaker.makeText(getActivity(), "不能超过" + maxLength + "字符", 0).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Oversized text is skipped because the remaining count would be negative; the
                // nested pass from the truncation has already shown 0. A 12-character title shows
                // "8". The first pass with at most 20 characters fires the statistic once, even on
                // empty text.
                if (maxLength - s.length() >= 0) {
                    if (!titleTracked) {
                        titleTracked = true;
                        StatisticsReporter.report(EasyTraceKeys.ALBUM_PUBLISH_TITLE_INPUT);
                    }
                    titleCounter.setText(String.valueOf(maxLength - s.length()));
                }
            }
        });
    }

    /**
     * The back button gets 18dp left padding and 10dp on the other sides, converted to pixels. Its
     * drawable is mutated before the skin colour filter is applied, so the filter stays on this
     * instance. A back tap opens the same save prompt as the back key.
     */
    private void initTitleBar() {
        getTitleDelegate().setTitle("发布图文");
        getTitleDelegate().resetRightViews();
        getTitleDelegate().setDividerVisible(false);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setBackIcon(com.zaltatro.android.remix.R.drawable.ks);
        final int backPadding = DisplayUtil.dpToPx(getContext(), 18.0F);
        final int otherSize = DisplayUtil.dpToPx(getContext(), 10.0F);
        getTitleDelegate().getBackButton().setPadding(backPadding, otherSize, otherSize, otherSize);
        getTitleDelegate().getBackButton()
                .getDrawable().mutate().setColorFilter(SkinManager2.getSkinColorFilter(getResources().getColor(com.zaltatro.android.remix.R.color.az)));
        getTitleDelegate().setTitleColor(Color.BLACK);
        getTitleDelegate().setTitleSingleLineEnabled(false);
        getTitleDelegate().setBackgroundColor(Color.WHITE);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                showExitConfirmDialog();
            }
        });
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Page name this fragment returns to AlbumContentSptFragment.
     */
    @Override
    String getPageName() {
        return "图文发布页";
    }

    /**
     * Releases the SubscriptionManager that holds the cover-loading subscriptions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionManager.getInstance().release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * View type 0 opens the edit or delete menu for that picture. View type 1 starts adding
     * pictures, but an item count of 10 or more is refused, matching the nine-picture limit in the
     * toast and in openGallery. The storage permission request shows a rationale dialog. Granting
     * opens the gallery; denial does nothing.
     */
    @Override
    public void onImageItemClick(final int position) {
        int type = imageAdapter.getItemViewType(position);
        if (type == 0) {
            showImageActionMenu(position);
        } else if (type == 1) {
            if (imageAdapter.getItemCount() >= 10) {
                ToastUtils.show("最多只能添加9张图片");
                return;
            }
            final AlbumContentPublishFragment fragment = this;
            KGPermission.with(this)
                    .runtime()
                    .permission(ImageUploadHelper.storagePermissions)
                    .rationale(new KGCommonRational.Builder(getActivity())
                            .setTitleResId(com.zaltatro.android.remix.R.string.ny)
                            .setContentResId(com.zaltatro.android.remix.R.string.o7)
                            .setLocationResId(com.zaltatro.android.remix.R.string.no)
                            .build())
                    .onGranted(permissions -> fragment.openGallery(permissions))
                    .onDenied(permissions -> onPermissionDenied(permissions))
                    .start();
        }
    }

    private static void onPermissionDenied(List permissions) {
    }

    /**
     * Reports the stay duration now and stops the parent from reporting on pause while the picker
     * is open; onActivityResult turns that reporting back on. Only JPEG and PNG files that pass
     * MinSizeFilter can be picked, up to 9 minus the current count: with 4 pictures, 5 more.
     * Request code 11 must match the check in onActivityResult.
     */
    private void openGallery(List permissions) {
        reportStayDuration();
        reportOnPause = false;
        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .setMode(1)
                .setMaxCount(9 - AlbumDraftManager.getInstance().getImageEntries().size())
                .setRequestCode(11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 11 with RESULT_OK and data is handled. The pause report is turned back
        // on, and the next pause report is skipped.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK && intent != null) {
            reportOnPause = true;
            skipNextPauseReport = true;
            List<ChatImageItem> images = (List<ChatImageItem>) intent.getSerializableExtra("key_send_multi_images");
            final ArrayList<AlbumImageEntry> finalList = new ArrayList<>(AlbumDraftManager.getInstance().getImageEntries());
            final int oldCount = finalList.size();
            // New pictures reuse the crop config of the first existing entry, so at least one
            // picture must already exist; the delete dialog keeps at least one.
            AlbumImageCropConfig config = finalList.get(0).getConfig();
            List<Uri> uriList = new ArrayList<>();
            List<String> pathList = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                pathList.add(images.get(i).getPath());
            }

            // New entries are appended after the existing ones, and the manager's list is replaced
            // before the crop work starts, so that work sees every picture.
            for (ChatImageItem item : images) {
                uriList.add(Uri.parse(item.getPath()));
                AlbumImageEntry entry = new AlbumImageEntry(item);
                entry.setConfig(config);
                finalList.add(entry);
            }
            AlbumDraftManager.getInstance().setImageEntries(finalList);
            showProgressDialog();
            // renderCropFrom runs on the IO scheduler from the first new index. With 3 existing
            // pictures and 2 picked, oldCount is 3 and entries 3 and 4 are processed. On success
            // the edit preview opens with the full list. On error the loading dialog is hidden and
            // the error logged.
            Subscription subscription = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    AlbumDraftManager.getInstance().renderCropFrom(oldCount);
                    subscriber.onNext(this);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object selectionOptions) {
                    hideLoading();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("key_photo_datas", finalList);
                    bundle.putBoolean("key_from_publish", true);
                    startFragment(AlbumContentEditPreviewFragment.class, bundle);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    hideLoading();
                    DebugLog.e(throwable);
                    if (DebugLog.isDebug()) {
                        DebugLog.d("jamylog", throwable.getMessage());
                    }
                }
            });
            SubscriptionManager2.getInstance().add(subscription);
        }
    }

    /**
     * keyboardHelper is destroyed before super. After super, the draft subscriptions are cleared,
     * the manager is marked unloaded, and EventBus is unregistered to match the register call in
     * onViewCreated. The secondary player is also stopped.
     */
    @Override
    public void onDestroyView() {
        if (keyboardHelper != null) {
            keyboardHelper.onDestroy();
        }
        super.onDestroyView();
        if (subscriptions != null) subscriptions.clear();
        AlbumDraftManager.getInstance().setLoaded(false);
        EventBus.getDefault().unregister(this);
        PlaybackServiceUtil.stopKGSecondPlayer();
    }

    /**
     * Click tracking may throw without effect on handling; onViewClick then dispatches by view id.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onViewClick(v);
    }

    public void onViewClick(View view) {
        int viewId = view.getId();
        // Topic and location pickers need a network connection and show a toast otherwise. The
        // topic screen is told whether a topic is already shown, judged by the label text.
        if (viewId == com.zaltatro.android.remix.R.id.exd) {
            StatisticsReporter.report(EasyTraceKeys.ALBUM_PUBLISH_TOPIC_CLICK);
            if (!DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
                ToastUtils.showMessage(KGCommonApplication.getContext(), getString(com.zaltatro.android.remix.R.string.c2a));
                return;
            }
            Bundle tagBundle = new Bundle();
            if (TextUtils.isEmpty(tagText.getText().toString())) {
                tagBundle.putBoolean("has_selected_conversation", false);
            } else {
                tagBundle.putBoolean("has_selected_conversation", true);
            }
            startFragment(AlbumContentSearchTagFragment.class, tagBundle);
        } else if (viewId == com.zaltatro.android.remix.R.id.exf) {
            StatisticsReporter.report(EasyTraceKeys.ALBUM_PUBLISH_LOCATION_CLICK);
            if (!DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
                ToastUtils.showMessage(KGCommonApplication.getContext(), getString(com.zaltatro.android.remix.R.string.c2a));
                return;
            }
            // Passes the current selection, which may be null, so the location screen can start
            // from it.
            AlbumContentSelectLocationFragment.startSelectLocation(this, selectedLocation);
        } else if (viewId == com.zaltatro.android.remix.R.id.exh) {
            // The music row opens the image preview with the music entry enabled.
            openImagePreview(true);
        } else if (viewId == com.zaltatro.android.remix.R.id.exl) {
            StatisticsReporter.report(EasyTraceKeys.ALBUM_PUBLISH_SAVE_DRAFT_CLICK);
            showSaveDraftDialog();
        } else if (viewId == com.zaltatro.android.remix.R.id.exm) { //发布
            // Taps within one second of the last are ignored, so one press cannot publish twice.
            if (ClickThrottle.isRapidTap(1000)) {
                return;
            }
            // Each text is checked both raw and trimmed, so a value of only spaces, such as "   ",
            // is rejected as empty.
            if (TextUtils.isEmpty(titleEdit.getText().toString())
                    || TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                ToastUtils.show("请输入标题");
                return;
            }
            if (TextUtils.isEmpty(contentEdit.getText().toString())
                    || TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                ToastUtils.show("请输入正文");
                return;
            }
            if (contentEdit.getText().toString().length() > 1000) {
                ToastUtils.show("正文不能超过1000个字符");
                return;
            }
            // svar1 is "1" when a song with a file name is chosen, and svar2 is "1" when a topic
            // label is shown. For example, a song with no topic gives "1" and "0".
            String svar1 = "0";
            String svar2 = "0";
            if (selectedSong != null && selectedSong.fileName != null) {
                svar1 = "1";
            }
            if (!TextUtils.isEmpty(tagText.getText().toString())) {
                svar2 = "1";
            }
            StatisticsReporter.reportEvent(new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_PUBLISH_SUBMIT_CLICK)
                    .setSvar1(svar1)
                    .setSvar2(svar2));
            showProgressDialog();
            // The loading dialog is shown before the call, and every exit path of publishContent
            // hides it.
            publishContent(AlbumDraftManager.getInstance().getImageEntries(), collectDraftEntity());
        }
    }

    /**
     * Option 0 opens the preview without the music entry. Any other option asks before deleting
     * the picture at position. The sheet closes after either choice.
     */
    private void showImageActionMenu(final int position) {
        actionSheet = new OptionListDialog(getContext());
        actionSheet.setTitleVisible(false);
        actionSheet.setSelectedOption(0, getResources().getColor(com.zaltatro.common.R.color.album_square_main_color));
        actionSheet.setOptions(new String[]{editImageLabel, deleteImageLabel});
        actionSheet.setDialogIcon(false, com.zaltatro.android.remix.R.drawable.d1);
        actionSheet.disableSkin(com.zaltatro.android.remix.R.drawable.d1);
        actionSheet.getBottomDivider().setBackgroundColor(Color.parseColor("#0a000000"));
        actionSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void handleItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (which == 0) {//编辑图片
                    openImagePreview(false);
                } else {//删除图片
                    showDeleteImageDialog(position);
                }
                actionSheet.dismiss();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, which, id);
                } catch (Throwable e) {
                }
                handleItemClick(parent, view, which, id);
            }
        });
        actionSheet.show();
    }

    /**
     * Always asks the preview to restore its data and marks the entry as coming from this screen.
     * needMusic only decides whether the music picker is shown.
     */
    private void openImagePreview(boolean needMusic) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_image_recover", true);//是否需要恢复数据
        bundle.putBoolean("key_from_publish", true);
        if (needMusic) {
            bundle.putBoolean("key_show_music", true);//开启音乐选择入口
        } else {
            bundle.putBoolean("key_show_music", false);
        }
        startFragment(AlbumContentEditPreviewFragment.class, bundle);
    }

    /**
     * Refuses to delete when the adapter holds exactly one picture, so a post always keeps at
     * least one. Otherwise the same position is removed from the manager's list and, if in range,
     * from the adapter's list, with notifyItemRemoved animating the change. The two lists must
     * keep the same order for position to point at one picture.
     */
    private void showDeleteImageDialog(final int position) {
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setMessage("确定要删除这个素材吗？");
        messageDialog.getmText().setTextSize(14f);
        messageDialog.setTitleVisible(false);
        messageDialog.setPositiveHint("删除");
        messageDialog.getPositiveButton().setTextSize(16f);
        messageDialog.setNegativeHint("不删除");
        messageDialog.getNegativeButton().setTextSize(16f);
        messageDialog.setIcon(false, com.zaltatro.android.remix.R.drawable.d1);
        messageDialog.setMessageColor(getContext().getResources().getColor(com.zaltatro.common.R.color.album_square_dialog_text_color));
        messageDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                imageAdapter.getEntities();
                if (imageAdapter.getEntities().size() == 1) {
                    showToast("至少保留一张图片");
                    return;
                } else {
                    AlbumDraftManager.getInstance().getImageEntries().remove(position);
                    if (imageAdapter.getEntities() != null && imageAdapter.getEntities().size() > position) {
                        imageAdapter.getEntities().remove(position);
                        imageAdapter.notifyItemRemoved(position);
                    }
                }
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        messageDialog.show();
    }

    /**
     * Only the positive button acts; it shows progress and saves with saveAndExit true, which
     * closes the screen once the draft is stored.
     */
    private void showSaveDraftDialog() {
        final MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setMessage("确认保存至草稿箱吗？");
        messageDialog.getmText().setTextSize(14f);
        messageDialog.setTitleVisible(false);
        messageDialog.setPositiveHint("保存");
        messageDialog.getPositiveButton().setTextSize(16f);
        messageDialog.setNegativeHint("取消");
        messageDialog.getNegativeButton().setTextSize(16f);
        messageDialog.setIcon(false, com.zaltatro.android.remix.R.drawable.d1);
        messageDialog.setMessageColor(getContext().getResources().getColor(com.zaltatro.common.R.color.album_square_dialog_text_color));
        messageDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                showProgressDialog();
                saveDraft(collectDraftEntity(), true);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        messageDialog.show();
    }

    /**
     * Copies the original files, then stops with the loading hidden if the manager has no image
     * list. The entity gets a copy of the images, and the draft records it with the user id and a
     * cover taken from the first picture's crop path, or its original path when the crop path is
     * empty. The save callback posts AlbumTickSignal, marks the manager unloaded and closes the
     * screen whatever the success flag says. At least one picture must exist for get(0).
     */
    private void saveDraft(final AlbumContentPicTextEntity entity, final boolean saveAndExit) {
        subscriptions.add(
                Observable
                        .just("")
                        .observeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<String>() {
                                    @Override
                                    public void call(String result) {
                                        DebugLog.d("JBDraft", " generateDraft " + entity.getAlbumContentId());
                                        long userId = UserPrefs.getValidUserId();
                                        StoragePaths.albumSquareUploadDir.concat(userId + "/").concat(entity.getAlbumContentId()).concat("/");
                                        AlbumDraftManager.getInstance().copyOriginFiles();
                                        if (AlbumDraftManager.getInstance().getImageEntries() == null) {
                                            hideLoading();
                                            return;
                                        }
                                        entity.setImageEntries(new ArrayList<AlbumImageEntry>(AlbumDraftManager.getInstance().getImageEntries()));
                                        AlbumContentDraft draft = new AlbumContentDraft();
                                        draft.setContentEntity(entity);
                                        draft.setUserId(UserPrefs.getValidUserId());
                                        List<AlbumImageEntry> imageEntries = entity.getImageEntries();
                                        String coverPath = imageEntries.get(0).getCropPath();
                                        if (coverPath == null || TextUtils.isEmpty(coverPath)) {
                                            coverPath = imageEntries.get(0).getPath();
                                        }
                                        draft.setCoverPath(coverPath);
                                        DebugLog.d("JBDraft", " cover path " + draft.getCoverPath());
                                        AlbumDraftHelper.getInstance().saveDraftAsync(draft, saveAndExit, new AlbumDraftCallback() {
                                            @Override
                                            public void onDraftsLoaded(List<AlbumContentDraft> drafts) {
                                            }

                                            @Override
                                            public void onDraftSaved(boolean success, AlbumContentDraft album) {
                                                EventBus.getDefault().post(new AlbumTickSignal());
                                                AlbumDraftManager.getInstance().setLoaded(false);
                                                hideLoading();
                                                finish();
                                            }

                                            @Override
                                            public void onDraftDeleted(boolean success, AlbumContentDraft album) {
                                            }
                                        });
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable error) {
                                        DebugLog.d("gaogq", "call: " + error.toString());
                                        DebugLog.e(error);
                                        hideLoading();
                                    }
                                }
                        )
        );
    }

    /**
     * Writes the form into the manager's own entity object, not a copy, so the snapshot also
     * changes shared state. A cover ratio of 0 is stored as "1", and 0.75 as "0.75". A location is
     * written only when set and not named string resource gh, with the coordinate as "lon,lat".
     * With no entity in the manager, a new empty entity is returned and left unattached.
     */
    private AlbumContentPicTextEntity collectDraftEntity() {
        AlbumContentPicTextEntity entity = AlbumDraftManager.getInstance().getContentEntity();
        if (entity != null) {
            entity.setTitle(titleEdit.getText().toString());
            entity.setDesc(contentEdit.getText().toString());
            float ratio = AlbumDraftManager.getInstance().getCoverRatio();
            entity.setCoverRatio(ratio == 0 ? 1 + "" : String.valueOf(ratio));
            AlbumLocationEntity albumLocationEntity = selectedLocation;
            if (albumLocationEntity != null && !albumLocationEntity.getLocationName().equals(getActivity().getResources().getString(com.zaltatro.android.remix.R.string.gh))) {
                entity.setAddressTag(albumLocationEntity.getLocationName());
                entity.setAddress(albumLocationEntity.getLocationDetailName());
                entity.setCoordinate(albumLocationEntity.getLon() + "," + albumLocationEntity.getLat());
                entity.setCity(albumLocationEntity.getCity());
                entity.setPoiId(albumLocationEntity.getPoiId());
            }
            AlbumNewConversation albumConversation = selectedTopic;
            // Topic type 0 writes only the name, type 2 writes the name and id, and type 1 or any
            // other type writes nothing. A topic cleared by its event stays cleared on the entity.
            if (albumConversation != null) {
                // 类型1的话题不写入实体
                switch (albumConversation.getType()) {
                    case 0:
                        entity.setTopic(albumConversation.getName());
                        break;
                    case 1:
                        break;
                    case 2:
                        entity.setTopic(albumConversation.getName());
                        entity.setTopicId(albumConversation.getId());
                        break;
                    default:
                        break;
                }
            }
            entity.setSyncToMusichub(true);
            return entity;
        } else {
            return new AlbumContentPicTextEntity();
        }
    }

    /**
     * Three checks return early, each hiding the loading dialog first: no network connection shows
     * a toast, EnvManager reporting offline shows the network tip, and an empty entry list returns
     * silently.
     */
    private void publishContent(final List<AlbumImageEntry> entries, final AlbumContentPicTextEntity entity) {
        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
            hideLoading();
            showToast(getString(com.zaltatro.android.remix.R.string.c2a));
            return;
        }
        if (!EnvManager.isOnline()) {
            hideLoading();
            DisplayUtils.showNetworkTip(getActivity());
            return;
        }

        if (CollectionUtils.isEmpty(entries)) {
            hideLoading();
            return;
        }

        Observable
                .just("")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String key) {
                        // Original files are copied on the IO scheduler before anything is handed
                        // off, so publishing starts from copied files.
                        AlbumDraftManager.getInstance().copyOriginFiles();
                        return Observable.just("");
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        // The content id is the first picture's crop path, or its original path
                        // when the crop path is empty. After the reset and selection events are
                        // posted, the entries and entity go to AlbumPublishManager, and the screen
                        // closes.
                        EventBus.getDefault().post(new AlbumResetSignal());
                        hideLoading();
                        String coverPath = entries.get(0).getCropPath();
                        if (coverPath == null || TextUtils.isEmpty(coverPath)) {
                            coverPath = entries.get(0).getPath();
                        }
                        AlbumPublishManager.getInstance().setContentId(coverPath);
                        AlbumDraftManager.getInstance().setLoaded(false);
                        AlbumPicTextHolder holder = new AlbumPicTextHolder();
                        EventBus.getDefault().post(holder.setIndex(0));
                        EventBus.getDefault().post(new AlbumSquareSelectEvent());
                        AlbumPublishManager.getInstance().publishAlbumContent(entries, entity);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    // An error during the copy only logs and hides the loading dialog, leaving the
                    // user on this screen.
                    @Override
                    public void call(Throwable error) {
                        DebugLog.e(error);
                        hideLoading();
                    }
                });
    }
}
