/*
 * Reads and writes one named preference group through PreferenceProvider, with PreferenceStore2 as
 * a per-name cache in front of it. Reads try the cache first, fall back to the provider, and copy
 * the value into the cache only when the provider holds the key. Writes go to the provider first
 * and update the cache only on success. The type codes 1 to 5 (int, long, float, boolean, string)
 * link readCached, writeCached and typeOf. The Res variants turn a string resource id into the
 * key, and commitInt and readIntRaw go straight to SharedPreferences.
 */
package com.zaltatro.common.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.provider.PreferenceBundle;
import com.zaltatro.common.preferences.provider.PreferenceProvider;

/**
 * Abstract class which represents accessible to read/write application preferences.
 *
 */
public abstract class BasePreference {

	protected Context context = KGCommonApplication.getContext();

	private String name;
	private boolean enabled;

	protected BasePreference(String name) {
		this.name = name;
		this.enabled = true;
	}

	/**
	 * Returns null when disabled or for an unknown code. The cast is unchecked, so the code must
	 * match the type of the caller's variable.
	 */
	private <T> T readCached(int type, String key) {
		if (enabled) {
			if (type == 1) {
				return (T) PreferenceStore2.getInt(this.name, key);
			} else if (type == 2) {
				return (T) PreferenceStore2.getLong(this.name, key);
			} else if (type == 3) {
				return (T) PreferenceStore2.getFloat(this.name, key);
			} else if (type == 4) {
				return (T) PreferenceStore2.getBoolean(this.name, key);
			} else if (type == 5) {
				return (T) PreferenceStore2.getString(this.name, key);
			}
		}
		return null;
	}

	/**
	 * Unlike readCached, this also requires PreferenceStore2.isCacheEnabled(), so a disabled cache
	 * is never filled.
	 */
	private void writeCached(int type, String key, Object value) {
		if (enabled && PreferenceStore2.isCacheEnabled()) {
			if (type == 1) {
				PreferenceStore2.putInt(this.name, key, (Integer) value);
			} else if (type == 2) {
				PreferenceStore2.putLong(this.name, key, (Long) value);
			} else if (type == 3) {
				PreferenceStore2.putFloat(this.name, key, (Float) value);
			} else if (type == 4) {
				PreferenceStore2.putBoolean(this.name, key, (Boolean) value);
			} else if (type == 5) {
				PreferenceStore2.putString(this.name, key, (String) value);
			}
		}
	}

	private void removeCached(String key) {
		if (enabled)
			PreferenceStore2.remove(this.name, key);
	}

	/**
	 * Anything that is not Integer, Long, Float or Boolean, including null, maps to 5, the string
	 * code.
	 */
	private int typeOf(Object val) {
		if (val instanceof Integer) {
			return 1;
		} else if (val instanceof Long) {
			return 2;
		} else if (val instanceof Float) {
			return 3;
		} else if (val instanceof Boolean) {
			return 4;
		}
		return 5;
	}

	//读取成功返回key对应的value，读取不成功返回默认值
	public String readString(String key, String defaultValue) {
		// An empty cached string counts as a miss, the same as null, so the provider is asked
		// again.
		String value = readCached(5, key);
		if (TextUtils.isEmpty(value)) {
			value = PreferenceProvider.getString(context, name, key, defaultValue);
			if (PreferenceProvider.contains(context, name, key))
				writeCached(5, key, value);
		}
		return value;
	}

	public int readInt(String key, int defaultValue) {
		Integer value = readCached(1, key);
		// On a miss the result is cached only when the key is stored, so a default is never
		// cached.
		if (value == null) {
			value = PreferenceProvider.getInt(context, name, key, defaultValue);
			if (PreferenceProvider.contains(context, name, key))
				writeCached(1, key, value);
		}
		return value;
	}

	public long readLong(String key, long defaultValue) {
		Long value =  readCached(2, key);
		if(value == null) {
			value = PreferenceProvider.getLong(context, name, key, defaultValue);
			if (PreferenceProvider.contains(context, name, key))
				writeCached(2, key, value);
		}
		return value;
	}

