/*
 * Declares a source of home list entries: load takes a request and reports through LoadCallback
 * either the parsed entity list with a success entity, or a failure entity; refresh, getItems and
 * getIndexMap are further operations on the source.
 */
package com.zaltatro.fanxing.category.homelist;

import android.util.SparseIntArray;

import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.LoadCategoryFailEntity;
import com.zaltatro.fanxing.category.entity.LoadCategorySuccessEntity;
import com.zaltatro.fanxing.category.homelist2.HomeListRequest;

import java.util.List;

public interface CategoryDataSource {


    void load(HomeListRequest request, LoadCallback callback);

    void refresh();

    List<HomeListUiEntity> getItems();

    SparseIntArray getIndexMap();

    /**
     * Exactly one of these two methods receives the outcome of a load call.
     */
    interface LoadCallback {
        void onSuccess(List<HomeListUiEntity> list, LoadCategorySuccessEntity entity);
        void onFailure(LoadCategoryFailEntity entity);
    }
}
