/*
 * Keeps a shared, duplicate-free list of string ids that marks groups as being in echo and answers
 * membership queries. Numeric group ids become decimal strings, so addGroup(42) and inEcho(42L)
 * both use "42" and match. The list is a synchronized wrapper, and both addId and containsId call
 * ensureList before touching it.
 */
package com.zaltatro.common.msgcenter.badge;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EchoGroupCache {


    private List<String> echoIds;
    private static EchoGroupCache instance;


    public EchoGroupCache() {

        echoIds = Collections.synchronizedList(new ArrayList<String>());
    }

    private void ensureList(){
        if (echoIds == null)
        {
            echoIds = Collections.synchronizedList(new ArrayList<String>());
        }
    }

    /**
     * Created lazily on the first call; the public constructor can still make separate instances
     * that share nothing with this one.
     */
    public static EchoGroupCache getInstance() {
        if (instance == null)
            instance = new EchoGroupCache();
        return instance;
    }

    public void addGroup(int gid) {
        logThreadInfo("addGroup");
        addId("" + gid);
    }

    public boolean inEcho(long gid) {
        logThreadInfo("inEcho");
        return containsId("" + gid);
    }

    public void addId(String id) {
        ensureList();
        if (!echoIds.contains(id))
            echoIds.add(id);
    }

    public boolean containsId(String id) {
        ensureList();
        return echoIds.contains(id);
    }

    public void logThreadInfo(String from){
        if (DebugLog.isLoggable()){
            DebugLog.info("devlog_kuqun",from + " thread info: name@" + Thread.currentThread().getName() + " id@" + Thread.currentThread().getId());
        }
    }
}