	public boolean readBoolean(String key, boolean defaultValue) {
		Boolean value =  readCached(4, key);
		if(value == null) {
			value = PreferenceProvider.getBoolean(context, name, key, defaultValue);
			if (PreferenceProvider.contains(context, name, key))
				writeCached(4, key, value);
		}
		return value;
	}

	public float readFloat(String key, float defaultValue) {
		Float value =  readCached(3, key);
		if(value == null) {
			value = PreferenceProvider.getFloat(context, name, key, defaultValue);
			if (PreferenceProvider.contains(context, name, key))
				writeCached(3, key, value);
		}
		return value;
	}

	public boolean writeString(String key, String value) {
		// The cache is written only after the provider call succeeds. The other write methods
		// follow the same order.
		boolean ok = PreferenceProvider.put(context, name, key, value);
		if (ok)
			writeCached(5, key, value);
		return ok;
	}

	public boolean writeInt(String key, int value) {
		boolean ok = PreferenceProvider.put(context, name, key, value);
		if (ok)
			writeCached(1, key, value);
		return ok;
	}

	/**
	 * 直接写入 SharedPreferences，不经过缓存和 provider
	 */
	public boolean commitInt(String key, int value) {
		// Skips the cache, so readInt can keep returning an older cached value for this key.
		return KGCommonApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS)
				.edit().putInt(key, value).commit();
	}

	/**
	 * 直接从 SharedPreferences 读取，不经过缓存和 provider
	 */
	public int readIntRaw(String key, int defaultValue) {
		return KGCommonApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS)
				.getInt(key, defaultValue);
	}
	
	public boolean writeLong(String key, long value) {
		boolean ok = PreferenceProvider.put(context, name, key, value);
		if (ok)
			writeCached(2, key, value);
		return ok;
	}

	public boolean writeBoolean(String key, boolean value) {
		boolean ok = PreferenceProvider.put(context, name, key, value);
		if (ok)
			writeCached(4, key, value);
		return ok;
	}

	public boolean writeFloat(String key, float value) {
		boolean ok = PreferenceProvider.put(context, name, key, value);
		if (ok)
			writeCached(3, key, value);
		return ok;
	}

	/**
	 * The cache entry is dropped before the provider call, and the provider's result is returned.
	 */
	public boolean removeKey(String key) {
		removeCached(key);
		return PreferenceProvider.remove(context, name, key);
	}

	/**
	 * Asks only the provider, never the cache.
	 */
	public boolean containsKey(String key) {
		return PreferenceProvider.contains(context, name, key);
	}

	public boolean writeAll(PreferenceBundle preferenceBundle) {
		try {
			// A value of any other type, such as Double, makes putAll return false, and nothing is
			// cached.
			if (!PreferenceProvider.putAll(context, name, preferenceBundle))
				return false;
			// Each value is cached under the code that typeOf derives from its runtime class.
			for (String key : preferenceBundle.keys()) {
				final Object spvo = preferenceBundle.get(key);
				writeCached(typeOf(spvo), key, spvo);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * This and the methods below look up the key with context.getString and delegate to the
	 * matching key-based method.
	 */
	public String readStringRes(int keyResId, String defaultValue) {
		return readString(context.getString(keyResId), defaultValue);
	}

	public int readIntRes(int keyResId, int defaultValue) {
		return readInt(context.getString(keyResId), defaultValue);
	}

	public float getFloat(int keyResId, float defaultValue) {
		return readFloat(context.getString(keyResId), defaultValue);
	}

	public boolean readBooleanRes(int keyResId, boolean defaultValue) {
		return readBoolean(context.getString(keyResId), defaultValue);
	}

	public long getLong(int keyResId, long defaultValue) {
		return readLong(context.getString(keyResId), defaultValue);
	}

	public boolean writeIntRes(int keyResId, int value) {
		return writeInt(context.getString(keyResId), value);
	}

	public boolean putFloat(int keyResId, float value) {
		return writeFloat(context.getString(keyResId), value);
	}

	public boolean writeBooleanRes(int keyResId, boolean value) {
		return writeBoolean(context.getString(keyResId), value);
	}

	public boolean writeStringRes(int keyResId, String value) {
		return writeString(context.getString(keyResId), value);
	}

	public boolean putLong(int keyResId, long value) {
		return writeLong(context.getString(keyResId), value);

	}
}
