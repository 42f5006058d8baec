/*
 * Tracks avatar album and fullscreen photo load timings through ApmReporter2, keyed by integer
 * handles handed out over the IAvatarApm interface. startAlbumPhoto or startFullscreenPhoto trims
 * older entries of that type, records a start time point and returns a handle. addKeyValue and
 * updateTiming attach parameters and adjust state for that handle. endApmData removes the handle,
 * drops every other pending entry of the same type and, for tab 17 or 18 with a matching enum,
 * writes tab, para1, state_2, fs and the force-update flag before recording the duration. All
 * entries live in one static map guarded by one static lock.
 */
package com.zaltatro.common.apm;

import android.text.TextUtils;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.apm.avatar.IAvatarApm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像耗时APM统计
 */

public class AvatarFullScreenApm extends IAvatarApm.Stub {

    /**
     * Written as the fs value by endApmData when neither the SVIP bit nor the sticker force-update
     * bit of flags is set.
     */
    public static int FS_TYPE_DEFAULT = 18;

    /**
     * 17 is written for SVIP users without the SVIP force-update bit; 16 is written whenever the
     * sticker force-update bit is set, and it takes precedence over both other values.
     */
    public static int FS_TYPE_SECOND = 17;
    public static int FS_TYPE_THIRD = 16;

    /**
     * 上报code
     */
    public static int CODE_ALBUM_PHOTO_1 = 1000182;

    public static int CODE_FULLSCREEN_PHOTO_1 = 1000184;

    public static int CODE_ALBUM_PHOTO_2 = 1200013;

    public static int CODE_FULLSCREEN_PHOTO_2 = 1200014;

    public static int CODE_FULLSCREEN_PHOTO_3 = 1200015;

    public static int CODE_ALBUM_PHOTO_3 = 1200004;

    /**
     * Pending entries by handle; every read and write happens inside synchronized(lock), and being
     * static it is shared by any instance that getInstance creates after release().
     */
    private final static HashMap<Integer, AvatarApmData> dataMap = new HashMap<>();
    private final static Object lock = new Object();

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static AvatarFullScreenApm instance = null;

    /**
     * 状态
     */
    public static int STATE_LOCAL = 1;
    /**
     * Compared with AvatarApmData.state in endApmData; updateTiming may also set state 3, which
     * has its own fs rules there.
     */
    public static int STATE_NETWORK = 2;

    private AvatarFullScreenApm() {

    }

