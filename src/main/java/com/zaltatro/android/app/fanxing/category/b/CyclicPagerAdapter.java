package com.zaltatro.android.app.fanxing.category.b;

import com.zaltatro.fanxing.allinone.adapter.ArrayListAdapter;

/**
 * 支持循环滚动的 Adapter 基类
 * 继承 ArrayListAdapter 获得数据管理能力
 * 通过 getCount 返回 Integer.MAX_VALUE 实现无限循环
 * 使用 position % items.size() 包裹获取真实位置
 *
 * @param <T> 数据项类型
 */
public abstract class CyclicPagerAdapter<T> extends ArrayListAdapter<T> {

    /**
     * 将超出范围的 position 包裹到实际数据范围内
     * 例如大小为10时：position=15 → 5
     *
     * @param position 循环 position
     * @return 实际数据索引，无数据时返回 0
     */
    public int wrapPosition(int position) {
        // An empty list returns 0 here, so the modulo below never divides by zero.
        if (items.size() == 0) return 0;
        // For example, with 3 items, position 7 maps to 1.
        return position % items.size();
    }

    /**
     * 获取数据项（自动包裹 position）
     *
     * @param position 循环 position（包裹内部处理）
     * @return 数据项，越界返回 null
     */
    public T getItem2(int position) {
        // The null check must come first because wrapPosition reads items.size(). An empty list
        // wraps to 0, fails the bound and yields null.
        if (items != null && wrapPosition(position) < items.size()) {
            return items.get(wrapPosition(position));
        }
        return null;
    }

    /**
     * 返回无限循环的 count
     * 当数据项 ≤ 1 时返回实际 size（不循环），否则返回 Integer.MAX_VALUE
     */
    @Override
    public int getCount() {
        if (items == null) return 0;
        // With 0 or 1 item the real size is returned, so a single banner does not page endlessly.
        // With 2 or more, any position is mapped back through wrapPosition.
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }
}
