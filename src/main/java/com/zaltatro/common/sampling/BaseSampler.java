/*
 * Decides, once for each sampler instance, whether events get sampled. It uses three sources: a
 * configured default percentage, an optional list of per-id percentages, and, on gray builds
 * within two weeks of install, a rate ten times the default. The constructor loads the per-id map,
 * then the default pick, which also derives grayPercent, and then the gray pick. shouldSample
 * answers from the gray pick while it is active; otherwise it uses the per-id result and falls
 * back to the default pick. Every pick is compared against one static random value shared by all
 * instances, so a device picked at 5% is also picked at any higher rate.
 */
package com.zaltatro.common.sampling;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.HashMap;
import java.util.Random;

public class BaseSampler implements Sampler{
	/**
	 * 日志TAG
	 */
	protected String tag;
	/**
	 * Maps an id to a percentage parsed from the special config string; it is filled once in the
	 * constructor and holds at most 300 entries.
	 */
	private final HashMap<String, Float> specialSamples = new HashMap<String, Float>();;
	/**
	 * The default percentage as a fraction, e.g. a configured 5 is stored as 0.05.
	 */
	private float normalRate = 0F;
	private boolean normalPicked;
	
	// 灰度
	private boolean grayActive = false;
	private float grayPercent = 0F;
	private float grayRate = 0F;
	private boolean grayPicked;

	/**
	 * Return codes of getPickResult: resultUnknown means the id has no per-id entry, so the caller
	 * falls back to the default pick.
	 */
	public final int resultUnknown = 0;
	public final int resultPicked = 1;			// 采样标识需要上报
	public final int resultNotPicked = -1;
	/**
	 * 采样信息存储上限 300
	 */
	private static final int SPECIAL_SAMPLE_MAX_SIZE = 300;
	
	/**
	 * -1 means not drawn yet. The value is drawn in [0,1) by the first isPicked call whose rate
	 * lies strictly between 0 and 100. It is then reused by every sampler for the life of the
	 * process.
	 */
	private static float randomValue = -1;

	protected BaseSampler(ConfigKey defValKey, ConfigKey specialKey){
		tag = "vz-"+getClass().getSimpleName();
		loadSpecialSamples(specialKey);
		
		// Must run before initGrayPick, which reads the grayPercent set here.
		initNormalPick(defValKey);
		// 灰度版本抽样率10倍于默认抽样率的用户采样支持
		initGrayPick();
	}

	
	/**
	 * 是否处于灰度抽样（安装两周内）
	 */
	protected boolean isGrayActive() {
		return grayActive;
	}
	
	protected boolean isGrayPicked() {
		return grayPicked;
	}
	
	private void initGrayPick() {
	    if (DisplayUtils.isGrayVersion()) {
	    	final long curTime = System.currentTimeMillis();
	    	final long install_time = SettingPreferences.getInstance().getInstallDate();
	    	// 如果当前时间比安装时间还小，或者时间相减比两周还大，代表已经不在灰度范围
	    	if ((curTime > install_time && curTime - install_time < 14 * 24 * 60 * 60 * 1000L)
	    			|| install_time == 0) {
	    		grayActive = true;
	    		grayPicked = isPicked(grayPercent);
	    		if (DebugLog.DEBUG)
	    		    DebugLog.verbose(tag, "小于两周，灰度版本抽样率10倍于默认抽样率，" + 
	    		                    "安装时间：" + install_time + ", " + 
	    				            "抽样率: " + grayPercent + "%, " + 
	    		                    "是否抽中： " + (grayPicked ? "是":"否"));
	    	}
	    }
	}
	
	 /**
	 * 对指定抽样率采样
	 * @param r 抽中概率
	 */
    protected boolean isPicked(float r) {
    	boolean ret = false;
    	// A rate of 0 or below never picks and a rate of 100 or above always picks, both without
    	// drawing the random value.
    	if (r <= 0){
    	    ret = false;
    	} else if (r >= 100){
    		ret = true;
    	} else {
        	if (randomValue == -1)
            	randomValue = new Random().nextFloat();
        	if (DebugLog.isDebug())
        	    DebugLog.verbose(tag, "isPickedUp APM_SAMPLE_RANDOM_VALUE@" + randomValue);
        	
            // The percentage is compared as a fraction: r = 5 picks only when randomValue < 0.05.
            if (randomValue < (r/100))
        		ret = true;
    	}
    	return ret;
    }
    
	/**
	 * 初始化默认抽样概率
	 */
    private void initNormalPick(ConfigKey defValKey) {
    	float percent = ConfigManager.getInstance().getFloat(defValKey);
    	// The absolute value is taken, then capped at 100: -3 becomes 3 and 250 becomes 100.
    	percent = Math.min(Math.abs(percent), 100);
        normalPicked = isPicked(percent);
        normalRate = percent/100;
        
        // Gray is ten times the default, capped: 5 gives 50, and 12 gives 100.
        grayPercent = Math.min(percent*10, 100);
        grayRate = grayPercent/100;
        if (DebugLog.DEBUG)
            DebugLog.verbose(tag, "initNormalPickedUp percent@" + percent + ", isNormalPickedUp@" + normalPicked);
    }
 
