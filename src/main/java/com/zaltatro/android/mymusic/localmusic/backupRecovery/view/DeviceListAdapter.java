/*
 * Binds device entries into recycler rows showing name plus type suffix, last update time, song
 * count and a type icon, and marks the row whose id equals this device's id. A delete tap is not
 * acted on here. It goes to OnDeviceDeleteListener with the device last bound to that row.
 * removeDevice drops matching entries from the data list but does not notify the view, so whoever
 * calls it must trigger the redraw.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextView;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 设备列表适配器
 */
public class DeviceListAdapter extends AbstractKGRecyclerAdapter<DeviceInforsResult.DeviceSubEntity> {
    
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    private OnDeviceDeleteListener listener;

    /**
     * The inflater is built from the fragment's context, so the fragment needs a context when this
     * runs.
     */
    public DeviceListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    public void setOnDeviceDeleteListener(OnDeviceDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row layout's own params take
        // effect.
        View view = inflater.inflate(R.layout.a7j, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((DeviceViewHolder) holder).bind(getItem(position), position);
    }

    /**
     * 删除设备
     */
    public void removeDevice(DeviceInforsResult.DeviceSubEntity device) {
        // A null device or one with an empty id is ignored.
        if (device == null || TextUtils.isEmpty(device.deviceId)) {
            return;
        }
        
        ArrayList<DeviceInforsResult.DeviceSubEntity> datas = getDatas();
        if (datas != null) {
            // The iterator's remove avoids a ConcurrentModificationException and drops every entry
            // matching both type and id, so duplicates all go.
            Iterator<DeviceInforsResult.DeviceSubEntity> iterator = datas.iterator();
            while (iterator.hasNext()) {
                DeviceInforsResult.DeviceSubEntity item = iterator.next();
                // device.deviceId is known to be non-empty here, so an item with a null id simply
                // fails the match.
                if (device.deviceType == item.deviceType && device.deviceId.equals(item.deviceId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 删除回调接口
     */
    public interface OnDeviceDeleteListener {
        void onDeleteRequested(DeviceInforsResult.DeviceSubEntity device);
    }

    private class DeviceViewHolder extends KGRecyclerView.ViewHolder {
        /**
         * Last device bound to this row, reported by the delete click; null until the first bind.
         */
        private DeviceInforsResult.DeviceSubEntity device;
        private SkinDrawableTextView nameView;
        private ImageView iconView;
        private TextView timeView;
        private TextView indexView;
        private View deleteView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            
            nameView = itemView.findViewById(R.id.gsx);
            iconView = itemView.findViewById(R.id.gsy);
            timeView = itemView.findViewById(R.id.gt0);
            indexView = itemView.findViewById(R.id.gsz);
            deleteView = itemView.findViewById(R.id.gsw);
            
            // Created once per holder, this listener reads device at click time, so a reused row
            // reports its current device.
            deleteView.setOnClickListener(new View.OnClickListener() {
                public void requestDelete(View v) {
                    if (listener != null) {
                        listener.onDeleteRequested(device);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Tracking failures are swallowed so the delete request still goes out.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    requestDelete(v);
                }
            });
        }

        public void bind(DeviceInforsResult.DeviceSubEntity device, int position) {
            // A null device leaves both the views and the stored device as they were.
            if (device == null) return;
            
            this.device = device;
            String displayName = device.deviceName + LocalMusicHelper.getDeviceTypeSuffix(device.deviceType);
            String currentDeviceId = DisplayUtils.getDeviceId(KGCommonApplication.getContext());
            
            nameView.setText(displayName);
            // A zero or negative updateTime hides the time, though its text is still set below.
            timeView.setVisibility(device.updateTime > 0 ? View.VISIBLE : View.GONE);
            
            // An empty local id never matches, so then no row gets the current-device marker.
            boolean isCurrentDevice = !TextUtils.isEmpty(currentDeviceId) && currentDeviceId.equals(device.deviceId);
            timeView.setText(DateUtils2.format("yyyy-MM-dd HH:mm", device.updateTime));
            nameView.setmDrawableColorType(SkinColorType.COMMON_WIDGET);
            // Passing 0 clears the right-hand drawable, so a reused row loses the marker when its
            // device is not this one.
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isCurrentDevice ? R.drawable.e9r : 0, 0);
            indexView.setText(device.songCount + "首");
            iconView.setVisibility(View.VISIBLE);
            
            int color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            ColorFilter colorFilter = SkinManager2.getColorFilter(color);
            
            // Types 1 and 2 share one icon, 0 has its own, and any other type hides the icon; the
            // color filter is set in every case.
            if (device.deviceType == 2 || device.deviceType == 1) {
                iconView.setImageResource(R.drawable.e9q);
            } else if (device.deviceType == 0) {
                iconView.setImageResource(R.drawable.e9p);
            } else {
                iconView.setVisibility(View.GONE);
            }
            
            iconView.setColorFilter(colorFilter);
            // The row's tag holds the bound device for any code that reads the view's tag.
            itemView.setTag(device);
        }
    }
}
