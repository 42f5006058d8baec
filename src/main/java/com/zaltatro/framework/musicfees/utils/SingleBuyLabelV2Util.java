/*
 * Decides whether a single-purchase button is shown by reading a numbered set of JSON configs from
 * FeeConfigManager and choosing one. Configs are filtered by the user's bitmask labels from
 * UserLabelManager, then searched in priority order: a singer match among the filtered configs, a
 * singer-free filtered config, then singer and singer-free all-user configs from the unfiltered
 * list. The chosen config's content maps the button type, as a decimal string, to a value, and
 * only "0" hides the button. Each call reloads and reparses the configs; no state is kept between
 * calls.
 */
package com.zaltatro.framework.musicfees.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKey;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;

import java.util.ArrayList;
import java.util.List;

public class SingleBuyLabelV2Util {
    /**
     * CONFIG_KEY_SWITCH's name is a prefix: entries are stored under name_0, name_1 and so on, and
     * CONFIG_KEY_SWITCH_NUM holds how many to read.
     */
    private static final FeeConfigKey CONFIG_KEY_SWITCH = new FeeConfigKey("multiplatform_singlebuy_switch_config_v2");
    private static final FeeConfigKey CONFIG_KEY_SWITCH_NUM = new FeeConfigKey("multiplatform_singlebuy_switch_config_v2_num");


    /**
     * Type codes for the type argument of isSingleBuyVisible. A type is matched against content
     * keys as its decimal string, so 3 looks up key "3".
     */
    public static short SINGLE_BUY_TYPE_1 = 1;
    public static short SINGLE_BUY_TYPE_3 = 3;
    public static short SINGLE_BUY_TYPE_2 = 2;
    public static short SINGLE_BUY_TYPE_4 = 4;
    public static short SINGLE_BUY_TYPE_5 = 5;

