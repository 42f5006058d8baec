/*
 * Wraps one radio entry and its sibling list in a selectable item. The constructor stores both,
 * and getRadioId reads the held entry's id, returning an empty string when no entry is held.
 */
package com.zaltatro.android.audiobook.widget;

import com.zaltatro.android.audiobook.SelectableItemAdapter;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;

import java.util.List;

public class AIReadRadioListAdapter extends SelectableItemAdapter<AudioBookAIReadRadioModel.DataBean> {

    public AIReadRadioListAdapter(
        AudioBookAIReadRadioModel.DataBean value,
        List<AudioBookAIReadRadioModel.DataBean> partitions) {
        setValue(value);
        setPartitions(partitions);
    }

    public String getRadioId() {
        if (getValue() == null){
            return "";
        }
        return getValue().getRadio_id();
    }

}
