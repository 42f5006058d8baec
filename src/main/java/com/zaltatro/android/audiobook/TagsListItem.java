/*
 * Tag-list row of type 2 that carries a string value and its list of tags, both set at
 * construction.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.ProgramTagsModel;

import java.util.List;

public class TagsListItem extends AbstractTagItem<String> {

    public TagsListItem(String value, List<ProgramTagsModel.TagsBean> tags) {
        setValue(value);
        setTags(tags);
    }

    @Override
    public int getType() {
        return 2;
    }
}
