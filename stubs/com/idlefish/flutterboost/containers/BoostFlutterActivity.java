/*
 * Stand-in for the Flutter page-container library's container activity, of which the app uses only
 * the serializable parameter map that it hands to a Flutter page (c_2 is its obfuscated name, the
 * type the page reads it as). The Flutter engine can't be had here.
 */
package com.idlefish.flutterboost.containers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class BoostFlutterActivity {
    private BoostFlutterActivity() {
    }

    /** The parameters of a Flutter page. */
    public static class c_2 implements Serializable {
        private Map<String, Object> map = new HashMap<String, Object>();

        public Map<String, Object> do__2() {
            return map;
        }

        void set(Map<String, Object> map) {
            this.map = map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
        }
    }

    /** The parameter map under its own name, as the app fills it. */
    public static class SerializableMap extends c_2 {
        public void setMap(Map<String, Object> map) {
            set(map);
        }
    }
}
