package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

/** The devices with a backup to choose from, one row each (the device's name and kind); the chosen one stands out. */
public class DeviceChooseAdapter extends AbstractKGRecyclerAdapter<DeviceInforsResult.DeviceSubEntity> {
    private int selectedPosition = -1;

    public DeviceChooseAdapter(List<DeviceInforsResult.DeviceSubEntity> devices) {
        super(devices);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(parent.getContext(), 53.0f)));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(15.0f);
        return new KGRecyclerView.ViewHolder(row);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        DeviceInforsResult.DeviceSubEntity device = getItem(position);
        TextView row = (TextView) holder.itemView;
        row.setText(device == null ? "" : device.deviceName + LocalMusicHelper.getDeviceTypeSuffix(device.deviceType));
        row.setTextColor(SkinManager2.getInstance().getColor(position == selectedPosition
                ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
    }
}
