package com.zaltatro.fanxing.category.entity;

/** A loaded category page: the request it answers, whether more pages follow, and the page's size before filtering. */
public class LoadCategorySuccessEntity {
    private final LoadCategoryBO loadCategoryBO;
    private boolean hasNextPage;
    private int pageSize;

    public LoadCategorySuccessEntity(LoadCategoryBO loadCategoryBO) {
        this.loadCategoryBO = loadCategoryBO;
    }

    public LoadCategoryBO getLoadCategoryBO() {
        return loadCategoryBO;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