    public static AvatarFullScreenApm getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AvatarFullScreenApm();
                }
            }
        }
        return instance;
    }

    @Override
    public void release() {
        // Clears the map and drops the singleton under the lock, so handles issued earlier are
        // gone and a later endApmData for them only logs that the data is null.
        if (instance != null) {
            synchronized (lock) {
                dataMap.clear();
                instance = null;
            }
        }
    }

    @Override
    public AvatarApmData addKeyValue(int key, String tag, String value) {
        // An empty tag or value returns null without a lookup; an unknown handle also returns
        // null, but without logging.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(value) ) {
            AvatarApmData avatarApmData = null;
            synchronized (lock) {
                // Only the lookup is locked; endApmData may remove the entry meanwhile, but the
                // object already fetched stays usable here.
                avatarApmData = dataMap.get(key);
            }
            if (avatarApmData != null) {
                ApmReporter2.getInstance().putString(avatarApmData.apmType, tag, value);
                // The fs value is parsed with Integer.valueOf, so a non-numeric value throws
                // NumberFormatException after the string has already been put; the parsed fsType
                // is consulted later in endApmData for state 3.
                if ("fs".equals(tag)) {
                    avatarApmData.setFsType(Integer.valueOf(value));
                }
            }
            return avatarApmData;
        }

        if(DebugLog.isDebug){
            DebugLog.d("vz-apm-AvatarFullScreenApm", "addKeyValue failed key " + tag + ", value " + value);
        }
        return null;
    }

    private int startApmData(long pAtApmValue, ApmDataEnum key, int tabType) {

        synchronized (lock) {
            // The handle is the entry's hashCode, so a new entry with an equal hash code replaces
            // the old one in the map; recordTimePoint turns a start value of -2 into the current
            // elapsedRealtime.
            AvatarApmData lAvatarApmData = new AvatarApmData(pAtApmValue, tabType, key);
            int lKey = lAvatarApmData.hashCode();
            dataMap.put(lKey, lAvatarApmData);
            ApmReporter2.getInstance().recordTimePoint(key, pAtApmValue);
            if (DebugLog.isDebug) {
                DebugLog.info("vz-apm-AvatarFullScreenApm", "start data:" + lAvatarApmData + "; key " + lKey);
            }
            return lKey;
        }
    }

    /**
     * 记录计数与阈值，计数小于阈值时将状态置为3
     */
    @Override
    public AvatarApmData updateTiming(int key, long pAtValue, long pThreshold) {
        AvatarApmData avatarApmData = null;
        synchronized (lock) {
            avatarApmData = dataMap.get(key);
        }

        if (avatarApmData != null) {
            ApmReporter2.getInstance().recordCount(avatarApmData.apmType, pAtValue);
            ApmReporter2.getInstance().recordValue(avatarApmData.apmType, pThreshold);
            // Example: a count of 120 against a threshold of 200 sets state 3, which switches
            // endApmData to its second fs branch.
            if (pAtValue < pThreshold) {
                avatarApmData.state = 3;
            }
        }
        return avatarApmData;
    }

    @Override
    public void endApmData(int key, long pResultTime, int tab, ApmDataEnum pEnum, int flags) {
        AvatarApmData avatarApmData = null;
        synchronized (lock) {
            // Removing under the lock means a second endApmData with the same handle finds nothing
            // and only logs.
            avatarApmData = dataMap.remove(key);
        }
        if (avatarApmData != null) {
            // Runs before the tab check, so an end call with a rejected tab still discards every
            // pending entry of that type.
            removeEntriesOfType(avatarApmData.apmType);
            // 只处理tab为17、18的数据
            if (tab == 17 || tab == 18) {
                avatarApmData.tab = tab;
                // Identity comparison of enum constants; a null or different pEnum records nothing
                // and only logs.
                if (pEnum != null && pEnum == avatarApmData.apmType) {
                    ApmReporter2.getInstance().putString(avatarApmData.apmType, "tab", String.valueOf(avatarApmData.tab));
                    // para1 is "1" when the auto-download-avatar preference is on and "2"
                    // otherwise.
                    String string = AudioEffectPreferences.getInstance().isAutoDownloadAvatar() ? "1" : "2";
                    ApmReporter2.getInstance().putString(avatarApmData.apmType, "para1", string);
                    // For a locally available file both count and value are set to pResultTime.
                    if (avatarApmData.state == STATE_LOCAL) {
                        /**
                         * 本地文件存在，设置耗时为0
                         */
                        ApmReporter2.getInstance().recordCount(avatarApmData.apmType, pResultTime);
                        ApmReporter2.getInstance().recordValue(avatarApmData.apmType, pResultTime);
                        if (DebugLog.isDebug) {
                            DebugLog.e("vz-apm-AvatarFullScreenApm", "end 本地文件，网络请求时长为0");
                        }

                    }
                    ApmReporter2.getInstance().putString(avatarApmData.apmType, "state_2", String.valueOf(avatarApmData.state));
                    // Bit 1 is the sticker force update, bit 2 the SVIP user, bit 4 the SVIP force
                    // update; for example flags 5 gives true, false, true.
                    boolean isStickmaterialForceUpdate = (flags & 1) > 0 ? true : false;
                    boolean ifSVipUser = (flags & 2) > 0 ? true : false;
                    boolean svipForceUpdate = (flags & 4) > 0 ? true : false;
                    // The sticker bit is always put first; the SVIP force-update branches below
                    // put true afterwards, so for an SVIP user with bit 4 the last flag put is
                    // true.
                    ApmReporter2.getInstance().putFlag(avatarApmData.apmType, isStickmaterialForceUpdate);
                    // Local state: the sticker bit wins with fs 16, then SVIP with force update
                    // puts only the flag, SVIP without it puts fs 17, and everyone else gets fs
                    // 18.
                    if (avatarApmData.state == STATE_LOCAL) {
                        if (isStickmaterialForceUpdate) {
                            ApmReporter2.getInstance().putString(avatarApmData.apmType, "fs", String.valueOf(FS_TYPE_THIRD));
                        } else if (ifSVipUser) {
                            if (svipForceUpdate) {
                                ApmReporter2.getInstance().putFlag(avatarApmData.apmType, true);
                            } else {
                                ApmReporter2.getInstance().putString(avatarApmData.apmType, "fs", String.valueOf(FS_TYPE_SECOND));
                            }
                        } else {
                            ApmReporter2.getInstance().putString(avatarApmData.apmType, "fs", String.valueOf(FS_TYPE_DEFAULT));
                        }
                    } else if (avatarApmData.state == 3) {
                       if (avatarApmData.fsType > 0) {
                           ApmReporter2.getInstance().putString(avatarApmData.apmType, "fs", String.valueOf(avatarApmData.fsType));
                       } else if (!isStickmaterialForceUpdate && ifSVipUser) {
                           if (svipForceUpdate) {
                               ApmReporter2.getInstance().putFlag(avatarApmData.apmType, true);
                           } else {
                               ApmReporter2.getInstance().putString(avatarApmData.apmType, "fs", String.valueOf(FS_TYPE_SECOND));
                           }
                       }
                       if (isStickmaterialForceUpdate) {
                           ApmReporter2.getInstance().putString(avatarApmData.apmType, "fs", String.valueOf(FS_TYPE_THIRD));
                       } else if (!ifSVipUser) {
                           ApmReporter2.getInstance().putString(avatarApmData.apmType, "fs", String.valueOf(FS_TYPE_DEFAULT));
                       }
                    }

                    // pResultTime of -2 is replaced by the current elapsedRealtime inside
                    // ApmReporter2.
                    ApmReporter2.getInstance().recordDuration(avatarApmData.apmType, pResultTime);
                    if (DebugLog.isDebug) {
                        DebugLog.info("vz-apm-AvatarFullScreenApm", "end successed currentAvatarType " + pEnum.getId() + ", apmKey " + key + ",tab "+tab);
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.d("vz-apm-AvatarFullScreenApm", "end failed currentAvatarType " + pEnum + ", data.e " + avatarApmData.apmType);
                    }
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.d("vz-apm-AvatarFullScreenApm", "end failed tab is error " + tab);
                }
                // Returning here skips the final "end apmKey" log that the other paths reach.
                return;
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.d("vz-apm-AvatarFullScreenApm", "end failed apmKey " + key + ", data is null");
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.info("vz-apm-AvatarFullScreenApm", "end apmKey " + key + ", data:" + avatarApmData);
        }
    }


    private void removeEntriesOfType(ApmDataEnum key) {
        synchronized (lock) {
            // Keys are collected first and removed afterwards, because removing from the HashMap
            // while iterating its entrySet would throw ConcurrentModificationException.
            ArrayList<Integer> removeKeys = new ArrayList<>();
            for (Map.Entry<Integer, AvatarApmData> entry : dataMap.entrySet()) {
                AvatarApmData pCurrentApmData = entry.getValue();
                Integer k = entry.getKey();
                if (pCurrentApmData.apmType == key) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("vz-apm-AvatarFullScreenApm", "removeAllFromMap()1 k = " + k + ", v = " + pCurrentApmData);
                    }
                    removeKeys.add(k);
                }
            }
            for (Integer i : removeKeys) {
                dataMap.remove(i);
            }
            if (removeKeys.size() > 0) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("vz-apm-AvatarFullScreenApm");
                }
            }
        }
    }

    /**
     * 插入的时候数据一直增加，总是保持最大5条记录
     */
    private void trimEntriesOfType(ApmDataEnum key) {
        synchronized (lock) {
            ArrayList<Integer> removeKeys = new ArrayList<>();
            for (Map.Entry<Integer, AvatarApmData> entry : dataMap.entrySet()) {
                AvatarApmData pCurrentApmData = entry.getValue();
                Integer k = entry.getKey();
                if (pCurrentApmData.apmType == key) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("vz-apm-AvatarFullScreenApm", "removeAllFromMap()1 k = " + k + ", v = " + pCurrentApmData);
                    }
                    removeKeys.add(k);
                }
            }
            // The matching keys are sorted newest first by startTime and everything from index 5
            // on is removed; example: seven entries of one type lose the two with the smallest
            // startTime.
            if (removeKeys.size() > 5) {
                Collections.sort(removeKeys, new Comparator<Integer>() {

                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        // The comparator reads dataMap directly, which is valid only because the
                        // caller still holds the lock and nothing has been removed yet.
                        if (dataMap.get(lhs).startTime > dataMap.get(rhs).startTime) {
                            return -1;
                        } else if (dataMap.get(lhs).startTime < dataMap.get(rhs).startTime) {
                            return 1;
                        }
                        return 0;
                    }
                });
                for (int i = 5; i < removeKeys.size(); i++) {
                    dataMap.remove(removeKeys.get(i));
                }
            }
            if (removeKeys.size() > 0) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("vz-apm-AvatarFullScreenApm");
                }
            }
        }
    }


    @Override
    public int startAlbumPhoto(long pAtApmValue, int tabType) {
        // Trimming before the insert keeps at most five existing entries, so up to six entries of
        // this type are held after startApmData adds one.
        trimEntriesOfType(ApmDataEnum.APM_TING_ALUM_PHOTO);
        return startApmData(pAtApmValue, ApmDataEnum.APM_TING_ALUM_PHOTO, tabType);
    }

    @Override
    public int startFullscreenPhoto(long pAtApmValue, int tabType) {
        trimEntriesOfType(ApmDataEnum.APM_TING_FULLSCREEN_PHOTO);
        return startApmData(pAtApmValue, ApmDataEnum.APM_TING_FULLSCREEN_PHOTO, tabType);
    }
}
