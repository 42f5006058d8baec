/*
 * Builds and binds the rows of the recommendation-settings lists. Song rows show title, singer and
 * a source suffix, and switch between a checkbox in edit mode and a more-button otherwise. The
 * more-button removes that row's item from the presenter's data and from its host, saves
 * preference dates, refreshes, and posts PositionInfo events on EventBus. Abandon rows show a
 * singer or song entry and, when the bind flag is true, become checkable rows whose taps flip the
 * CheckableItem and notify the adapter. Every click listener first reports the view to
 * DataCollector, ignoring anything it throws, before doing its own work.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingPrefs;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.AbandonSettingAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSettingPresenter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingAbandonCommonItem;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingItem;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingSongCommonItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.android.mymusic.personalfm.model.RecSongInfo;
import com.zaltatro.android.recommend.selection.CheckableItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Only a container for static nested view holders; it keeps no state of its own.
 */
public class RecommendSettingViewHolders {

    /**
     * A row that exists in the list at all times but is only shown while the presenter is in edit
     * mode.
     */
    public static class RecommendItemViewHolder extends BaseRecommendViewHolder<RecommendSettingItem> {
        private RecommendSettingPresenter presenter;

        public RecommendItemViewHolder(LayoutInflater inflater, ViewGroup adapter, RecommendSettingPresenter presenterLayer) {
            super(inflater.inflate(R.layout.b0d, adapter, false));
            this.presenter = presenterLayer;
        }

