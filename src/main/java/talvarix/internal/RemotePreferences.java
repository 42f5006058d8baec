/*
 * Preferences backed by one SharedPreferences file, where each operation picks its path at call
 * time: when SdkEnv is not ready and RemoteService is connected, the call goes through PrefsBridge
 * with its type code to the process that serves it; otherwise it acts on the local file. Writes
 * share one cached editor. After beginBatch they are only staged until commit, which saves them
 * together and ends the batch; outside a batch, each write is saved at once through applyEditor.
 */
package talvarix.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class RemotePreferences implements Preferences{
	/**
	 * Created on the first write and then kept, so changes staged by several calls build up in the
	 * same editor until it is saved.
	 */
	private SharedPreferences.Editor editor;
	private String fileName;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Set by beginBatch and cleared by commit; while it is true, writes are staged but not saved.
	 */
	private boolean deferred = false;
	
	static {
		SdkLoadIndicator_58.trigger();
	}
	
	public RemotePreferences(Context context, String fileName){
		this.fileName = fileName;
		this.context = context;
	}
	
	/**
	 * On the main thread this tries apply, which saves asynchronously and is reported as true. On
	 * other threads, or if the reflective call fails, it falls back to commit, which blocks and
	 * returns whether the write succeeded.
	 */
	private static boolean applyEditor(SharedPreferences.Editor editor) {
		if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())
			//如果当前线程为主线程
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				//如果系统版本≥2.3
				try {
					editor.getClass().getMethod("apply")
							.invoke(editor);
					//利用反射调用SharedPreferences.apply方法写入SharedPreferences
					return true;
				} catch (Throwable ignored) {
				
				}
		return editor.commit();
	}
	
	/**
	 * Opened lazily on first use; synchronized so that concurrent first calls open the file only
	 * once per instance.
	 */
	private synchronized SharedPreferences getPrefs(){
		if(prefs == null){
			prefs = context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS
			 | Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	private SharedPreferences.Editor getEditor(){
		if(editor == null){
			editor = getPrefs().edit();
		}
		return editor;
	}
	
	@Override
	public boolean remove(String key){
		boolean ret = true;
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			// Remotely the result is the other side's remove result, false if the reply lacks it.
			// Locally it is true while batching because nothing is saved yet, and also true if the
			// editor throws.
			ret = PrefsBridge.query(fileName, key, 8, Boolean.class, false);
		}else{
			SharedPreferences.Editor editor = getEditor();
			try{
				editor.remove(key);
				if(!deferred){
					ret = applyEditor(editor);
				}
			}catch (Exception e){
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public float getFloat2(String key, float defValue){
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			// The remote reply is cast to Float and unboxed; a missing key yields defValue.
			return PrefsBridge.query(fileName, key, 4, Float.class, defValue);
		}else{
			return getPrefs().getFloat(key, defValue);
		}
	}
	
	@Override
	public float getFloatOrZero(String key){
		return getFloat2(key, 0);
	}
	
	@Override
	public int getInt4(String key, int defValue){
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			return PrefsBridge.query(fileName, key, 2, Integer.class, defValue);
		}else{
			return getPrefs().getInt(key, defValue);
		}
	}
	
	@Override
	public int getIntOrZero(String key){
		return getInt4(key, 0);
	}
	
	@Override
	public long getLong3(String key, long defValue){
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			return PrefsBridge.query(fileName, key, 3, Long.class, defValue);
		}else{
			return getPrefs().getLong(key, defValue);
		}
	}
	
	@Override
	public long getLongOrZero(String key){
		return getLong3(key, 0);
	}
	
	@Override
	public String getString4(String key){
		return getStringWithDefault(key, null);
	}
	
	@Override
	public String getStringWithDefault(String key, String def){
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			return PrefsBridge.query(fileName, key, 1, String.class, def);
		}else{
			return getPrefs().getString(key, def);
		}
	}
	
	@Override
	public void clear(){
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			 // The handler writes no reply for a clear, so the query returns null, which is
			 // discarded.
			 PrefsBridge.query(fileName, null, 7, Void.class, null);
		}else{
			SharedPreferences.Editor editor = getEditor();
			try{
				editor.clear();
				if(!deferred){
					applyEditor(editor);
				}
			}catch (Exception e){}
		}
	}
	
	@Override
	public Map<String, ?> getAll2(){
		Map<String, ?> ret;
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			// Remotely the map is built from the nested reply bundle, so only int, String, long,
			// float and boolean entries survive; with no reply the result is null.
			ret = PrefsBridge.query(fileName, null, 11, Map.class, null);
		}else{
			ret = getPrefs().getAll();
		}
		return ret;
	}
	
	@Override
	public boolean getBoolean2(String key, boolean defValue){
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			return PrefsBridge.query(fileName, key, 5, Boolean.class, defValue);
		}else{
			return getPrefs().getBoolean(key, defValue);
		}
	}
	
	@Override
	public boolean getBooleanOrFalse(String key){
		return getBoolean2(key, false);
	}
	
	@Override
	public boolean contains2(String key){
		boolean ret;
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			ret = PrefsBridge.query(fileName, key, 6, Boolean.class, false);
		}else{
			ret = getPrefs().contains(key);
		}
		return ret;
	}
	
	@Override
	public boolean commit(){
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			return PrefsBridge.query(fileName, null, 10, Boolean.class, false);
		}else{
			deferred = false;
			// Uses the blocking commit even on the main thread; if no editor has been created yet
			// there is nothing to save and the result is true.
			return editor != null? editor.commit() : true;
		}
	}
	
	@Override
	public void beginBatch(){
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			// Remotely this calls beginBatch on the instance the handler gets for this file name,
			// so later remote writes can be staged there until a remote commit.
			PrefsBridge.query(fileName, null, 9, Void.class, null);
		}else{
			deferred = true;
		}
	}
	
	@Override
	public boolean putFloat(String key, float value){
		boolean ret = true;
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			// The remote write gets no reply, so the method returns true whatever happens on the
			// other side.
			PrefsBridge.store(fileName, key, 4, value);
		}else{
			SharedPreferences.Editor editor = getEditor();
			try{
				editor.putFloat(key, value);
				if(!deferred){
					// While batching, ret stays true; a thrown exception also leaves it true.
					ret = applyEditor(editor);
				}
			}catch (Exception e){}
		}
		return ret;
	}
	
	@Override
	public boolean putInt(String key, int value){
		boolean ret = true;
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			PrefsBridge.store(fileName, key, 2, value);
		}else{
			SharedPreferences.Editor editor = getEditor();
			try{
				editor.putInt(key, value);
				if(!deferred){
					ret = applyEditor(editor);
				}
			}catch (Exception e){}
		}
		return ret;
	}
	
	@Override
	public boolean putLong(String key, long value){
		boolean ret = true;
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			PrefsBridge.store(fileName, key, 3, value);
		}else{
			SharedPreferences.Editor editor = getEditor();
			try{
				editor.putLong(key, value);
				if(!deferred){
					ret = applyEditor(editor);
				}
			}catch (Exception e){}
		}
		return ret;
	}
	
	@Override
	public boolean putString(String key, String value){
		boolean ret = true;
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			PrefsBridge.store(fileName, key, 1, value);
		}else{
			SharedPreferences.Editor editor = getEditor();
			try{
				editor.putString(key, value);
				if(!deferred){
					ret = applyEditor(editor);
				}
			}catch (Exception e){}
		}
		return ret;
	}
	
	@Override
	public boolean putBoolean(String key, boolean value){
		boolean ret = true;
		if(!SdkEnv.isReady() && ServiceRegistry.getService(RemoteService.class).isConnected()){
			// The boolean is boxed to Boolean, which matches the cast PrefsBridge.store makes for
			// code 5.
			PrefsBridge.store(fileName, key, 5, value);
		}else{
			SharedPreferences.Editor editor = getEditor();
			try{
				editor.putBoolean(key, value);
				if(!deferred){
					ret = applyEditor(editor);
				}
			}catch (Exception e){}
		}
		return ret;
	}
	
}
