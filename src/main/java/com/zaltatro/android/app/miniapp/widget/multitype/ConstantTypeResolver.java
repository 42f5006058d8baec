/*
 * Gives every item type 0, whatever its position.
 */
package com.zaltatro.android.app.miniapp.widget.multitype;

final class ConstantTypeResolver<T> implements TypeResolver<T> {
    @Override
    public int getItemType(int position, T item) {
        return 0;
    }
}
