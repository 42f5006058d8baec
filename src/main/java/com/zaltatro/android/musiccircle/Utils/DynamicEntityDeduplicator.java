/*
 * Filters each batch of dynamic entities in place, so that across successive calls each non-empty
 * uniqKey survives only the first time it is seen. Keys accumulate in one set until clearKeys
 * empties it.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DynamicEntityDeduplicator {
    /**
     * Keys of every entity kept so far, across all calls.
     */
    private Set<String> uniqKeys = new HashSet<>();

    public void removeDuplicates(List<DynamicEntity> newDynamics) {
        if (CollectionUtils.isEmpty((Collection<?>) newDynamics)) {
            return;
        }

        // Removals are gathered first and applied after the loop, because removing from the list
        // while iterating it would break the iteration.
        List<DynamicEntity> duplicates = new ArrayList<>();
        for (DynamicEntity entity : newDynamics) {
            // Entities with a null or empty key are always dropped. A key repeated within one
            // batch is dropped too, since its first occurrence is added to the set and later ones
            // hit the contains branch.
            if (TextUtils.isEmpty(entity.uniqKey)) {
                duplicates.add(entity);
            } else if (uniqKeys.contains(entity.uniqKey)) {
                duplicates.add(entity);
            } else {
                uniqKeys.add(entity.uniqKey);
            }
        }
        if (!CollectionUtils.isEmpty((Collection<?>) duplicates)) {
            newDynamics.removeAll(duplicates);
        }
    }

    public void clearKeys(){
        uniqKeys.clear();
    }
}
