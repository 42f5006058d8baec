/*
 * Shows a user-centre header section listing a user's sound-effect works as a horizontal list,
 * capped at ten entries. loadData first binds a locally cached copy when the viewed user is the
 * logged-in user. It then fetches the list on an IO thread and binds the result on the main
 * thread. bindEqInfo shows or hides the section and feeds the adapter. The onEqStateEvent path
 * keeps the state values of the bound items in step when one effect changes. Clicks, emptiness and
 * "more" are reported through the EqListener set by the owner.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.app.eq.entity.EqItem;
import com.zaltatro.android.app.eq.entity.EqResult;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.event.EqChangedEvent;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.app.eq.protocol.EqDataLoader;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestEqHead extends BaseGuestHeadDelegate {
    private ViperItemAdapter guestViperItemAdapter;
    private EqListener listener;
    /**
     * Last result that passed bindEqInfo's checks; clearPendingStates and syncAllItems change the
     * state of its items in place, and they do nothing while it is null.
     */
    private EqResult eqInfo;
    /**
     * The root view starts hidden and is only shown by bindEqInfo once a non-empty result arrives.
     */
    public GuestEqHead(Context context, long userId) {
        super(context, R.layout.bg5, userId);
        PlayerUtils.hideViews(new View[]{rootView});

        guestViperItemAdapter = new ViperItemAdapter();
        kgRecyclerView.setAdapter(guestViperItemAdapter);

        // 添加标题控件
        initTitle("音效作品", "更多", new View.OnClickListener() {
            // The "more" trace is sent only when a listener is set, together with the onMoreClick
            // call, and carries the viewed user id as svar2.
            public void handleClick(View v) {
                if (listener != null) {
                    listener.onMoreClick();
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EQ_MORE_CLICK)
                                    .setSvar2(mUserId + ""));
                }
            }

            @Override
            public void onClick(View v) {
                // Any failure in the data collector is swallowed so that the real click handling
                // below still runs.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }
    

    public void setListener(EqListener listener) {
        this.listener = listener;
    }

    /**
     * Reads cached JSON on an IO thread and binds it on the main thread. If the id is not the
     * logged-in user, or nothing is cached, an empty EqResult is bound, and bindEqInfo treats that
     * as empty.
     */
    public void loadLocalData(long userId) {
        Subscription subscription = rx.Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, EqResult>() {
                    @Override
                    public EqResult call(Long userId) {
                        EqResult eqResult = new EqResult();
                        if (UserPrefs.getValidUserId() == userId) {
                            String jsonStr = getPreferenceValue("UserCenterEQ", userId + "");
                            if (!TextUtils.isEmpty(jsonStr)) {
                                new EqDataLoader().parseResult(eqResult, jsonStr);
                            }
                        }
                        return eqResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EqResult>() {
                    @Override
                    public void call(EqResult eqResult) {
                        // Runs on the main thread because bindEqInfo touches views.
                        bindEqInfo(eqResult);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void loadData(long userId) {
        // 先加载本地缓存
        if (userId == UserPrefs.getValidUserId()) {
            loadLocalData(userId);
        }

        Subscription subscription = rx.Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, EqResult>() {
                    @Override
                    public EqResult call(Long userId) {
                        // The adapter never shows more than 10 rows, whatever this call returns.
                        return new EqDataLoader().loadEqList(2, 1, 10, userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EqResult>() {
                    @Override
                    public void call(EqResult eqResult) {
                        // Bound before the checks below, so an empty result goes through
                        // bindEqInfo's empty handling as well.
                        bindEqInfo(eqResult);

                        // 数据不为空
                        if (eqResult != null && eqResult.getItems() != null && eqResult.getItems().size() > 0) {
                            if (UserPrefs.getValidUserId() == mUserId) {
                                // The raw JSON goes to reportAsync under the same "UserCenterEQ"
                                // name and user-id key that loadLocalData reads through
                                // getPreferenceValue, and only when the viewed user is the
                                // logged-in user.
                                reportAsync("UserCenterEQ", UserPrefs.getValidUserId() + "", eqResult.getJson());
                            }
                            if (loadDataListener != null) {
                                loadDataListener.onDataLoaded(true, eqResult, null);
                            }
                        } else {
                            if (loadDataListener != null) {
                                loadDataListener.onDataLoaded(false, null, null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed fetch reports false with the throwable and leaves the current
                        // views as they are.
                        if (loadDataListener != null) {
                            loadDataListener.onDataLoaded(false, null, throwable);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * A result is usable only with status 1 and a non-empty item list. An unusable result hides
     * the section and reports onEmptyState(true) only while autoLoad is false. Once a usable
     * result has set autoLoad, later empty or failed results are ignored and the shown list stays.
     */
    public void bindEqInfo(EqResult eqInfo) {
        if (eqInfo == null || eqInfo.getStatus() != 1 || eqInfo.getItems() == null || eqInfo.getItems().size() == 0) {
            if (autoLoad) {
                return;
            }
            rootView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onEmptyState(true);
            }
            return;
        }

        this.eqInfo = eqInfo;
        // Hands the items to EqItemStore before the adapter receives them.
        EqItemStore.initItems(eqInfo.getItems());

        if (listener != null) {
            listener.onEmptyState(false);
        }

        // From here on, bindEqInfo ignores unusable results, as described above.
        autoLoad = true;
        PlayerUtils.showViews(new View[]{rootView});
        guestViperItemAdapter.setItems(eqInfo.getItems());

        // The title badge shows the total from the result, which can exceed the ten rows the
        // adapter displays.
        itemTitleView.setTipNum(eqInfo.getTotal());
        itemTitleView.setRightLayoutVisible(true);
    }

    // 音效条目状态变化时同步列表中的状态
    public void onEqStateEvent(EqChangedEvent event) {
        if (event.consumed) {
            return;
        }

        if (event.silent) {
            return;
        }

        if (event.type == 0) {
            final EqItem changedItem = (EqItem) event.data;
            if (changedItem.getActionState() == 3) {
                syncAllItems(changedItem);
            } else if (event.resetStates) {
                clearPendingStates();
            }
        } else if (event.type != 1) {
            if (event.resetStates) {
                clearPendingStates();
            }
        }
    }

    /**
     * Turns every item in state 3 back to state 2, so after a reset no item in the bound list is
     * left in state 3.
     */
    private void clearPendingStates() {
        if (eqInfo == null || eqInfo.getItems() == null) {
            return;
        }

        for (ViperItem item : eqInfo.getItems()) {
            if (item.getState() == 3) {
                item.setState(2);
            }
        }
    }

    /**
     * Applies syncItemState to each bound item against the one changed item.
     */
    private void syncAllItems(EqItem changedItem) {
        if (changedItem == null) {
            return;
        }

        if (eqInfo == null || eqInfo.getItems() == null) {
            return;
        }

        for (ViperItem item : eqInfo.getItems()) {
            syncItemState(item, changedItem);
        }
    }

    /**
     * When the changed item is in state 3, any other item in state 3 drops to 2, and the matching
     * item copies the changed state. Example: A is 3 and B is 2, then B changes to 3; A becomes 2
     * and B becomes 3. With a non-3 change, only the matching item is updated.
     */
    private void syncItemState(EqItem target, EqItem changedItem) {
        if (changedItem.getState() == 3 && target.getItemId() != changedItem.getItemId() && target.getState() == 3) {
            target.setState(2);
        } else if (target.getItemId() == changedItem.getItemId()) {
            target.setState(changedItem.getState());
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (guestViperItemAdapter != null) {
            guestViperItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over a private copy of the item list; the rows hold the same item objects that the
     * state-sync methods change.
     */
    private class ViperItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ViperItem> items = new ArrayList<>();

        /**
         * A null list is ignored, so the previous rows stay; otherwise the element references are
         * copied into the adapter's own list.
         */
        public void setItems(List<ViperItem> itemList) {
            if (itemList != null) {
                items.clear();
                items.addAll(itemList);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.ayy, parent, false);
            return new ViperItemHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only ViperItemHolder rows exist, since onCreateViewHolder creates no other type.
            if (holder instanceof ViperItemHolder) {
                ((ViperItemHolder) holder).bindItem(getItem(position));
            }
        }

        private ViperItem getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public int getItemCount() {
            int count = items.size();
            return count <= 10 ? count : 10;
        }

        private class ViperItemHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private ImageView coverImage;
            private TextView titleText;
            private RelativeLayout itemBackground;

            public ViperItemHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.coverImage = (ImageView) itemView.findViewById(R.id.ijv);
                this.titleText = (TextView) itemView.findViewById(R.id.ijw);
                this.itemBackground = (RelativeLayout) itemView.findViewById(R.id.arb);
                // Every row gets a fixed size of 100 by 120 dp, whatever the inflated layout
                // declares.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtils.dpToPx(100f), DisplayUtils.dpToPx(120f)));
            }

            /**
             * The click listener is replaced on every bind so that it captures this position's
             * item; the trace is sent only when a listener is set.
             */
            private void bindItem(final ViperItem item) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(item);
                            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EQ_ITEM_CLICK).setSvar2(mUserId + "") );
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });
                // Loads the cover as a bitmap that prefers ARGB_8888, showing the placeholder
                // until it is ready.
                Glide.with(context)
                        .load(item.getImageUrl())
                        .asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(R.drawable.ddb)
                        .into(coverImage);

                titleText.setText(item.getTitle());
                // A new rounded background with a 6 dp radius is built per bind, using the current
                // skin LABEL colour, so skin changes show up on the next rebind.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(6f));
                gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.LABEL));
                itemBackground.setBackground(gradientDrawable);
            }
        }
    }

    /**
     * Callbacks through which the owning screen reacts to this section.
     */
    public interface EqListener {
        /**
         * 点击更多
         */
        void onMoreClick();

        /**
         * 点击条目
         */
        void onItemClick(ViperItem item);

        /**
         * 标识数据区域是否为空
         */
        void onEmptyState(boolean isEmpty);
    }
}
