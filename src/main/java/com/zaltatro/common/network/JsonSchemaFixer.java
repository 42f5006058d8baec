/*
 * Reshapes JSON text so it matches a schema stored in SchemeConfigManager under a scheme code. The
 * static block hands do__3 a callback object whose method maps a request key to its scheme code,
 * loads the schema text and passes both to fixJson; fixBytes does the same for UTF-8 byte bodies.
 * fixJson parses both strings and calls the recursive fixObject, which rejects source keys not
 * listed in the schema and fills every listed key, defaulting the missing ones. Each of these
 * paths falls back to the unmodified body when an exception is thrown.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.config.SchemeConfigManager;
import com.zaltatro.common.datacollect.kpi.KpiStartupReporter;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.request.BaseNetRequest;
import com.zaltatro.common.utils.DebugLog;

import d.ah;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NetRequest的预处理类。该类负责
 * 1、填补网络请求参数;2、修正网络请求的response.
 * <p/>
 */
public class JsonSchemaFixer {

    static volatile JsonSchemaFixer instance;

    HashMap<String, String> schemeMap = null;

    Map<String, String> cache = new HashMap<>();

    static {
        // 注册response修正回调，按scheme修正返回的json
        c.x.if__2().do__3(new ah() {
            // Returns body unchanged when the request key has no scheme code, the code has no
            // schema text, fixJson yields an empty string, or any exception is thrown.
            @Override
            public String do__2(String body, String requestKey) {
                try {
                    String schemeCode = ConfigManager.getInstance().getSchemeCode(requestKey);
                    if (schemeCode != null && schemeCode.length() != 0) {
                        String schemeStr = SchemeConfigManager.getInstance().getString(new ConfigKey(schemeCode));
                        if (schemeStr != null && schemeStr.length() != 0) {
                            String resultJson = JsonSchemaFixer.getInstance().fixJson(body, schemeStr, schemeCode);
                            if (resultJson.length() > 0) {
                                return resultJson;
                            }
                        }
                    }
                    return body;
                } catch (Exception e) {
                    e.printStackTrace();
                    return body;
                }
            }
        });
    }

    public static JsonSchemaFixer getInstance() {
        if (instance == null) {
            synchronized (JsonSchemaFixer.class) {
                if (instance == null) {
                    instance = new JsonSchemaFixer();
                }
            }
        }
        return instance;
    }

    JsonSchemaFixer() {
    }