        /**
         * The row is collapsed rather than removed: outside edit mode it is GONE with height 0, in
         * edit mode it is VISIBLE with the height of the b42 dimension. Neither the item nor the
         * position is read. The height is written into the view's existing layout params object in
         * place.
         */
        public void bindItem(RecommendSettingItem item, int positon) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (presenter.isEditMode()) {
                int margin = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.b42);
                params.height = margin;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
            }
        }
    }

    /**
     * Song row that shares one click listener across all bindings; per-row data reaches that
     * listener only through the more-view's tag.
     */
    public static class SongItemViewHolder extends BaseRecommendViewHolder<RecommendSettingSongCommonItem> {
        TextView titleView,sourceView,singerView;
        SkinBasicTransIconBtn lockButton;

        View measureView,moreView;
        private View checkBoxContainer;
        private int measuredWidth;
        private CheckBox checkBox;
        RecommendSettingPresenter presenter;
        private View.OnClickListener itemClickListener;

        public SongItemViewHolder(LayoutInflater inflater, ViewGroup adapter,
                           RecommendSettingPresenter presenterLayer) {
            super(inflater.inflate(R.layout.b0c, adapter, false));
            moreView = itemView.findViewById(R.id.ipu);
            titleView = (TextView) itemView.findViewById(R.id.dn3);
            singerView = (TextView) itemView.findViewById(R.id.ipy);
            sourceView = (TextView) itemView.findViewById(R.id.ipz);
            measureView = itemView.findViewById(R.id.ipw);
            // Both measure specs are UNSPECIFIED with size 0, so measureView reports its natural
            // width, not a width limited by the parent. This happens once, at construction.
            int size = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int wSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            measureView.measure(size, wSize);
            measuredWidth = measureView.getMeasuredWidth();
            checkBox = (CheckBox) itemView.findViewById(R.id.qa);
            checkBoxContainer = itemView.findViewById(R.id.qb);

            lockButton = (SkinBasicTransIconBtn) itemView.findViewById(R.id.ipx);
            presenter = presenterLayer;

            // Built once per holder and reused on every bind; it acts only when the clicked view's
            // id is the more-view id, so other views given this listener do nothing.
            itemClickListener = new View.OnClickListener() {
                public void handleClick(View v) {
                    if (v.getId() == R.id.ipu) {
                        // The tag holds the position; it is mapped to its item, which is then removed
                        Observable.just((Integer) (v.getTag())).subscribeOn(
                                AndroidSchedulers.mainThread()).map(
                                new ItemMapper(this)
                        ).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                new Subscriber<RecommendSettingItem>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(RecommendSettingItem item) {
                                        onItemRemoved(item);
                                    }

                                    public void onItemRemoved(RecommendSettingItem item) {
                                        // Preferences are saved before the list changes, so they
                                        // are written even if the removal that follows does
                                        // nothing.
                                        RecommendSettingPrefs.saveCustomRecommendActivated(
                                                presenter.host.getOwner(), true);
                                        RecommendSettingPrefs.saveLastStartDate(
                                                presenter.host.getOwner());
                                        // The item is dropped from both the host's items and the
                                        // presenter's list, and the list is passed back through
                                        // setData before notifyDataSetChanged, so the view and the
                                        // host agree on the remaining entries.
                                        ArrayList datas = presenter.getDatas();
                                        presenter.host.items.remove(item);
                                        datas.remove(item);
                                        presenter.setData(datas);
                                        presenter.notifyDataSetChanged();
                                        RecommendSettingPrefs.saveLastOperateDate(
                                                presenter.parent.getContext());
                                        presenter.host.refresh();
                                        // Checked after the removal, so a list that had 2 entries
                                        // and now has 1 posts PositionInfo(281, 1).
                                        // PositionInfo(290) is posted on every removal.
                                        if (datas.size() == 1) {
                                            EventBus.getDefault().post(
                                                    new PositionInfo(281, 1));
                                        }
                                        EventBus.getDefault().post(
                                                new PositionInfo(290));
                                    }
                                });
                    }
                }

                @Override
                public void onClick(View v) {
                    // The tracking call is isolated so that an exception from it cannot stop
                    // handleClick from running.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            };
        }

        /** Maps the position that the more-button's tag holds to the item the list shows there. */
        private class ItemMapper implements Func1<Integer, RecommendSettingItem> {
            ItemMapper(View.OnClickListener source) {
            }

            @Override
            public RecommendSettingItem call(Integer position) {
                return presenter.getDatas().get(position);
            }
        }

        /**
         * Resets every view it touches on each call (source visibility, singer color and text,
         * checkbox, more-view, lock icon, tag), so a recycled holder keeps no state from its
         * previous item.
         */
        public void bindSong(RecommendSettingSongCommonItem item,int positon) {
            sourceView.setVisibility(View.VISIBLE);
            singerView.setTextColor(
                    SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            // The source text is a " · " separator followed by the name that RecommendSettingPrefs
            // gives for the item's fromType.
            sourceView.setText(String.format(Locale.CHINA,"%s%s", " · ",RecommendSettingPrefs.getRecentSourceName(item.getFromType())));
            titleView.setText(item.getSongName());
            singerView.setText(item.getSingerName());
            // The suffix width is reserved as right padding on the singer view. For example, a
            // suffix measuring 60 px gives the singer view a right padding of 60, so singer text
            // stops short of that width.
            int sourceWidth = measureTextWidth(sourceView.getText().toString(), sourceView.getTextSize());
            singerView.setPadding(0,0, sourceWidth,0);
            if (presenter.isEditMode()) {
                checkBoxContainer.setVisibility(View.VISIBLE);
                // In edit mode the checkbox state is not stored on the item; it comes from whether
                // EnvManager's selected list holds this position.
                checkBox.setChecked(EnvManager.isSelectedListContain(positon));
                moreView.setVisibility(View.GONE);
            } else {
                checkBoxContainer.setVisibility(View.GONE);
                moreView.setVisibility(View.VISIBLE);
            }
            // The lock icon is shown if the item is locked or the whole list is in lock mode. When
            // both hold, lock mode wins and d7u is used; an item locked outside lock mode gets
            // d7t.
            if (item.isLock() || presenter.isLockMode()) {
                lockButton.setVisibility(View.VISIBLE);
                if (presenter.isLockMode()) {
                    lockButton.setImageResource(R.drawable.d7u);
                } else {
                    lockButton.setImageResource(R.drawable.d7t);
                }
            } else {
                lockButton.setVisibility(View.GONE);
            }
            // The position must be stored again on each bind, because the shared listener's
            // ItemMapper reads it back from the tag to find the item.
            moreView.setTag(positon);
            moreView.setOnClickListener(itemClickListener);
        }

        /**
         * Only changes the row when lastInfo has a non-empty hash equal, ignoring case, to the
         * item's song hash. It then recolors the singer text, hides the source and puts a fixed
         * hint in the singer view. bindSong undoes all three, so this must be called after
         * bindSong for the same item.
         */
        public void showPlayingHint(RecSongInfo lastInfo, RecommendSettingSongCommonItem item) {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getHash())){
                if (item.getSongHash().equalsIgnoreCase(lastInfo.getHash())){
                    singerView.setTextColor(
                            SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                    sourceView.setVisibility(View.GONE);
                    singerView.setText("正在根据这首歌推荐");
                }
            }
        }

        /**
         * Returns 0 for null or empty text. Otherwise it measures with a fresh Paint set to the
         * given size and truncates the float width, so 59.8 becomes 59.
         */
        private int measureTextWidth(String text, float textSize) {
            if (text == null || "".equals(text)) {
                return  0;
            }
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            int mLen = (int)paint.measureText(text);
            if (DebugLog.isDebug) {
                DebugLog.debug("personalFM", " " + mLen);
            }
            return  mLen;
        }
    }

    /**
     * Row for an abandoned singer or song. The row's behavior depends on the Boolean passed as
     * bind data: true gives a checkable row, false gives a row with a remove button.
     */
    public static class AbandonItemViewHolder extends KGRecyclerView.ViewHolder {
        AbandonSettingAdapter adapter;
        View removeView;
        TextView titleView;
        ImageView iconView;
        CheckBox checkBox;

        /**
         * The bean must be a CheckableItem and data a non-null Boolean, because bindItem casts and
         * unboxes it.
         */
        @Override
        public void refresh(Object bean, int position, Object data) {
            bindItem((CheckableItem) bean, position, data);
        }

        public AbandonItemViewHolder(LayoutInflater inflater, ViewGroup adapter,
                                     AbandonSettingAdapter adapterLayer) {
            super(inflater.inflate(R.layout.b04, adapter, false));
            this.adapter = adapterLayer;
            // Listeners are cleared at construction; bindItem sets or clears the row listener
            // again on each bind.
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
            removeView = itemView.findViewById(R.id.a3d);
            titleView = (TextView) itemView.findViewById(R.id.cic);
            iconView = (ImageView) itemView.findViewById(com.tencent.talvarix.R.id.icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.fw9);
            // The remove button reads its item from the tag that bindItem sets, so a click always
            // refers to the item bound most recently.
            removeView.setOnClickListener(new View.OnClickListener() {
                public void onAbandonClick(View v) {
                    RecommendSettingAbandonCommonItem item = (RecommendSettingAbandonCommonItem) v.getTag();
                    adapterLayer.onItemClicked(item);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onAbandonClick(v);
                }
            });
        }

        public void bindItem(final CheckableItem<RecommendSettingAbandonCommonItem> checkable, int i, Object data) {
            RecommendSettingAbandonCommonItem item = checkable.getData();
            removeView.setTag(item);
            String content = "";
            // Type 769 shows the singer name and the d76 icon, and type 770 shows the song name
            // and the d75 icon. Any other type leaves the title empty and the icon unchanged from
            // the previous binding.
            switch (item.getType()) {
                case 769:
                    iconView.setImageResource(R.drawable.d76);
                    content = item.getSingerItem().getSingerName();
                    break;
                case 770:
                    iconView.setImageResource(R.drawable.d75);
                    // When the parser returns exactly two parts they are trimmed and swapped, so
                    // parts "A " and " B" show as "B - A". Any other number of parts shows the raw
                    // song name.
                    String[] info = SongNameParser
                            .parse(item.getSongItem().getSongName());
                    content = info.length == 2 ? info[1].trim() + " - " +
                            info[0].trim() :
                            item.getSongItem().getSongName();
                    break;
                default:
                    break;
            }
            titleView.setText(content);
            checkBox.setChecked(checkable.checked);
            // In checkable mode the icon is INVISIBLE rather than GONE, so it keeps its space and
            // the title does not shift.
            if ((Boolean) data) {
                checkBox.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.INVISIBLE);
                removeView.setVisibility(View.GONE);
                // Both the whole row and the checkbox get a listener that flips the same flag, so
                // either tap changes the selection.
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void toggleChecked(View v) {
                        // XOR with true flips the flag. The full notify makes rows bind again, so
                        // the checkbox is set from checkable.checked, and the adapter is then told
                        // the selection changed.
                        checkable.checked ^= true;
                        adapter.notifyDataSetChanged();
                        adapter.notifySelectionChanged();
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        toggleChecked(v);
                    }
                });
                // The checkbox also toggles itself when clicked; its state is set from
                // checkable.checked again when rows are bound, so the item's flag decides what it
                // shows.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    public void toggleChecked(View v) {
                        checkable.checked ^= true;
                        adapter.notifyDataSetChanged();
                        adapter.notifySelectionChanged();
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        toggleChecked(v);
                    }
                });
            } else {
                checkBox.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.VISIBLE);
                // The row listener is cleared so a tap on a row in normal mode does nothing, while
                // the remove button stays active.
                itemView.setOnClickListener(null);
            }
        }
    }


    /**
     * Adds nothing beyond the constructor. The type parameter only ties each subclass to the kind
     * of item it binds.
     */
    public abstract static class BaseRecommendViewHolder<T extends RecommendSettingItem> extends KGRecyclerView.ViewHolder {
        public BaseRecommendViewHolder(View itemView) {
            super(itemView);
        }
    }
}
