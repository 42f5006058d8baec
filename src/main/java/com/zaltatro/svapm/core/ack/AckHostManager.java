/*
 * Keeps, per host key, a list of candidate ACK hosts and an optional selected host, inside a
 * single shared instance. getHostList builds an ordered copy with the selected host first, and
 * saveHost checks a host against the list to set, keep or clear that selection. Both methods read
 * and change the two maps only while holding the same lock, so the list and the selection are
 * always seen together.
 */
package com.zaltatro.svapm.core.ack;

import android.text.TextUtils;

import com.zaltatro.svapm.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AckHostManager {
    private Map<String, List<String>> hostLists = new HashMap<>();
    private Map<String, String> selectedHosts = new HashMap<>();
    private final Object lock = new Object();

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialised, which happens
     * on the first getInstance call, and class initialisation runs only once even with concurrent
     * callers.
     */
    private static class InstanceHolder {
        private static final AckHostManager INSTANCE = new AckHostManager();

        private InstanceHolder() {
        }
    }

    private AckHostManager() {
    }

    public static AckHostManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null for an empty key, otherwise a new list. Example: selected "b" and list [a, b,
     * b, ""] give [b, a, b]: the selected host leads, its first listed copy is skipped, the later
     * duplicate stays, and the empty entry is dropped. A selected host that is not in the list
     * still comes first.
     */
    public List<String> getHostList(String hostKey) {
        List<String> result = null;
        if (!TextUtils.isEmpty(hostKey)) {
            result = new ArrayList<>();
            synchronized (this.lock) {
                boolean hasSelectedHost = false;
                if (this.selectedHosts.containsKey(hostKey)) {
                    result.add(this.selectedHosts.get(hostKey));
                }
                List<String> hostList = this.hostLists.get(hostKey);
                if (hostList != null && !hostList.isEmpty()) {
                    int size = hostList.size();
                    for (int i = 0; i < size; i++) {
                        String host = hostList.get(i);
                        if (!TextUtils.isEmpty(host)) {
                            // the selected host is already first in the list, so skip its first occurrence
                            if (host.equals(this.selectedHosts.get(hostKey)) && !hasSelectedHost) {
                                hasSelectedHost = true;
                            } else {
                                result.add(host);
                            }
                        }
                    }
                }
            }
        }
        // Logs "null" as the size when the key was empty.
        Logger.debug("AckHostManager", "get host list(" + (result != null ? Integer.valueOf(result.size()) : null) + ")");
        return result;
    }

    /**
     * With forceChanged and a non-empty list, the host becomes the selection only if it is listed;
     * otherwise the result is false and nothing changes. Without that path, a host equal to the
     * current selection clears it, a different host is refused while a selection exists, and the
     * result then says whether the host is listed. Example: selection "a" and list [a, b]:
     * saveHost(k, "a", false) clears the selection and returns true, while saveHost(k, "b", false)
     * returns false and keeps "a".
     */
    public boolean saveHost(String hostKey, String host, boolean forceChanged) {
        Logger.debug("AckHostManager", "Save ACK HOST : hostKey(" + hostKey + "), host(" + host + "), " + forceChanged);
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(hostKey)) {
            return false;
        }
        synchronized (this.lock) {
            List<String> hostList = this.hostLists.get(hostKey);
            if (forceChanged && hostList != null && !hostList.isEmpty()) {
                int i = 0;
                int size = hostList.size();
                while (i < size) {
                    if (host.equals(hostList.get(i))) {
                        this.selectedHosts.put(hostKey, host);
                        return true;
                    }
                    i++;
                }
                return false;
            }
            // Reached when forceChanged is false, or when it is true but the key has no list or an
            // empty one.
            String selectedHost = this.selectedHosts.get(hostKey);
            if (!TextUtils.isEmpty(selectedHost)) {
                if (host.equals(selectedHost)) {
                    this.selectedHosts.remove(hostKey);
                } else {
                    return false;
                }
            }
            if (hostList != null) {
                if (!hostList.isEmpty()) {
                    int size2 = hostList.size();
                    for (int j = 0; j < size2; j++) {
                        if (host.equals(hostList.get(j))) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
}
