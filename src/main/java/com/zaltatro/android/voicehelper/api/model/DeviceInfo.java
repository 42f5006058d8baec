package com.zaltatro.android.voicehelper.api.model;

import java.util.List;

/**
 * What is known of a connected voice device: its product (id, name, picture), brand, whether its
 * firmware can be updated, its light and its one-touch keys (each key's actions, and the function
 * the user gave an action that may be changed).
 */
public class DeviceInfo {
    private int pid;
    private int update;
    private String brandName;
    private Product product;
    private Light light;
    private Oneshot oneshot;

    public int getPid() {
        return pid;
    }

    /** 1 when the device's firmware can be updated from the app. */
    public int getUpdate() {
        return update;
    }

    public String getBrandName() {
        return brandName;
    }

    public Product getProduct() {
        return product;
    }

    public Light getLight() {
        return light;
    }

    public Oneshot getOneshot() {
        return oneshot;
    }

    /** Gives the action of this value the function customValue, in each key that has it. */
    public void setOneshotCustomValue(int value, int customValue) {
        if (oneshot == null || oneshot.configs == null) {
            return;
        }
        for (Oneshot.Config config : oneshot.configs) {
            if (config.actions == null) {
                continue;
            }
            for (Oneshot.Config.Action action : config.actions) {
                if (action.value == value) {
                    action.customValue = customValue;
                }
            }
        }
    }

    public static class Product {
        String name;
        String pic;

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }
    }

    public static class Light {
        boolean enable;

        public boolean isEnable() {
            return enable;
        }
    }

    public static class Oneshot {
        boolean enable;
        List<Config> configs;

        public boolean isEnable() {
            return enable;
        }

        public List<Config> getConfigs() {
            return configs;
        }

        public static class Config {
            String keyName;
            List<Action> actions;

            public String getKeyName() {
                return keyName;
            }

            public List<Action> getActions() {
                return actions;
            }

            public static class Action {
                String action;
                int value;
                int customValue;
                boolean custom;

                public String getAction() {
                    return action;
                }

                public int getValue() {
                    return value;
                }

                public int getCustomValue() {
                    return customValue;
                }

                public boolean canCustom() {
                    return custom;
                }
            }
        }
    }
}
