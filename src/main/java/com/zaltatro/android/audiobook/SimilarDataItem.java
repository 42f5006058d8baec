/*
 * Single-row item wrapping similar-content data, always reporting view type 1.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.rec.entity.SimilarData;

public class SimilarDataItem extends SingleRowItem<SimilarData> {
    public SimilarDataItem(SimilarData similarData){
        setData(similarData);
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