    /**
     * Only an AbstractNetRequest with a config key gets an ext config, and the key string is used
     * as the lookup code. Other requests leave requestScheme untouched, and exceptions are printed
     * and swallowed.
     */
    public void applyConfig(BaseNetRequest request, RequestScheme requestScheme) {
        try {
            if (request instanceof AbstractNetRequest && ((AbstractNetRequest) request).getConfigKey() != null) {
                String schemeCode = ((AbstractNetRequest) request).getConfigKey().key;
                String extConfig = ConfigManager.getInstance().getExtConfig(new ConfigKey(schemeCode));
                requestScheme.setExtConfig(extConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fallback rules as the static callback, applied to bytes: the body is decoded and
     * re-encoded as UTF-8. src is returned as is when the code is empty, no schema is stored, or
     * fixing fails.
     */
    byte[] fixBytes(byte[] src, String schemeCode) {
        if (schemeCode == null || schemeCode.length() == 0) {
            return src;
        }

        String srcJSONObject;
        try {
            srcJSONObject = new String(src, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return src;
        }
        String resultJson = null;
        try {
            String srcSchemeJSONObject = SchemeConfigManager.getInstance().getString(new ConfigKey(schemeCode));
            if (srcSchemeJSONObject == null || srcSchemeJSONObject.length() == 0) {
                return src;
            }
            resultJson = fixJson(srcJSONObject, srcSchemeJSONObject, schemeCode);
            if (resultJson.length() > 0) {
                src = resultJson.getBytes("utf-8");
            }
            return src;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return src;
    }

    /**
     * Empty src or schema text skips parsing and returns src. On success the fixed JSON is logged.
     * On any exception, such as a parse error or a schema mismatch thrown by fixObject, the
     * failure is logged and reported through KpiStartupReporter, and src is returned.
     */
    public String fixJson(String src, String schemeStr, String schemeCode) {

        try {
            if (src.length() != 0 && schemeStr.length() != 0) {
                String resultJson = fixObject(new JSONObject(src), new JSONObject(schemeStr)).toString();
                DebugLog.debug("siganid-fixgson", "check success schemeCode:" + schemeCode);
                DebugLog.debug("siganid-fixgson", "check success srcJson:" + src);
                DebugLog.debug("siganid-fixgson", "check success resultJson:" + resultJson);
                return resultJson;
            }
        } catch (Exception e1) {
            DebugLog.debug("siganid-fixgson", "check error schemeCode:" + schemeCode);
            DebugLog.debug("siganid-fixgson", "check error srcJson:" + src);
            DebugLog.debug("siganid-fixgson", "check error exception:" + e1.toString());
            KpiStartupReporter.getInstance().reportJsonMessage(schemeStr, schemeCode, src, "");
            e1.printStackTrace();
            return src;
        }
        return src;
    }

    /**
     * Drains the iterator into a new list and consumes it. fixObject needs this because
     * JSONObject.keys() gives only an iterator, while the key set is checked with contains.
     */
    public static <T> List<T> toList(java.util.Iterator<T> iterator) {
        List<T> arrayList = new ArrayList<T>();
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        return arrayList;
    }


    /**
     * The schema node must hold a required array and a properties object, or getJSONArray or
     * getJSONObject throws. The output holds exactly the required keys, each built from its
     * properties entry, which must exist and carry a type.
     */
    JSONObject fixObject(JSONObject srcJSONObject, JSONObject srcSchemeJSONObject) throws Exception{

        JSONObject result = new JSONObject();

        JSONArray requirArray = srcSchemeJSONObject.getJSONArray("required");
        JSONObject propertiesSchemeJSONObject = srcSchemeJSONObject.getJSONObject("properties");

        List<String> srcJsonKeyList = toList(srcJSONObject.keys());

        // Shortcut for the per-key check below: if the source has more keys than required has
        // entries, at least one source key cannot be listed, so the method fails early.
        if (requirArray.length() < srcJsonKeyList.size()) {
            throw new Exception("required size is:" + requirArray.length() + "srcJSONObject size: " + srcJsonKeyList.size());
        }

        // 校验srcJSONObject的每个key都在required中
        java.util.Iterator<String> iterator = srcJSONObject.keys();
        // Any source key missing from required aborts the whole fix with an exception, which
        // fixJson turns into returning the unfixed source.
        while (iterator.hasNext()) {
            String key = iterator.next();
            boolean contains = false;
            for (int i = 0; i < requirArray.length(); i++) {
                Object newKey = requirArray.get(i);
                if (newKey.equals(key)) {
                    contains = true;
                }
            }
            if (!contains) {
                throw  new Exception("check error srcjson:" + srcJSONObject.toString() + "  scheme:" + srcSchemeJSONObject.toString());
            }
        }

        // 循环创建JSONObject，并将所有数据都填充进去
        for (int i = 0; i < requirArray.length(); i++) {
            String key = requirArray.getString(i);

            JSONObject properties_key_JSONObject = propertiesSchemeJSONObject.getJSONObject(key);
            List<String> propertyKeyList = toList(properties_key_JSONObject.keys());

            String properties_key_type = properties_key_JSONObject.getString("type");

            if (properties_key_type.equals("object")) {

                if (srcJsonKeyList.contains(key)) {
                    result.put(key, fixObject(srcJSONObject.getJSONObject(key), properties_key_JSONObject));
                } else {
                    result.put(key, new JSONObject());
                }

            } else if (properties_key_type.equals("array")) {

                JSONArray jsonArray = new JSONArray();

                // Items are copied only when the source has the key and the schema has items.
                // Items of type object are fixed recursively against the items schema, and other
                // items are copied as they are.
                if (srcJsonKeyList.contains(key) && propertyKeyList.contains("items")) {
                    JSONArray srcJSONArray = srcJSONObject.getJSONArray(key);
                    JSONObject properties_items_JSONObject = properties_key_JSONObject.getJSONObject("items");
                    String properties_items_type = properties_items_JSONObject.getString("type");

                    for (int j = 0; j < srcJSONArray.length(); j++) {
                        if (properties_items_type.equals("object")) {
                            jsonArray.put(fixObject(srcJSONArray.getJSONObject(j), properties_items_JSONObject));
                        } else {
                            jsonArray.put(srcJSONArray.get(j));
                        }
                    }

                }

                result.put(key, jsonArray);

            } else {

                // Any other type copies the source value without converting it, or puts an empty
                // string when the key is absent.
                if (srcJsonKeyList.contains(key)) {
                    result.put(key, srcJSONObject.get(key));
                } else {
                    result.put(key, "");
                }
            }


        }
        return result;
    }
}
