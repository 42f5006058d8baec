/*
 * Binds a radio row through AudioBookBaseHolder and, when tapped, opens the radio running mode
 * after a network check.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.audiobook.AudioBookBaseHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.util.RadioStatistics;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;

class RadioItemHolder extends AudioBookBaseHolder {

    @Override
    public void refresh(RadioItem data, int position) {
        bindRadio(data,position);
    }

    public RadioItemHolder(View view, DelegateFragment fragment) {
        super(view, fragment);
    }

    public void bindRadio(final RadioItem radioItem, int position){
        super.refresh(radioItem,position);
        // Registered on every bind so a recycled row routes taps to this holder.
        itemView.setOnClickListener(this);
    }

    public void handleClick(View v){
        // The base click handling runs before the radio is opened.
        super.onClick(v);
        openRadio(v);
    }


    private void openRadio(View v){
        // Without network the unavailable tip is shown and nothing opens.
        if(!NetworkChecker.isAvailable()){
            NetworkChecker.showUnavailableTip(1010);
            return;
        }

        RadioStatistics.reportSource("电台");
        NavigationUtils.startRunningMode(fragment, true, "电台");
    }

    @Override
    public void onClick(View v) {

        // Tracking errors are ignored so the click still reaches handleClick.
        try{
            DataCollector.getInstance().trackClick(v);
        }catch (Throwable e){

        }

        handleClick(v);
    }
    
}
