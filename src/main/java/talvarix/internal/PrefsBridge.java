/*
 * Client side of cross-process preference access: each call packs a request into a Bundle with
 * act_type 2 for reads and actions or 1 for writes, sends it through RemoteService, and for reads
 * unpacks the reply. The sp_type codes (1 String, 2 int, 3 long, 4 float, 5 boolean, plus the
 * action codes) match the switch in PrefsRequestHandler.
 */
package talvarix.internal;

import android.os.Bundle;

import java.util.HashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PrefsBridge {
	static {
		SdkLoadIndicator_58.trigger();
	}
	
	public static <T> T query(String name, String key, int type, Class<T> returnClass, T def) {
		Bundle req = new Bundle();
		req.putInt("act_type", 2);
		req.putString("sp_name", name);
		req.putInt("sp_type", type);
		// The reply is looked up under this key, so a keyless action still needs a name; the
		// handler stores its result under whatever key it receives.
		if (key == null) {
			key = "key";
		}
		req.putString("sp_key", key);
		Bundle rsp = new Bundle();
		ServiceRegistry.getService(RemoteService.class).send(2, 268435457, req, rsp);
		return readResult(rsp, key, type, returnClass, def);
	}
	
	public static <T> void store(String name, String key, int type, T value){
		Bundle req = new Bundle();
		req.putInt("act_type", 1);
		req.putString("sp_name", name);
		req.putString("sp_key", key);
		req.putInt("sp_type", type);
		// value must be the boxed type that matches the code, or the cast throws
		// ClassCastException to the caller.
		switch (type){
			case 1:
				req.putString("sp_data", (String)value);
				break;
			case 4:
				req.putFloat("sp_data", (Float)value);
				break;
			case 5:
				req.putBoolean("sp_data", (Boolean)value);
				break;
			case 2:
				req.putInt("sp_data",(Integer)value);
				break;
			case 3:
				req.putLong("sp_data",(Long)value);
				break;
			default:
		}
		Bundle rsp = new Bundle();
		ServiceRegistry.getService(RemoteService.class).send(2, 268435457, req, rsp);
	}
	
	private static <T> T readResult(Bundle rsp, String key, int type, Class<T> toClass, T def) {
		if (!rsp.containsKey(key)) {
			return def;
		} else {
			T result = null;
			try {
				// Code 11 returns a nested Bundle, which is copied into a HashMap; if that bundle
				// is null, def is returned.
				if(type == 11){
					Bundle bundle1 = rsp.getBundle(key);
					if(bundle1 != null){
						HashMap<String, Object> map = new HashMap<String, Object>();
						for(String k : bundle1.keySet()){
							map.put(k, bundle1.get(k));
						}
						return (T) map;
					}
				}else{
					Object ret = rsp.get(key);
					if (ret != null) {
						result = toClass.cast(ret);
					}
				}
			} catch (Throwable ee) {
				Logger.log();
			}
			return ((result == null) ? def : result);
		}
	}
}
