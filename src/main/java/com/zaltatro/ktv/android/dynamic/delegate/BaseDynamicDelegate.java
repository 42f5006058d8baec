/*
 * Provides the shared base for feed row delegates that render EventInfo entries, keeping the host
 * Activity context, the item type and the adapter position of the last opus opened. Three nested
 * click handlers each report the click to DataCollector, swallow any failure from that report,
 * then act through a weak reference, so a view that outlives the delegate does not keep it
 * reachable. OpusClickListener (login required) and OpusNameSpan (no login check) record
 * clickedPosition and then call openOpusDetail. PositionClickListener checks connectivity and
 * hands the view and position to the subclass's onItemClick. indexOfOpus locates an opus in the
 * adapter's items.
 */
package com.zaltatro.ktv.android.dynamic.delegate;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @Description: 基本类
 */
public abstract class BaseDynamicDelegate extends BaseItemDelegate<EventInfo> {
    /**
     * Whatever fragment.getActivity() returned when the delegate was built; it is not refreshed
     * afterwards, so it is null if the fragment was not attached at construction.
     */
    Context context;
    protected int itemType;
    /**
     * Adapter position of the last opus opened through OpusClickListener or OpusNameSpan; -1 until
     * one of them fires, and nothing here resets it.
     */
    int clickedPosition = -1;

    public BaseDynamicDelegate(KtvBaseFragment fragment,
                               EventAdapter adapter, int type) {
        super(fragment, adapter);
        this.context = fragment.getActivity();
        this.itemType = type;
    }


    /**
     * Reached only through PositionClickListener, and only when the device is online; subclasses
     * tell which bound view was tapped by view.getId().
     */
    protected abstract void onItemClick(View view, int position);

    /**
     * Linear scan that returns the first index whose opus has getRtype() == 0 and a matching KTV
     * opus id, skipping null items and items without opus info; a null list counts as empty and
     * gives -1. Example: items [null, A(rtype 1, id 5), B(rtype 0, id 5)] searched for 5 returns
     * 2.
     */
    protected int indexOfOpus(long opusId) {
        List<EventInfo> eventInfos = itemSource.getItems();
        int count = eventInfos != null ? eventInfos.size() : 0;
        EventInfo eventInfo;
        for (int i = 0; i < count; i++) {
            eventInfo = eventInfos.get(i);
            if (null != eventInfo) {
                OpusBaseInfo opusbaseInfo = eventInfo.getOpusBaseInfo();
                if (opusbaseInfo != null &&
                        opusbaseInfo.getRtype() == 0 &&
                        opusbaseInfo.getKtvOpusId() == opusId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The base ignores position and passes the opus id straight to startUserZone; subclasses may
     * override to open something else.
     */
    protected void openOpusDetail(long opusId, int position) {
        FragmentStartHelper.startUserZone(opusId);
    }

    static class OpusClickListener implements View.OnClickListener {
        private WeakReference<BaseDynamicDelegate> delegateRef;
        private long opusId;
        private int position;

        OpusClickListener(BaseDynamicDelegate delegate, long opusId, int position) {
            this.opusId = opusId;
            this.delegateRef = new WeakReference<BaseDynamicDelegate>(delegate);
            this.position = position;
        }

        /**
         * Once the delegate has been collected the click does nothing; when ensureLogin returns
         * false, neither clickedPosition nor navigation happens.
         */
        public void handleClick(View view) {
            if (delegateRef.get() == null) {
                return;
            }
            if (!DisplayUtils.ensureLogin(delegateRef.get().context)) {
                return;
            }
            // The position is stored before navigating, so anything reading clickedPosition after
            // the detail screen opens sees the tapped row.
            delegateRef.get().clickedPosition = position;
            delegateRef.get().openOpusDetail(opusId, position);
        }

        @Override
        public void onClick(View view) {
            // Catching Throwable keeps a tracking failure, even an Error, from stopping the click
            // handling below.
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    }

    /**
     * Same flow as OpusClickListener but without the login check, for a clickable opus name inside
     * text.
     */
    static class OpusNameSpan extends ClickableSpan {
        private WeakReference<BaseDynamicDelegate> delegateRef;
        private long opusId;
        private int position;

        public OpusNameSpan(BaseDynamicDelegate delegate, long opusId, int position) {
            this.delegateRef = new WeakReference<BaseDynamicDelegate>(delegate);
            this.opusId = opusId;
            this.position = position;
        }

        public void handleClick(View view) {
            if (delegateRef.get() == null) {
                return;
            }
            delegateRef.get().clickedPosition = position;
            delegateRef.get().openOpusDetail(opusId, position);
        }

        @Override
        public void updateDrawState(TextPaint drawState) {
            super.updateDrawState(drawState);
            // The span is drawn without underline in the skin's primary text colour, read on each
            // draw-state update so a skin change shows on redraw.
            drawState.setUnderlineText(false);
            drawState.setColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    }

    static class PositionClickListener implements View.OnClickListener {
        private WeakReference<BaseDynamicDelegate> delegateRef;
        private int position;

        PositionClickListener(BaseDynamicDelegate delegate, int position) {
            this.position = position;
            delegateRef = new WeakReference<BaseDynamicDelegate>(delegate);
        }

        public void handleClick(View view) {
            if (delegateRef.get() == null)
                return;
            // Offline taps never reach onItemClick: OpusFeedDelegate rows get showOfflineTip with
            // argument 3, all other delegates a plain offline toast.
            if (!EnvManager.isOnline()) {
                if (delegateRef.get() instanceof OpusFeedDelegate) {
                    DisplayUtils.showOfflineTip(delegateRef.get().context, 3);
                } else {
                    DisplayUtils.showOfflineToast(delegateRef.get().context);
                }
                return;
            }
            delegateRef.get().onItemClick(view, position);
        }


        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    }
}
