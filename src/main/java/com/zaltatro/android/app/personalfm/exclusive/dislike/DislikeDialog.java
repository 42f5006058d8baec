/*
 * Lets the user pick a reason to block a recommended song or its singers, or run an alternative
 * action. Builder.build fills the items list according to the type, copies its settings into the
 * dialog and calls buildContent. buildContent reads views from contentView, so createTitleArea
 * must have run first. A tapped row either runs a callback, opens the black list manager, or
 * checks the cached black list counts on an io thread. If the entry is still under its limit, it
 * becomes a BlackItem that reaches the BlackCallback on the main thread. createCallback supplies
 * the default BlackCallback, which runs DislikeHelper.dislike off the main thread and reports
 * progress and failure through the host fragment.
 */
package com.zaltatro.android.app.personalfm.exclusive.dislike;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.BlackListManagerFragment;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingHolder;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.recommend.black.BlackItem;
import com.zaltatro.android.recommend.black.BlackSongEntry;
import com.zaltatro.android.recommend.black.SingerItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DislikeDialog extends BaseFragmentDialog {
    private TextView manageView;
    /**
     * Host fragment: it supplies the context for inflation and starts BlackListManagerFragment.
     */
    DelegateFragment fragment;
    private TextView titleView;
    /**
     * Song being judged; when set, its name is used for a blacklisted song and it is passed on to
     * the listener.
     */
    KGMusic song;
    private ArrayList<TrashEntries.SingerEntry> singerItems;
    private View contentView;

    private LayoutInflater inflater;
    private View buttonContainer;
    private KGRecyclerView recyclerView;
    private DislikeAdapter adapter;
    /**
     * Rows in display order. Builder.build fills it before buildContent, which gives a copy to the
     * adapter and indexes this list on clicks.
     */
    ArrayList<TrashEntries.TrashEntry> items;
    /**
     * Receives the chosen BlackItem. build sets it to the builder's callback or, if none was
     * given, to createCallback's default.
     */
    BlackCallback listener;
    private LinearLayoutManager layoutManager;

    /**
     * Passed to the black list manager fragment and to the listener.
     */
    int moduleId;

    public static Builder builder(int type) {
        return new Builder(type);
    }

    public DislikeDialog(Context context) {
        super(context);
    }

    /**
     * Makes one SingerEntry, with name and id, for each SingerInfo of the song's music, in array
     * order. A null song or a null or empty singer array gives an empty list, never null; the
     * song's getMusic() must not return null.
     */
    public static ArrayList<TrashEntries.SingerEntry> singerItemsOf(KGSong kgSong) {
        ArrayList<TrashEntries.SingerEntry> entries = new ArrayList<>();
        if (kgSong != null) {
            SingerInfo[] singerInfos = kgSong.getMusic().getSingerInfos();
            if (singerInfos != null && singerInfos.length > 0) {
                for (SingerInfo singerInfo : singerInfos) {
                    TrashEntries.SingerEntry entry = new TrashEntries.SingerEntry();
                    entry.setSingerName(singerInfo.getName());
                    entry.setSingerId(singerInfo.getId());
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    /**
     * Needs items, fragment, moduleId and listener to be set already, which build does before
     * calling it.
     */
    private void buildContent() {
        titleView = contentView.findViewById(R.id.we);

        manageView = contentView.findViewById(com.zaltatro.common.R.id.common_botton_dialog_restore_txt);

        inflater = LayoutInflater.from(fragment.getContext());
        // Inflated without a parent; it holds the recycler view and becomes the dialog body
        // through createBodyViews.
        buttonContainer = inflater.inflate(R.layout.c3e, null, false);
        adapter = new DislikeAdapter(getContext());
        adapter.setItems(items);

        recyclerView = buttonContainer.findViewById(R.id.chm);

        layoutManager = new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View item, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, item, position, id);
                } catch (Throwable e) {
                }
                // The click position indexes the dialog's own items. It matches the adapter's copy
                // because both were filled from the same list at the same time.
                TrashEntries.TrashEntry item2 = items.get(position);
                // A callback entry runs its action with null and closes the dialog without writing
                // anything to the black list.
                if (item2 instanceof TrashEntries.CallbackEntry) {
                    ((TrashEntries.CallbackEntry) item2).callback.call(null);
                    DislikeDialog.this.dismiss();
                    return;
                }
                // The placeholder needs a signed-in user. Without one it shows a toast and closes;
                // with one it opens the manager on page 1 with the scroll-to-bottom flag set.
                if (item2 instanceof TrashEntries.PlaceholderEntry) {
                    if (!UserPrefs.hasValidUser()) {
                        ToastUtils.show(DislikeDialog.this.getContext(), R.string.b6o);
                        DislikeDialog.this.dismiss();
                        return;
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("BLACK_LIST_MODULE_ID", moduleId);
                        bundle.putInt("page", 1);
                        bundle.putInt("BUNDLE_KEY_SCROLL_TO_BOTTOM", 1);
                        fragment.startFragment(BlackListManagerFragment.class, bundle);
                        DislikeDialog.this.dismiss();
                        return;
                    }
                }
                // Only song and singer entries reach this pipeline with a chance of passing. The
                // filter runs on an io thread because subscribeOn selects Schedulers.io().
                Observable.just(item2)
                        .subscribeOn(Schedulers.io())
                        .filter(new Func1<TrashEntries.TrashEntry, Boolean>() {
                            @Override
                            public Boolean call(TrashEntries.TrashEntry removedItem) {
                                // A new TrashCanCache is built on each tap, so the counts are read
                                // fresh every time.
                                final TrashCanCache trashCanCache = new TrashCanCache();
                                Pair<Integer, Integer> pair = trashCanCache.countItems();
                                // Only singers and songs may be added, each up to its own black list limit
                                boolean allowed = false;
                                if (removedItem instanceof TrashEntries.SingerEntry) {
                                    // Singers are checked against pair.second and songs against
                                    // pair.first: with 49 singers stored a singer passes, with 50
                                    // it is rejected and the toast is shown. Any other entry type
                                    // also leaves allowed false.
                                    allowed = pair.second < 50;
                                } else if (removedItem instanceof TrashEntries.SongEntry) {
                                    allowed = pair.first < 500;
                                }
                                if (!allowed) {
                                    ToastUtils.show(getContext(), "已达到黑名单上限，请先清理黑名单再继续添加");
                                }
                                return allowed;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<TrashEntries.TrashEntry>() {
                            @Override
                            public void call(TrashEntries.TrashEntry removedItem) {
                                // A singer becomes a SingerItem carrying id, name and the current
                                // time; a song becomes a BlackSongEntry keyed by its hash.
                                BlackItem blackItem = null;
                                if (removedItem instanceof TrashEntries.SingerEntry) {
                                    TrashEntries.SingerEntry singerEntry = ((TrashEntries.SingerEntry) removedItem);
                                    SingerItem singerItem = new SingerItem();
                                    singerItem.setSingerId(singerEntry.getSingerId());
                                    singerItem.setName(singerEntry.getSingerName());
                                    singerItem.setTime(System.currentTimeMillis());
                                    blackItem = singerItem;
                                } else if (removedItem instanceof TrashEntries.SongEntry) {
                                    BlackSongEntry songEntry = new BlackSongEntry();
                                    songEntry.setTime(System.currentTimeMillis());
                                    TrashEntries.SongEntry songEntry1 = (TrashEntries.SongEntry) removedItem;
                                    songEntry.setKey(songEntry1.songHash);
                                    // The dialog's song name is preferred over the name stored in
                                    // the entry.
                                    if (song != null) {
                                        songEntry.setName(song.getSongName());
                                    } else {
                                        songEntry.setName(songEntry1.songName);
                                    }
                                    blackItem = songEntry;
                                }
                                // Called once for each accepted tap, then the dialog closes.
                                listener.onBlackItemSelected(song, moduleId, blackItem);
                                dismiss();
                            }
                        });
            }
        });

        // Over-scroll is enabled only above 5 rows, the same point at which the height rule below
        // switches to a fixed, scrollable height.
        if (items.size() > 5) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        } else {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        titleView.setText("选择理由，精准屏蔽");
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        manageView.setText("管理黑名单");
        // The manage button needs a signed-in user. With one, it opens the manager with only the
        // module id and leaves this dialog open.
        manageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (!UserPrefs.hasValidUser()) {
                    ToastUtils.show(getContext(), R.string.b6o);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("BLACK_LIST_MODULE_ID", moduleId);
                    fragment.startFragment(BlackListManagerFragment.class, bundle);
                }
            }
        });
        // Shown here; build hides it again for type 2.
        manageView.setVisibility(View.VISIBLE);

        // With 3 items the height is 3 × dialog8_row_height; with 6 or more it is the fixed
        // mv_singer_dialog_height. With no items it is 0.
        final int height = items.size() > 5 ? getContext().getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.mv_singer_dialog_height) : (items.size() * getContext().getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.dialog8_row_height));
        ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).height = height;

        setNegativeHint("取消");
        // buttonContainer was inflated above, so createBodyViews now returns the list container
        // instead of null.
        setBodyViews(createBodyViews());
    }

    @Override
    protected View createTitleArea() {
        contentView = getLayoutInflater().inflate(R.layout.c65, null);
        return contentView;
    }

    @Override
    protected View[] createBodyViews() {
        return new View[]{buttonContainer};
    }

    /**
     * Collects the dialog's settings. setFragment must be called before build, because build calls
     * fragment.getContext().
     */
    public static class Builder {
        ArrayList<TrashEntries.SingerEntry> singerItems;
        Action1 onAddAction;
        DelegateFragment fragment;
        KGMusic song;
        int moduleId;
        BlackCallback callback;
        int type;
        String tag;

        Builder(int type) {
            this.type = type;
        }

        public Builder setFragment(DelegateFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setSingerItems(ArrayList<TrashEntries.SingerEntry> singerItems) {
            this.singerItems = singerItems;
            return this;
        }

        public Builder setModuleId(int moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public Builder setOnAddAction(Action1 onAddAction) {
            this.onAddAction = onAddAction;
            return this;
        }

        public Builder setSong(KGMusic song) {
            this.song = song;
            return this;
        }

        public Builder setCallback(BlackCallback callback) {
            this.callback = callback;
            return this;
        }

        public DislikeDialog build() {
            final DislikeDialog dialog = new DislikeDialog(fragment.getContext());
            // The reason text is non-empty only for type 2, and it reaches DislikeHelper only
            // through the default callback.
            String reason = type == 2 ? "我们会努力推荐你更喜欢的内容" : "";
            if (callback == null) {
                dialog.listener = createCallback(fragment, tag, false,reason);
            } else {
                dialog.listener = callback;
            }
            dialog.moduleId = moduleId;
            dialog.items = new ArrayList<>();
            dialog.fragment = fragment;
            dialog.song = song;
            dialog.singerItems = singerItems;

            // Type 2 with two singers gives [CallbackEntry, singer, singer, PlaceholderEntry].
            // Type 1 with a song and one singer gives [SongEntry, singer]. Any other type leaves
            // the list empty.
            switch (type) {
                case 2:
                    dialog.items.add(new TrashEntries.CallbackEntry(onAddAction));
                    if (dialog.singerItems != null) {
                        dialog.items.addAll(singerItems);
                    }
                    dialog.items.add(new TrashEntries.PlaceholderEntry());
                    break;
                case 1:
                    if (dialog.song != null) {
                        dialog.items.add(new TrashEntries.SongEntry(dialog.song.getSongName(), dialog.song.getHash()));
                    } else {
                        // Without a song an error is reported, and the list then holds only the
                        // singer entries.
                        AppUtils.reportError("需要绑定一个歌曲实体");
                    }
                    if (dialog.singerItems != null) {
                        dialog.items.addAll(singerItems);
                    }
                    break;
            }
            // buildContent runs only after every field is copied; manageView exists only once it
            // has run.
            dialog.buildContent();

            if (type == 2) {
                dialog.manageView.setVisibility(View.GONE);
            }

            return dialog;
        }

    }

    /**
     * Called with the dialog's song, module id and the BlackItem built from the tapped entry. For
     * a singer or song entry the item is a SingerItem or BlackSongEntry.
     */
    public interface BlackCallback {
        void onBlackItemSelected(KGMusic song, int moduleId, BlackItem item);
    }


    /**
     * Builds the default listener. When reload is true, a successful dislike finishes the host
     * fragment and posts RecommendSettingHolder(2) on the default EventBus; build always passes
     * false.
     */
    public static BlackCallback createCallback(DelegateFragment context, String psrc, final boolean reload, String reason) {
        return new BlackCallback() {
            // The host fragment shows and hides the progress dialog and supplies the context for
            // DislikeHelper and toasts.
            DelegateFragment hostFragment = context;

            @Override
            public void onBlackItemSelected(final KGMusic song, final int moduleId, final BlackItem blackItem) {
                final DislikeHelper.DislikeCallback callback = new DislikeHelper.DislikeCallback() {
                    @Override
                    public void onStart() {
                        hostFragment.showProgressDialog();
                    }

                    @Override
                    public void onFinish() {
                        hostFragment.dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess() {
                        if (reload) {
                            hostFragment.finish();
                            EventBus.getDefault().post(new RecommendSettingHolder(2));
                        }
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.show(hostFragment.getContext(), R.string.ag_);
                    }
                };

                // The emitted value is unused; Observable.just only moves the dislike call onto an
                // io thread. If the call throws, onFinish and then onFailed run, closing the
                // progress dialog and showing the failure toast.
                Observable.just("").subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        DislikeHelper.dislike(hostFragment.getContext(), callback, song, moduleId, blackItem, psrc, reason);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        callback.onFinish();
                        callback.onFailed();
                    }
                });

            }
        };
    }
}
