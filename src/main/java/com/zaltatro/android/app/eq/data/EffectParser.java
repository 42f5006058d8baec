package com.zaltatro.android.app.eq.data;

import android.text.TextUtils;

import com.zaltatro.android.app.eq.event.EffectDialogEvent;
import com.zaltatro.android.app.eq.event.SimpleEffectEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the sound effects that come to the player page to be shown: a shared effect's choices,
 * written "label:value" and separated by ";" (a choice without a label shows its value), and a
 * one-slider effect's strength.
 */
public final class EffectParser {
    private EffectParser() {
    }

    /** One choice of a shared effect: what the button says and the value it applies. */
    public static final class Option {
        public final String label;
        public final String value;

        public Option(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /** A shared effect as the dialog shows it; valid when it has a key and at least one choice. */
    public static final class EffectInfo {
        private final String title;
        private final int level;
        private final List<Option> options;
        private final boolean valid;

        EffectInfo(String title, int level, List<Option> options, boolean valid) {
            this.title = title;
            this.level = level;
            this.options = options;
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }

        public String getTitle() {
            return title;
        }

        /** The level the effect is applied at: its effect type. */
        public int getLevel() {
            return level;
        }

        public List<Option> getOptions() {
            return options;
        }
    }

    /** A one-slider effect as the dialog shows it. */
    public static final class SimpleEffectInfo {
        public final String title;
        public final int progress;
        public final int max;

        SimpleEffectInfo(String title, int progress, int max) {
            this.title = title;
            this.progress = progress;
            this.max = max;
        }
    }

    public static EffectInfo parseEffect(EffectDialogEvent event) {
        if (event == null) {
            return new EffectInfo("", 0, Collections.<Option>emptyList(), false);
        }
        List<Option> options = new ArrayList<>();
        if (!TextUtils.isEmpty(event.items)) {
            for (String item : event.items.split(";")) {
                String text = item.trim();
                if (text.length() == 0) {
                    continue;
                }
                int colon = text.lastIndexOf(':');
                String value = colon < 0 ? text : text.substring(colon + 1).trim();
                String label = colon <= 0 ? value : text.substring(0, colon).trim();
                if (value.length() > 0) {
                    options.add(new Option(label, value));
                }
            }
        }
        String title = TextUtils.isEmpty(event.name) ? "" : event.name;
        return new EffectInfo(title, event.type, options, !TextUtils.isEmpty(event.id) && !options.isEmpty());
    }

    /** The slider's strength, kept within 0 and the effect's maximum (at least 1). */
    public static SimpleEffectInfo parseSimpleEffect(SimpleEffectEvent event) {
        int max = Math.max(1, event.max);
        int progress = Math.max(0, Math.min(max, event.value));
        return new SimpleEffectInfo(event.name == null ? "" : event.name, progress, max);
    }
}
