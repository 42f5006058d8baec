/*
 * Process-wide singleton that decides once whether this device is sampled, at the percentage in
 * the VA config. On a gray build within two weeks of install it uses ten times that percentage
 * instead. The holder class creates the instance on the first getInstance call, so the config must
 * be readable by then.
 */
package com.zaltatro.common.sampling;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.Random;

/**
 * 抽样开关，抽样率取自配置VA。
 * */
public class SampleSwitch {

	private boolean normalPicked;
	/**
	 * Read only once grayInitialized is true, so its initial true never reaches callers on its
	 * own.
	 */
	private boolean grayPicked = true;
	private boolean grayInitialized = false;
	
	private SampleSwitch(){
		initNormal();
		initGray();
	}
	
	private static class InstanceHolder{
		private static SampleSwitch instance = new SampleSwitch();
	}
	
	public static SampleSwitch getInstance(){
		return InstanceHolder.instance;
	}
	
	public boolean isPicked(){
		if (grayInitialized)
			return grayPicked;
		else 
			return normalPicked;
	}
	
	private void initNormal(){
		float rate = ConfigManager.getInstance().getFloat(ConfigKeys.VA); 
		// nextInt(100) yields 0 to 99, so a rate of 5 picks on 0 to 4, a 5% chance; a rate of 100
		// or more always picks.
		normalPicked = new Random().nextInt(100) < rate;
	}
	
	private void initGray(){
		if (DisplayUtils.isGrayVersion()) {
	    	final long curTime = System.currentTimeMillis();
	    	final long install_time = SettingPreferences.getInstance().getInstallDate();
	    	
	    	// 安装两周内
	    	if ((curTime > install_time && curTime - install_time < 14 * 24 * 60 * 60 * 1000L)
	    			|| install_time == 0) {
	    		float rate = ConfigManager.getInstance().getFloat(ConfigKeys.VA); 
				grayInitialized = true;
	    		// A separate draw from the normal one. A rate of 5 becomes 50, and anything above
	    		// 99 always picks, so no cap is needed.
	    		grayPicked = new Random().nextInt(100) < rate*10;
	    	}
	    }
	}
}
