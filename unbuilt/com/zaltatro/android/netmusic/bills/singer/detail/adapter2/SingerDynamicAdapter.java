/*
 * Feed adapter for a singer's dynamic page, built on FlowZoneAdapter. Every add path, single or
 * list, first drops beans whose contentId or flowId already appears in the current data. Playing
 * state is true only when playback is running and the stored playing id equals the fragment's id.
 * Each row build re-syncs that id. The two icons are 14dp square and take the skin color filter
 * through updateSkin.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.k;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailDynamicFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.FlowZoneAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Iterator;
import java.util.List;

public class SingerDynamicAdapter extends FlowZoneAdapter {

    /**
     * Compared against UserPrefs.getPlayingId() to decide the playing state.
     */
    private long playingId;
    private SingerDetailDynamicFragment fragment;

    public SingerDynamicAdapter(SingerDetailDynamicFragment fragment, k requestManager, View.OnClickListener clickListener) {
        super(clickListener, requestManager);
        this.fragment = fragment;
        // A linear interpolator gives the loading spin a constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.downloading_music_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Bounds are set here because these drawables have none otherwise; both are 14dp square.
        int right = DisplayUtils.dip2px(KGApplication.getContext(), 14);

        firstIcon = KGApplication.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.e87);
        firstIcon.setBounds(0, 0, right, right);
        secondIcon = KGApplication.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.e84);
        secondIcon.setBounds(0, 0, right, right);
        // Called last because it applies the filter to the icons created just above.
        updateSkin();
    }


    @Override
    public void updateSkin() {
        // The base refresh runs first, then iconColorFilter is applied to both icons.
        super.updateSkin();
        firstIcon.setColorFilter(iconColorFilter);
        secondIcon.setColorFilter(iconColorFilter);
    }

    public void setPlayingId(long playingId) {
        this.playingId = playingId;
        refreshPlayState();
    }

    /**
     * Notifies on every call, whether or not the state changed.
     */
    private void refreshPlayState() {
        if (com.zaltatro.framework.service.util.PlaybackServiceUtil.isPlaying() && UserPrefs.getPlayingId() == playingId) {
            setPlaying(true);
        } else {
            setPlaying(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own viewType picks the row layout; with getViewTypeCount at 8, it must lie in
        // 0 to 7.
        return ((BaseFlowBean) getItem(position)).viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Playing id and state are re-synced from the fragment before the base class builds each
        // row.
        setPlayingId(fragment.getPlayingId());
        return buildItemView(position,convertView,parent);
    }

    public void stopLoadingAnimation() {
        rotateAnimation.cancel();
    }

    public void addItem(BaseFlowBean listBean) {
        if (!containsItem(listBean)) {
            super.addData(listBean);
        }
    }

    public void addItemAt(int insertPosition, BaseFlowBean listBean) {
        if (!containsItem(listBean)) {
            super.addData(insertPosition, listBean);
        }
    }

    /**
     * Changes the caller's list in place; i is decremented after each removal so the element that
     * slides into slot i is checked too. Beans are checked only against existing data, not against
     * each other.
     */
    private void removeDuplicates(List<BaseFlowBean> listBeans) {
        for (int i = 0; i < listBeans.size(); i++) {
            BaseFlowBean listBean = listBeans.get(i);
            if (containsItem(listBean)) {
                listBeans.remove(listBean);
                i--;
            }
        }
    }

    /**
     * A match needs a positive id that is equal, e.g. an incoming bean with contentId 0 and flowId
     * 7 matches an existing bean with flowId 7; ids of zero or less never match.
     */
    private boolean containsItem(BaseFlowBean listBean) {
        boolean contains = false;
        Iterator<BaseFlowBean> iterator = mDatas.iterator();
        while (iterator.hasNext()) {
            BaseFlowBean bean = iterator.next();
            if ((listBean.contentId > 0 && bean.contentId == listBean.contentId) || (listBean.flowId > 0 && bean.flowId == listBean.flowId)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns how many were really inserted, e.g. 5 incoming with 2 already present inserts and
     * returns 3.
     */
    public int insertDataAt(int index, List<BaseFlowBean> listBeans) {
        removeDuplicates(listBeans);
        int count = listBeans.size();
        super.addData(index, listBeans);
        return count;
    }

    /**
     * Returns the first bean with this flowId, or null.
     */
    public BaseFlowBean findBeanById(long flowId) {
        Iterator<BaseFlowBean> iterator = getDatas().iterator();
        while (iterator.hasNext()) {
            BaseFlowBean bean = iterator.next();
            if (bean.flowId == flowId) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Removes beans that have a positive flowId and type 3; decrementing i keeps the next element
     * from being skipped.
     */
    public void removeInvalidItems() {
        for (int i = 0; i < getDatas().size(); i++) {
            BaseFlowBean datum = (BaseFlowBean) getDatas().get(i);
            if (datum.flowId > 0 && datum.type == 3) {
                getDatas().remove(datum);
                i--;
            }
        }
    }

    /**
     * Single-bean adds from the base class go through the duplicate check too.
     */
    @Override
    public void addData(int location, Object data) {
        addItemAt(location, (BaseFlowBean) data);
    }

    @Override
    public void addData(Object data) {
        addItem((BaseFlowBean) data);
    }

    @Override
    public void addData(List data) {
        // Duplicates are removed from the passed list before the base class adds it.
        removeDuplicates(data);
        super.addData(data);
    }

    @Override
    public void addData(int location, List data) {
        removeDuplicates(data);
        super.addData(location, data);
    }

    /**
     * Play and stop events both re-check the playing state against the current playing id.
     */
    public void onMusicPlay() {
        refreshPlayState();
    }

    public void onMusicStop() {
        refreshPlayState();
    }
}
