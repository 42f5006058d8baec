package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;

/**
 * The AI radio category page: its presenter loads the radio types and the page shows them, with
 * the loading, content and failure states of ViewContract.
 */
public class AIRadioContract {

    public interface AiRadioTypeView {
        void loadTypes();
    }

    public interface AiRadioTypePage extends ViewContract.RetryView {
        void showTypes(AIRadioTypeEntity types);

        /** The types failed to load; types is null when nothing came back. */
        void hideTypes(AIRadioTypeEntity types);
    }
}
