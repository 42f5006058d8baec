/*
 * Computes request signatures as the lowercase hex MD5 of a string built from a parameter map.
 * Every overload copies the keys, sorts them in natural String order, and appends each key with
 * its non-null value between leading and trailing secrets, then hashes the text as UTF-8. The
 * overloads differ in three ways: the map type, whether "=" separates key from value, and whether
 * one key or a prev/last pair wraps the text.
 */
package com.zaltatro.common.userinfo.cache;

import com.zaltatro.common.network.crypto.Md5Util;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class SsaUtils {
    /**
     * Unlike the other three overloads, this one writes no "=" after each key. With {b:2, a:1} and
     * key K it hashes "Ka1b2K", while the Hashtable two-argument form hashes "Ka=1b=2K".
     */
    public static String sign(HashMap<String, Object> params, String key) {

        ArrayList<String> list = new ArrayList<String>();
        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            list.add(iter.next());
        }

        // Sorting makes the signature independent of map iteration order. The comparison is
        // case-sensitive, so "Z" sorts before "a".
        Collections.sort(list);

        StringBuilder uri = new StringBuilder();
        uri.append(key);
        for (String k : list) {
            uri.append(k);
            Object v = params.get(k);
            // A null value adds nothing after its key, so {a:null} signs the same as {a:""}.
            if (v != null) {
                uri.append(v);
            }
        }
        uri.append(key);

        String beforeMd5 = uri.toString();
        String afterMd5 = new Md5Util().encode(beforeMd5, "UTF-8").toLowerCase(Locale.US);
        if (DebugLog.DEBUG) {
            DebugLog.log("SsaUtils", "afterMd5:" + afterMd5);
        }
        return afterMd5;
    }

    /**
     * Puts prev at both ends and last just before the trailing prev. With {a:1}, last L and prev
     * P, the hashed text is "Pa=1LP".
     */
    public static String sign(HashMap<String, Object> params, String last, String prev) {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            list.add(iter.next());
        }

        Collections.sort(list);

        StringBuilder uri = new StringBuilder();
        uri.append(prev);
        for (String k : list) {
            uri.append(k);
            uri.append("=");
            Object v = params.get(k);
            if (v != null) {
                uri.append(v);
            }
        }
        uri.append(last);
        uri.append(prev);

        String beforeMd5 = uri.toString();
        String afterMd5 = new Md5Util().encode(beforeMd5, "UTF-8").toLowerCase(Locale.US);
        if (DebugLog.DEBUG) {
            DebugLog.log("SsaUtils", "afterMd5:" + afterMd5);
        }
        return afterMd5;
    }

    public static String sign(Hashtable<String, Object> params, String key) {

        ArrayList<String> list = new ArrayList<String>();
        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            list.add(iter.next());
        }

        Collections.sort(list);

        StringBuilder uri = new StringBuilder();
        uri.append(key);
        for (String k : list) {
            uri.append(k);
            uri.append("=");
            Object v = params.get(k);
            if (v != null) {
                uri.append(v);
            }
        }
        uri.append(key);

        String beforeMd5 = uri.toString();
        String afterMd5 = new Md5Util().encode(beforeMd5, "UTF-8").toLowerCase(Locale.US);
        if (DebugLog.DEBUG) {
            DebugLog.log("SsaUtils", "afterMd5:" + afterMd5);
        }
        return afterMd5;
    }

    /**
     * Hashtable counterpart of the prev/last overload, building the same text for the same
     * entries.
     */
    public static String sign(Hashtable<String, Object> params, String last, String prev) {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            list.add(iter.next());
        }

        Collections.sort(list);

        StringBuilder uri = new StringBuilder();
        uri.append(prev);
        for (String k : list) {
            uri.append(k);
            uri.append("=");
            Object v = params.get(k);
            if (v != null) {
                uri.append(v);
            }
        }
        uri.append(last);
        uri.append(prev);

        String beforeMd5 = uri.toString();
        String afterMd5 = new Md5Util().encode(beforeMd5, "UTF-8").toLowerCase(Locale.US);
        if (DebugLog.DEBUG) {
            DebugLog.log("SsaUtils", "afterMd5:" + afterMd5);
        }
        return afterMd5;
    }
}