    /**
     * 判断是否单点按钮需要显示，没有匹配的配置或配置值不为"0"时显示
     *
     * @param type       配置内容中的键
     * @param singer_ids 歌手名，用于匹配歌手相关的配置
     */
    public static boolean isSingleBuyVisible(int type, String singer_ids) {
        // Without a valid user, the button is shown without reading any config.
        if (!UserPrefs.hasValidUser()) {
            return true;
        }

        // When the config count is zero or less, loadConfigEntities returns null and the filter
        // passes null through. Every finder then returns null, and the method returns true.
        List<ConfigEntity> configEntityList = loadConfigEntities();
        List<ConfigEntity> matchConfigEntityList = filterApplicableConfigs(configEntityList);
        ConfigEntity singerConfigEntity = findSingerConfig(matchConfigEntityList, singer_ids);
        ConfigEntity noSingerConfigEntity = findNoSingerConfig(matchConfigEntityList);
        // The all-user lookups read the unfiltered list because filterApplicableConfigs drops any
        // config holding an all-user data entry. Such configs are reached only through these two
        // finders.
        ConfigEntity singerGlocalConfigEntity = findSingerAllUserConfig(configEntityList, singer_ids);
        ConfigEntity glocalConfigEntity = findNoSingerAllUserConfig(configEntityList);

        ConfigEntity configEntity = null;
        if (singerConfigEntity != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("SingleBuyLabelV2Util", "use singerConfigEntity");
            }
            configEntity = singerConfigEntity;
        }else {
            if (noSingerConfigEntity != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("SingleBuyLabelV2Util", "use noSingerConfigEntity");
                }
                configEntity = noSingerConfigEntity;
            }
        }

        //如果对某个歌展示的全部匹配的labelKey中没有
        if (configEntity == null && singerGlocalConfigEntity != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("SingleBuyLabelV2Util", "use singerGlocalConfigEntity");
            }
            configEntity = singerGlocalConfigEntity;
        }
        //歌手没有全部匹配的labelKey，查找没有对某个歌展示中全部匹配的labelKey
        if (configEntity == null && glocalConfigEntity != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("SingleBuyLabelV2Util", "use glocalConfigEntity");
            }
            configEntity = glocalConfigEntity;
        }

        //没有最终结果，默认展示
        if (configEntity == null) {
            return true;
        } else {
            String result = null;
            // A missing key, or a config without content, yields null, which is not "0", so the
            // button stays visible. For example, type 2 with content [{k:"2",v:"0"}] returns
            // false.
            result = configEntity.getValue(type + "");
            return !ConfigEntity.NOT_VISIBLE.equals(result);
        }
    }


    /**
     * Returns the first label-matched config with no singer condition, meaning song_relate is null
     * or its singer_name is empty. The isnot flag is not consulted here.
     */
    private static ConfigEntity findNoSingerConfig(List<ConfigEntity> configEntityList) {
        if (configEntityList == null || configEntityList.isEmpty()) {
            return null;
        }
        for (ConfigEntity configEntity : configEntityList) {
            if (configEntity != null && (configEntity.getSong_relate() == null || TextUtils.isEmpty(configEntity.getSong_relate().getSinger_name()))) {
                return configEntity;
            }
        }
        return null;
    }


    /**
     * 寻找与当前歌手名匹配的配置
     *
     * @param configEntityList
     * @param singer_id
     * @return
     */
    private static ConfigEntity findSingerConfig(List<ConfigEntity> configEntityList, String singer_id) {
        // The singer test is a plain substring check of singer_name inside singer_id, inverted
        // when isnot is 1. With singer_id "abc", a config for "b" matches, and the same config
        // with isnot 1 matches only ids that lack "b". An empty singer_id makes every config skip,
        // so the caller falls through to the singer-free config.
        if (configEntityList == null || configEntityList.isEmpty()) {
            return null;
        }
        for (ConfigEntity configEntity : configEntityList) {
            if (configEntity != null &&
                    configEntity.getSong_relate() != null &&
                    !TextUtils.isEmpty(configEntity.getSong_relate().getSinger_name())
                    && !TextUtils.isEmpty(singer_id)) {
                ConfigEntity.SongRelateBean songRelateBean = configEntity.getSong_relate();
                if (songRelateBean.isNot()) {
                    if (!singer_id.contains(songRelateBean.getSinger_name())) {
                        return configEntity;
                    }
                } else {
                    if (singer_id.contains(songRelateBean.getSinger_name())) {
                        return configEntity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 寻找list中存在的针对此歌手全部用户displayKey
     *
     * @param configEntityList
     * @param singer_id
     * @return
     */
    private static ConfigEntity findSingerAllUserConfig(List<ConfigEntity> configEntityList, String singer_id) {
        // Picks the first config, in list order, whose singer_name is contained in singer_id and
        // which has at least one data entry with index -1. The isnot flag on song_relate is
        // ignored here, so a negated singer config counts as a plain match.
        if (configEntityList == null || configEntityList.isEmpty() || TextUtils.isEmpty(singer_id)) {
            return null;
        }
        for (ConfigEntity configEntity : configEntityList) {
            if (configEntity == null) {
                continue;
            }
            List<ConfigEntity.DataBean> dataBeanList = configEntity.getData();
            if (dataBeanList == null) {
                continue;
            }
            if (configEntity.getSong_relate() != null && !TextUtils.isEmpty(configEntity.getSong_relate().getSinger_name()) && singer_id.contains(configEntity.getSong_relate().getSinger_name())) {
                for (ConfigEntity.DataBean dataBean : dataBeanList) {
                    if (dataBean == null) {
                        continue;
                    }
                    if (dataBean.isAllUser()) {
                        return configEntity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 寻找list中存在的没有对歌手展示的分全部用户displayKey
     *
     * @param configEntityList
     * @return
     */
    private static ConfigEntity findNoSingerAllUserConfig(List<ConfigEntity> configEntityList) {
        // Only configs whose song_relate is null count as singer-free here, unlike
        // findNoSingerConfig, which also accepts an empty singer_name. The first such config
        // holding an all-user data entry is returned.
        if (configEntityList == null || configEntityList.isEmpty()) {
            return null;
        }
        for (ConfigEntity configEntity : configEntityList) {
            if (configEntity == null) {
                continue;
            }
            List<ConfigEntity.DataBean> dataBeanList = configEntity.getData();
            if (dataBeanList == null) {
                continue;
            }
            if (configEntity.getSong_relate() == null) {
                for (ConfigEntity.DataBean dataBean : dataBeanList) {
                    if (dataBean == null) {
                        continue;
                    }
                    if (dataBean.isAllUser()) {
                        return configEntity;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Null or empty input is returned as is. Otherwise a new list keeps each config whose non-null
     * data entries all match the user's labels. A config with a null data list is skipped, while
     * one with an empty data list passes and so applies to every user.
     */
    private static List<ConfigEntity> filterApplicableConfigs(List<ConfigEntity> configEntityList) {
        if (configEntityList == null || configEntityList.isEmpty()) {
            return configEntityList;
        }
        List<ConfigEntity> matchConfigEntityList = new ArrayList<>();
        for (ConfigEntity configEntity : configEntityList) {
            if (configEntity == null) {
                continue;
            }
            // 处理dataBean，每个条件都需满足
            List<ConfigEntity.DataBean> dataBeanList = configEntity.getData();
            if (dataBeanList == null) {
                continue;
            }
            boolean hasMatchDataBean = true;
            for (ConfigEntity.DataBean dataBean : dataBeanList) {
                if (dataBean == null) {
                    continue;
                }
                if (dataBean.isAllUser()) {
                    hasMatchDataBean = false;
                    break;
                }
                // Each entry names a label slot by index, read as "val" plus the index; for
                // example, index 2 reads "val2".
                int currentLabelValue = UserLabelManager.getInstance().getLabelInt("val" + dataBean.getIndex());
                /**
                 * 用户标签缺失
                 */
                if (currentLabelValue == -1) {
                    // When the label is missing, only a negated condition passes.
                    hasMatchDataBean = dataBean.isNot();
                } else {
                    if (dataBean.isNot()) {
                        // Labels and values are bitmasks. With label 6 and value 2, 6 & 2 = 2, so
                        // a plain condition passes and a negated one fails. With value 1 the AND
                        // is 0, and the outcomes flip.
                        hasMatchDataBean = (currentLabelValue & dataBean.getValue()) == 0;
                    } else {
                        // 如果满足其中一个
                        hasMatchDataBean = (currentLabelValue & dataBean.getValue()) >= 1;
                    }
                }
                // Stops at the first failed condition, so one miss rejects the whole config.
                if (!hasMatchDataBean) {
                    break;
                }
            }
            if (hasMatchDataBean) {
                matchConfigEntityList.add(configEntity);
            }
        }
        return matchConfigEntityList;
    }

    private static List<ConfigEntity> loadConfigEntities() {
        // The count comes from its own key, and entries 0 to configNum-1 are read below.
        int configNum = FeeConfigManager.getInstance().getIntValue(CONFIG_KEY_SWITCH_NUM);
        if (configNum <= 0) {
            return null;
        }
        List<ConfigEntity> configEntities = new ArrayList<ConfigEntity>();
        for (int i = 0; i < configNum; i++) {
            FeeConfigKey feeConfigKey = new FeeConfigKey(CONFIG_KEY_SWITCH.name + "_" + i);
            String value = FeeConfigManager.getInstance().getValue(feeConfigKey);
            ConfigEntity configEntity = null;
            try {
                // A malformed entry is logged and skipped. A null value makes fromJson return
                // null, which is also skipped, so the list can be shorter than configNum.
                configEntity = new Gson().fromJson(value, ConfigEntity.class);
            } catch (JsonSyntaxException e) {
                DebugLog.logError(e);
            }
            if (configEntity != null) {
                configEntities.add(configEntity);
            }
        }
        return configEntities;
    }


    /**
     * Gson fills the fields by their JSON names song_relate, content and data. song_relate holds
     * the singer condition, data the label conditions, and content the type-to-visibility pairs.
     */
    public static class ConfigEntity implements INotObfuscateEntity {

        public final static String VISIBLE = "1";
        public final static String NOT_VISIBLE = "0";
        private SongRelateBean song_relate;
        private List<ContentBean> content;
        private List<DataBean> data;

        /**
         * Linear search that returns the value of the first content pair whose key equals key, so
         * later duplicates are never reached.
         */
        public String getValue(String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            if (content != null && !content.isEmpty()) {
                for (ContentBean entity : content) {
                    if (entity == null) continue;
                    if (key.equals(entity.getK())) {
                        return entity.getV();
                    }
                }
            }
            return null;
        }

        public SongRelateBean getSong_relate() {
            return song_relate;
        }

        public void setSong_relate(SongRelateBean song_relate) {
            this.song_relate = song_relate;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class SongRelateBean implements INotObfuscateEntity {
            private String singer_name;
            /**
             * isnot equal to 1 inverts the singer condition; any other value, including the
             * default 0, leaves it plain.
             */
            private int isnot = 0;

            public String getSinger_name() {
                return singer_name;
            }

            public void setSinger_name(String singer_name) {
                this.singer_name = singer_name;
            }

            public boolean isNot() {
                return isnot == 1;
            }

            public int getIsnot() {
                return isnot;
            }

            public void setIsnot(int isnot) {
                this.isnot = isnot;
            }
        }

        public static class DataBean implements INotObfuscateEntity {
            /**
             * value is a bitmask tested against the user's label, index selects the label slot
             * with -1 meaning all users, and n equal to 1 negates the test.
             */
            private int value;//匹配值
            private int index;//匹配的序号
            private int n;

            public boolean isNot() {
                return n == 1;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }

            public int getIndex() {
                return index;
            }

            //index为-1，代表全部用户
            public boolean isAllUser() {
                return index == -1;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }

        public static class ContentBean implements INotObfuscateEntity {
            private String k;
            private String v;

            public String getK() {
                return k;
            }

            public void setK(String k) {
                this.k = k;
            }

            public String getV() {
                return v;
            }

            public void setV(String v) {
                this.v = v;
            }
        }

    }

}
