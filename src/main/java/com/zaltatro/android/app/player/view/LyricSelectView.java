package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;

import java.util.ArrayList;
import java.util.List;

/**
 * The button that picks which text of the lyric shows (the original, its translation or its
 * transliteration) among those the playing lyric offers: a tap moves to the next one. Its text is
 * drawn in the theme colour, or in white while the colour comes from the configuration or the
 * colour filter is off.
 */
public class LyricSelectView extends TextView {

    /** Hears the text picked, and the texts that a new lyric offers. */
    public interface OnTypeChangeListener {
        void onTypeChanged(LyricTextType type);

        void onTypesLoaded(List<LyricTextType> types);
    }

    private final List<LyricTextType> languageList = new ArrayList<>();
    private LyricTextType language = LyricTextType.Origin;
    private OnTypeChangeListener listener;
    private int themeColor = 0xFFFFFFFF;
    private boolean colorByConfig;
    private boolean colorFilterEnable = true;

    public LyricSelectView(Context context) {
        this(context, null);
    }

    public LyricSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNext();
            }
        });
        refresh();
    }

    public void setOnTypeChangeListener(OnTypeChangeListener listener) {
        this.listener = listener;
    }

    /** The texts the playing lyric offers; the one shown falls back to the original when gone. */
    public void setLanguageList(List<LyricTextType> list) {
        languageList.clear();
        if (list != null) {
            languageList.addAll(list);
        }
        if (!languageList.contains(language)) {
            language = LyricTextType.Origin;
        }
        refresh();
        if (listener != null) {
            listener.onTypesLoaded(new ArrayList<>(languageList));
        }
    }

    public List<LyricTextType> getLanguageList() {
        return languageList;
    }

    public void setLanguage(LyricTextType language) {
        this.language = language == null ? LyricTextType.Origin : language;
        refresh();
    }

    public LyricTextType getLanguage() {
        return language;
    }

    /** Whether there is more than one text to pick from. */
    public boolean isSelectable() {
        return languageList.size() > 1;
    }

    /** Whether the tip pointing at the button may show: it is there and has a choice to offer. */
    public boolean canShowBubble() {
        return isSelectable() && getVisibility() == VISIBLE;
    }

    public void setThemeColor(int color) {
        themeColor = color;
        refresh();
    }

    public void setColorByConfig(boolean byConfig) {
        colorByConfig = byConfig;
        refresh();
    }

    public void setColorFilterEnable(boolean enable) {
        colorFilterEnable = enable;
        refresh();
    }

    private void selectNext() {
        if (!isSelectable()) {
            return;
        }
        int index = languageList.indexOf(language);
        language = languageList.get((index + 1) % languageList.size());
        refresh();
        if (listener != null) {
            listener.onTypeChanged(language);
        }
    }

    private void refresh() {
        int text;
        switch (language) {
            case Translation:
                text = R.string.player_lyric_lang_translation;
                break;
            case Transliteration:
                text = R.string.player_lyric_lang_transliteration;
                break;
            default:
                text = R.string.player_lyric_lang_origin;
                break;
        }
        setText(text);
        setTextColor(colorByConfig || !colorFilterEnable ? 0xFFFFFFFF : themeColor);
        setEnabled(isSelectable());
    }
}
