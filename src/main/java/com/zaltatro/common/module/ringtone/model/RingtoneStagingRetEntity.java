package com.zaltatro.common.module.ringtone.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The issues (volumes) of the ringtone chart as the ringtone service returns them: the result code
 * ("000000" on success) and the periods, each with its volumes. infos is not part of the answer:
 * the fetcher fills it with the volumes by period name (see Convert2TreeMap), in the sorted order
 * the period and volume wheels show them.
 */
public class RingtoneStagingRetEntity {

    /** The result code of a successful query. */
    public static final String RES_CODE_OK = "000000";

    private String resCode;
    private StagingResponse response;
    private transient TreeMap<String, ArrayList<RingtoneStagingVol>> infos;

    public boolean isOK() {
        return RES_CODE_OK.equals(resCode);
    }

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public StagingResponse getResponse() {
        return response;
    }

    public void setResponse(StagingResponse response) {
        this.response = response;
    }

    public TreeMap<String, ArrayList<RingtoneStagingVol>> getInfos() {
        return infos;
    }

    public void setInfos(TreeMap<String, ArrayList<RingtoneStagingVol>> infos) {
        this.infos = infos;
    }

    /**
     * The volumes by period name, the names in sorted order. Periods without a name are left out;
     * two periods of the same name share one list. A null list gives an empty map.
     */
    public static TreeMap<String, ArrayList<RingtoneStagingVol>> Convert2TreeMap(List<RingtoneStagingInfo> infoList) {
        TreeMap<String, ArrayList<RingtoneStagingVol>> map = new TreeMap<String, ArrayList<RingtoneStagingVol>>();
        if (infoList == null) {
            return map;
        }
        for (RingtoneStagingInfo info : infoList) {
            if (info == null || info.getPeriod_name() == null || info.getPeriod_name().length() == 0) {
                continue;
            }
            ArrayList<RingtoneStagingVol> volumes = map.get(info.getPeriod_name());
            if (volumes == null) {
                volumes = new ArrayList<RingtoneStagingVol>();
                map.put(info.getPeriod_name(), volumes);
            }
            if (info.getVolume_list() != null) {
                for (RingtoneStagingVol vol : info.getVolume_list()) {
                    if (vol != null) {
                        volumes.add(vol);
                    }
                }
            }
        }
        return map;
    }

    /** The body of the answer: the periods. */
    public static class StagingResponse {
        private List<RingtoneStagingInfo> info_list;

        public List<RingtoneStagingInfo> getInfo_list() {
            return info_list;
        }

        public void setInfo_list(List<RingtoneStagingInfo> info_list) {
            this.info_list = info_list;
        }
    }

    /** One period of the chart (such as a year) and its volumes. */
    public static class RingtoneStagingInfo {
        private String period_name;
        private List<RingtoneStagingVol> volume_list;

        public String getPeriod_name() {
            return period_name;
        }

        public void setPeriod_name(String period_name) {
            this.period_name = period_name;
        }

        public List<RingtoneStagingVol> getVolume_list() {
            return volume_list;
        }

        public void setVolume_list(List<RingtoneStagingVol> volume_list) {
            this.volume_list = volume_list;
        }
    }

    /** One volume (issue) of the chart: its id, the name shown and its time. */
    public static class RingtoneStagingVol {
        private String id;
        @SerializedName("volume_name")
        private String volumeName;
        @SerializedName("volume_time")
        private int volumeTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getVolume_Name() {
            return volumeName;
        }

        public void setVolume_Name(String volumeName) {
            this.volumeName = volumeName;
        }

        public int getVolume_time() {
            return volumeTime;
        }

        public void setVolume_time(int volumeTime) {
            this.volumeTime = volumeTime;
        }
    }
}
