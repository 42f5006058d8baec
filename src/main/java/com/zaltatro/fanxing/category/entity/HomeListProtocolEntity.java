package com.zaltatro.fanxing.category.entity;

import java.util.List;

/** One page of the live home list as the server sent it: its rows and whether another page follows. */
public class HomeListProtocolEntity {
    private boolean hasNextPage;
    private List<HomeListUiEntity> list;

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<HomeListUiEntity> getList() {
        return list;
    }

    public void setList(List<HomeListUiEntity> list) {
        this.list = list;
    }
}
