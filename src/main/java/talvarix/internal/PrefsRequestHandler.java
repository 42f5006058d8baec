/*
 * Serves preference requests from PrefsBridge in the process that owns the data. A request for any
 * other oid returns 5 and does nothing; otherwise it returns 0, even when the action threw,
 * because exceptions are only logged. act_type 2 runs a read or an action and puts the result in
 * the response under the request's key; act_type 1 stores sp_data with the put that matches
 * sp_type.
 */
package talvarix.internal;

import android.os.Bundle;

import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PrefsRequestHandler implements BundleHandler {
	static {
		SdkLoadIndicator_58.trigger();
	}
	
	@Override
	public int handle(int oid, Bundle req, Bundle rsh) {
		int ret;
		if (oid != 268435457) {
			ret = 5;
		} else {
			ret = 0;
			try{
				int type = req.getInt("act_type");
				String name = req.getString("sp_name");
				String key = req.getString("sp_key");
				int spType = req.getInt("sp_type");
				Object obj = req.get("sp_data");
				Preferences prefs = PrefsRegistry.getInstance(SdkEnv.getAppContext(), name);
				if(rsh == null){
					rsh = new Bundle();
				}
				if(type == 2){
					switch (spType){
						case 2:
							// Values are put only when the key exists, so a missing key leaves the
							// response empty and PrefsBridge returns the caller's default.
							if(prefs.contains2(key)){
								rsh.putInt(key, prefs.getIntOrZero(key));
							}
							break;
						case 3:
							if (prefs.contains2(key)) {
								rsh.putLong(key, prefs.getLongOrZero(key));
							}
							break;
						case 5:
							if (prefs.contains2(key)) {
								rsh.putBoolean(key, prefs.getBooleanOrFalse(key));
							}
							break;
						case 4:
							if (prefs.contains2(key)) {
								rsh.putFloat(key, prefs.getFloatOrZero(key));
							}
							break;
						case 1:
							if (prefs.contains2(key)) {
								rsh.putString(key, prefs.getString4(key));
							}
							break;
						case 6:
							if (prefs.contains2(key)) {
								// Only true is ever written; for an absent key the caller's
								// default applies, which is false in RemotePreferences.
								rsh.putBoolean(key, prefs.contains2(key));
							}
							break;
						case 8:
							rsh.putBoolean(key, prefs.remove(key));
							break;
						case 7:
							// Writes nothing to the response, so the caller gets its default.
							prefs.clear();
							break;
						case 10:
							rsh.putBoolean(key, prefs.commit());
							break;
						case 9:
							prefs.beginBatch();
							break;
						case 11:
							Map<String, ?> values = prefs.getAll2();
							Bundle bundle1 = new Bundle();
							// Only Integer, String, Long, Float and Boolean values are copied;
							// values of any other type, such as string sets, are dropped.
							if (values != null&& values.size() > 0){
								for (Map.Entry<String, ?> entry : values.entrySet()) {
									String k = entry.getKey();
									Object v = entry.getValue();
									if (v != null){
										if (v instanceof Integer){
											bundle1.putInt(k, (Integer) v);
										}else if (v instanceof String){
											bundle1.putString(k, (String) v);
										}else if (v instanceof Long){
											bundle1.putLong(k, (Long) v);
										}else if (v instanceof Float){
											bundle1.putFloat(k, (Float) v);
										}else if (v instanceof Boolean){
											bundle1.putBoolean(k, (Boolean) v);
										}
									}
								}
							}
							rsh.putBundle(key, bundle1);
							break;
						default:
							break;
					}
				}else if(type == 1){
					switch (spType){
						case 2:
							prefs.putInt(key, req.getInt("sp_data"));
							break;
						case 3:
							prefs.putLong(key, req.getLong("sp_data"));
							break;
						case 1:
							prefs.putString(key, req.getString("sp_data"));
							break;
						case 5:
							prefs.putBoolean(key, req.getBoolean("sp_data"));
							break;
						case 4:
							prefs.putFloat(key, req.getFloat("sp_data"));
							break;
						default:
							break;
					}
				}
			}catch (Throwable t){
				Logger.log();
			}
		}
		return ret;
	}
}