    protected int getNormalPickResult(){
    	return (normalPicked ? resultPicked : resultNotPicked);
    }
    
    
    /**
     * 特殊抽样设置，格式 id=抽样率，多个用","分开
     */
    private void loadSpecialSamples(ConfigKey specialSamplesKey){
    	String samples = ConfigManager.getInstance().getString(specialSamplesKey);
    	parseSamples(specialSamples, samples);
    }
    
    /**
     * samples存储到map中
     */
    private HashMap<String, Float> parseSamples(HashMap<String, Float> map, String samples){
    	
    	if (TextUtils.isEmpty(samples))
    		return map;
    	
    	// Spaces are stripped before splitting, so "a = 5, b=10" parses like "a=5,b=10".
    	samples = samples.replaceAll(" ", "");
    	if (TextUtils.isEmpty(samples))
    		return map;
    	
    	if (map == null)
    		map = new HashMap<String, Float>();
    	// 先清空
    	map.clear();
    	
    	String[] typeArray = samples.split(",");
        for (String type : typeArray) {
        	// Checked before each entry, so parsing stops at 300 distinct ids; a duplicate id
        	// overwrites its value without growing the map.
        	if (map.size() >= SPECIAL_SAMPLE_MAX_SIZE){
        		// 数量超过界限，不再解析
        		break;
        	}
        	if (type == null || type.length() <= 0 || !type.contains("="))
        		continue;
        	String[] arr = type.split("=");
        	// "a=1=2" splits into three parts and is skipped. "a=" yields one part, because
        	// String.split drops trailing empty strings, so it is skipped too.
        	if (arr == null || arr.length != 2)
        		continue;
    		String id = arr[0];
    		float rate = 0;
    		try {
    			rate = Float.parseFloat(arr[1]);
			} catch (NumberFormatException e) {
				// An entry with a non-numeric rate is skipped; the rest of the list is still
				// parsed.
				continue;
			}
    		map.put(id, rate);
    		if (DebugLog.isDebug()){
        		DebugLog.debug(tag, "add special type's samples, "+
    					"id@" + id +
    					" in sample@" + rate);
        	}
        }
        
        if (DebugLog.isDebug())
        	DebugLog.verbose(tag, "special sample map size@" + map.size());
        
        return map;
    }
    
	/**
	 * @return int 0-无特殊抽样配置；1－已经被抽中；-1－未被抽中
	 */
	protected int getPickResult(String id){
		int ret = 0;
		boolean picked = false;
		if (TextUtils.isEmpty(id))
			return ret;
		// Per-id rates are not clamped here; isPicked treats values of 100 or more as always and 0
		// or less as never. With the shared random value, the same id gives the same answer on
		// every call.
		if (specialSamples.size() > 0 && specialSamples.containsKey(id)){
			float rate = specialSamples.get(id);
			picked = isPicked(rate);
			if (DebugLog.DEBUG){
				DebugLog.debug(tag, "send id@" + id
						+ " in sample@" + rate
						+ " picked@" + picked);
			}
			ret = (picked ? resultPicked : resultNotPicked);
		} 
		return ret;
	}

	@Override
	public boolean shouldSample(String key) {
		 // 灰度版本抽样率10倍于默认抽样率的用户采样支持
		if (isGrayActive())
			return grayPicked;

		// Gray is checked first, so per-id rates are ignored while gray is active.
		int retPick = getPickResult(key);
        if (retPick == 0){
        	retPick = getNormalPickResult();
        }
        
        // getNormalPickResult only returns resultPicked or resultNotPicked, so the fallback result
        // always lands in one of these two branches.
        if (resultPicked == retPick) {
             return true;
        }else if (resultNotPicked == retPick) {
             return false;
        }else {
        	AppUtils.fail("retPick@" + retPick);
        	return false;
        }
	}
	
	/**
	 * 获取抽样概率
	 */
	public float getSampleRate(String apmPageId) {
		float sampleRate = normalRate;
		// 灰度版本抽样率10倍于默认抽样率的用户采样支持
		if (isGrayActive()){
			return grayRate;
		}
		// Without a per-id entry the default fraction is returned. An entry's percent is divided
		// by 100 as is, so an entry of 20 reports 0.2 and an entry of 150 reports 1.5.
		if (specialSamples.containsKey(apmPageId)) {
			// 个别item有不同的抽样率
			float rate = specialSamples.get(apmPageId);
			sampleRate = rate / 100;
		}
		
		return sampleRate;
	}
	
	
    
    
}
