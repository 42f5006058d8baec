/*
 * Packs the multi-room playback effects (volume, DJ mode, flash and speed) into separate bit
 * fields of one long, and moves them between that long and the playback service. Each Effect keeps
 * its own bits in a BaseEffect value and pushes them to PlaybackServiceUtil in applyValue.
 * EffectManager starts every effect at its default and applies it. It splits an incoming combined
 * value across the effects with applyMask, and after a local change it ORs all fields back
 * together with getCombinedValue and sends the result as a listen-party message. EffectHolder
 * instead reads current player state so it can reapply it later, while the static helpers map item
 * indices to labels and presets.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.os.Build;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqSupport;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EffectHelper {
    /**
     * Folds index 4 onto 2 and passes every other index through; RoomListAdapter uses it so mode 4
     * of items whose type is not 1 gets the label of index 2.
     */
    public static int normalizeIndex(int index) {
        return index == 4 ? 2 : index;
    }

    /**
     * Maps indices 0 to 4 to fixed display labels; any other index falls through the switch and
     * keeps the initial value.
     */
    public static String getLabel(int index) {
        String res = "";
        switch (index) {
            case 0:
                res = "前置声";
                break;
            case 1:
                res = "后置声";
                break;
            case 2:
                res = "中央声";
                break;
            case 3:
                res = "重低音";
                break;
            case 4:
                res = "立体声";
                break;
        }
        return res;
    }

    /**
     * Row data for the room lists: RoomListAdapter shows its title, image and new badge plus a
     * label picked from getMode, and passes getMode on when the label is tapped.
     */
    public interface EffectItem {
        long getId();

        int getType();

        String getTitle();

        String getImageUrl();

        int getMode();

        void setMode(int mode);

        long getFlags();

        void setType(int type);

        void setTitle(String title);

        void setImageUrl(String imageUrl);

        boolean isNew();
    }

    /**
     * Parses a fixed encoded preset for indices 0 to 3 and sets the result's mask to 0x3f; any
     * other index returns null, which the null check keeps from being touched.
     */
    public static EqBroadcaster.EqPreset getEffectPreset(int index) {
        EqBroadcaster.EqPreset preset = null;
        switch (index) {
            case 0:
                preset = EqBroadcaster.parsePreset(45746L);
                break;
            case 1:
                preset = EqBroadcaster.parsePreset(196477573922816L);
                break;
            case 2:
                preset = EqBroadcaster.parsePreset(11665408L);
                break;
            case 3:
                preset = EqBroadcaster.parsePreset(2986344448L);
                break;

        }
        if (preset != null) {
            preset.mask = 0x3f;
        }
        return preset;
    }

    /**
     * Snapshot of the effects as the player currently has them, keyed by effect type; volume is
     * the exception and always starts at 100.
     */
    public static class EffectHolder {
        private Map<Integer, Effect> effects = new HashMap<>();

        public EffectHolder() {
            VolumeEffect volumeEffect = new VolumeEffect();
            // resetVolume returns the same instance, so it can be stored directly.
            effects.put(0, volumeEffect.resetVolume());
            DjTypeEffect djTypeEffect = new DjTypeEffect();
            effects.put(1, djTypeEffect.loadFromPlayer());
            // Flash is only kept when EqSupport reports support and the device runs Lollipop or
            // later, so the map may hold three effects instead of four.
            boolean supportFlash = EqSupport.isSupported(KGCommonApplication.getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            if (supportFlash) {
                FlashEffect flashEffect = new FlashEffect();
                effects.put(2, flashEffect.loadFromPlayer());
            }
            SpeedEffect speedEffect = new SpeedEffect();
            effects.put(3, speedEffect.loadFromPlayer());
        }

        /**
         * Pushes every stored effect back to the player; since the map is a HashMap, the order is
         * not tied to insertion order.
         */
        public void applyAll() {
            for (Effect effect : effects.values()) {
                effect.apply();
            }
        }
    }

    /**
     * Holds one effect per type as the shared listen-party state that applyMask, updateEffect and
     * getCombinedValue all read and write.
     */
    public static class EffectManager {
        private Map<Integer, Effect> effects = new HashMap<>();

        public EffectManager() {
            effects.put(0, new VolumeEffect());
            effects.put(1, new DjTypeEffect());
            boolean supportFlash = EqSupport.isSupported(KGCommonApplication.getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            if (supportFlash) {
                effects.put(2, new FlashEffect());
            }
            effects.put(3, new SpeedEffect());
            // Applying right away puts the player at the defaults: volume 100, DJ closed with
            // style 4, flash closed with style 1, speed mode 5.
            for (Effect effect : effects.values()) {
                effect.applyValue();
            }
        }

        /**
         * Splits a combined value into each effect's own bits and applies only those that differ.
         * For example 0x51832 gives volume 0x32 = 50, DJ bits 0x800 (open, style 0), flash bits
         * 0x1000 and speed bits 0x50000; with all effects at their defaults only volume and DJ
         * change.
         */
        public void applyMask(long mask) {
            for (Effect effect : effects.values()) {
                long newValue = mask & effect.getMask();
                if (effect.getValue() == newValue) {
                    continue;
                }
                effect.setValue(newValue);
                effect.applyValue();
            }
        }

        /**
         * Copies the argument's value into the stored effect of the same type, so the argument is
         * used only for its type and value; a type with no stored effect, such as flash without
         * support, is ignored. When applying reports a change, the combined value of all effects
         * is sent through sendListenPartyMsg with 1 as the first argument. Volume and speed always
         * report a change, DJ and flash only when the player state differed.
         */
        public void updateEffect(Effect effect) {
            Effect item = effects.get(effect.getType());
            if (item == null) {
                return;
            }
            item.setValue(effect.getValue());
            boolean change = item.applyValue();
            if (change) {
                long mask = getCombinedValue();
                PlaybackServiceUtil.sendListenPartyMsg(1, mask, null);
            }
        }

        /**
         * Returns the stored effect for a type, or null when none is kept, for example type 2
         * without flash support.
         */
        public Effect getEffect(int effect) {
            Effect item = effects.get(effect);
            if (item == null) {
                return null;
            }
            return item;
        }

        /**
         * ORs every effect's value into one long, which works because each effect stays inside its
         * own bits; the defaults give 0x64 | 0x400 | 0x1000 | 0x50000 = 0x51464.
         */
        public long getCombinedValue() {
            long value = 0;
            Collection<Effect> values = effects.values();
            for (Effect item : values) {
                if (DebugLog.isDebug) {
                    DebugLog.log("ExtraInfo", "getValue: type=" + item.getType() + ", value=" + item.getValue());
                }
                value = value | item.getValue();
            }
            return value;
        }
    }

    /**
     * getValue holds the effect's bits inside getMask, applyValue pushes them to the player and
     * says whether anything changed, apply is the call EffectHolder uses, and getType is the map
     * key in the holder and manager.
     */
    public interface Effect {
        long getValue();

        void setValue(long value);

        long getMask();

        boolean applyValue();

        void apply();

        int getType();
    }

    /**
     * Keeps the raw long for one effect; the subclass setters only write bits inside their own
     * mask.
     */
    public static abstract class BaseEffect implements Effect {
        private long value;

        @Override
        public long getValue() {
            return value;
        }

        @Override
        public void setValue(long value) {
            this.value = value;
        }

    }

    /**
     * Volume as a percentage in bits 0 to 7 (mask 0xff).
     */
    public static class VolumeEffect extends BaseEffect {

        public VolumeEffect() {
            setValue(100);
        }

        @Override
        public long getMask() {
            return 0xff;
        }

        @Override
        public boolean applyValue() {
            // The low 8 bits are read as a percent and the player gets volume / 100, so 100
            // becomes 1.0f and 50 becomes 0.5f.
            int volume = (int) (getValue() & getMask());
            if (DebugLog.isDebug) {
                DebugLog.log("ExtraInfo", "volume onChange: volume=" + volume);
            }
            PlaybackServiceUtil.setVolume(volume / 100f);
            // Always reports a change, so updateEffect always broadcasts after a volume update.
            return true;
        }

        public Effect resetVolume() {
            setValue(100);
            return this;
        }

        public int getVolume() {
            return (int) (getValue() & getMask());
        }

        @Override
        public void apply() {
            applyValue();
        }

        @Override
        public int getType() {
            return 0;
        }
    }

    /**
     * DJ mode: style in bits 8 to 10 and the open flag in bit 11, together the 0xf00 mask.
     */
    public static class DjTypeEffect extends BaseEffect {

        public DjTypeEffect() {
            // Default 0x400 means style 4, closed.
            setValue(1 << 10);
        }

        @Override
        public long getMask() {
            return 0xf << 8;
        }

        @Override
        public boolean applyValue() {
            boolean change = false;
            // Compares the open flag and the style with the player separately and only sets what
            // differs, so the result is true only when the player was actually changed.
            boolean newOpen = (getValue() & (1 << 11)) > 0;
            if (newOpen != PlaybackServiceUtil.isDjEnabled()) {
                PlaybackServiceUtil.setDjEnabled(newOpen);
                if (DebugLog.isDebug) {
                    DebugLog.log("ExtraInfo", "DjType onChange: open=" + newOpen);
                }
                change = true;
            }
            int newStyle = (int) ((getValue() & (0x7 << 8)) >> 8);
            if (newStyle != PlaybackServiceUtil.getDjStyle()) {
                PlaybackServiceUtil.setDjStyle(newStyle);
                if (DebugLog.isDebug) {
                    DebugLog.log("ExtraInfo", "DjType onChange: style=" + newStyle);
                }
                change = true;
            }
            return change;
        }

        /**
         * setOpen keeps the style bits and setStyle keeps the open bit, so these two calls give
         * the same value in either order.
         */
        public Effect loadFromPlayer() {
            setOpen(PlaybackServiceUtil.isDjEnabled());
            setStyle(PlaybackServiceUtil.getDjStyle());
            return this;
        }

        @Override
        public void apply() {
            applyValue();
        }

        public void setOpen(boolean open) {
            // No-op when the flag already matches; otherwise the value is rebuilt from the kept
            // style bits and the new bit, e.g. style 2 closed (0x200) opened gives 0xA00.
            if ((getValue() & (1 << 11)) > 0 == open) {
                return;
            }
            long style = getValue() & (0x7 << 8);
            long newOpen = (open ? 1L : 0L) << 11;
            setValue(newOpen | style);
        }

        public void setStyle(int style) {
            // Puts the style into bits 8 and up and keeps bit 11; e.g. open (0x800) with style 3
            // gives 0xB00.
            int oldStyle = (int) ((getValue() & (0x7 << 8)) >> 8);
            if (oldStyle == style) {
                return;
            }
            long newStyle = style << 8;
            long open = getValue() & (1 << 11);
            setValue(open | newStyle);
        }

        @Override
        public int getType() {
            return 1;
        }
    }

    /**
     * Flash: style in bits 12 to 14 and the open flag in bit 15, together the 0xf000 mask.
     */
    public static class FlashEffect extends BaseEffect {

        public FlashEffect() {
            // Default 0x1000 means style 1, closed.
            setValue(1 << 12);
        }

        @Override
        public long getMask() {
            return 0xf << 12;
        }

        @Override
        public boolean applyValue() {
            boolean change = false;
            // Same compare-and-set scheme as DjTypeEffect, on bits 12 to 15 and the player's flash
            // settings.
            boolean newOpen = (getValue() & (1 << 15)) > 0;
            if (newOpen != PlaybackServiceUtil.isFlashEnabled()) {
                PlaybackServiceUtil.setFlashEnabled(newOpen);
                if (DebugLog.isDebug) {
                    DebugLog.log("ExtraInfo", "flash onChange: open=" + newOpen);
                }
                change = true;
            }
            int newStyle = (int) ((getValue() & (0x7 << 12)) >> 12);
            if (newStyle != PlaybackServiceUtil.getFlashStyle()) {
                PlaybackServiceUtil.setFlashStyle(newStyle);
                if (DebugLog.isDebug) {
                    DebugLog.log("ExtraInfo", "flash onChange: style=" + newStyle);
                }
                change = true;
            }
            return change;
        }

        public Effect loadFromPlayer() {
            setOpen(PlaybackServiceUtil.isFlashEnabled());
            setStyle(PlaybackServiceUtil.getFlashStyle());
            return this;
        }

        @Override
        public void apply() {
            applyValue();
        }

        public void setOpen(boolean open) {
            // No-op when the flag already matches; otherwise e.g. style 1 closed (0x1000) opened
            // gives 0x9000.
            if ((getValue() & (1 << 15)) > 0 == open) {
                return;
            }
            long style = getValue() & (0x7 << 12);
            long newOpen = (open ? 1L : 0L) << 15;
            setValue(newOpen | style);
        }

        public void setStyle(int style) {
            // Puts the style into bits 12 and up and keeps bit 15; e.g. open (0x8000) with style 2
            // gives 0xA000.
            int oldStyle = (int) ((getValue() & (0x7 << 12)) >> 12);
            if (oldStyle == style) {
                return;
            }
            long newStyle = style << 12;
            long open = getValue() & (1 << 15);
            setValue(open | newStyle);
        }

        @Override
        public int getType() {
            return 2;
        }
    }

    /**
     * Speed mode index in bits 16 to 19 (mask 0xf0000).
     */
    public static class SpeedEffect extends BaseEffect {

        public SpeedEffect() {
            // Default 0x50000 means mode 5.
            setValue(5 << 16);
        }

        @Override
        public long getMask() {
            return 0xf << 16;
        }

        @Override
        public boolean applyValue() {
            // Extracts the 4-bit index and always sends it to the player, so the result is always
            // true.
            int newIndex = (int) ((getValue() & (0xf << 16)) >> 16);
            if (DebugLog.isDebug) {
                DebugLog.log("ExtraInfo", "speed onChange: progress=" + newIndex);
            }
            PlaybackServiceUtil.setSpeedEffectMode(newIndex);
            return true;
        }

        public Effect loadFromPlayer() {
            // Replaces the whole value with the player's mode shifted into place, e.g. mode 3
            // gives 0x30000.
            setValue(PlaybackServiceUtil.getSpeedEffectMode() << 16);
            return this;
        }

        @Override
        public void apply() {
            applyValue();
        }

        @Override
        public int getType() {
            return 3;
        }
    }

}
