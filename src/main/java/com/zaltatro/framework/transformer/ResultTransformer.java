package com.zaltatro.framework.transformer;

import rx.Observable;

/**
 * What a caller composes into a query's Observable, e.g. to bind it to a page's life cycle; it
 * hands on the same kind of result it gets.
 */
public interface ResultTransformer<T> extends Observable.Transformer<T, T> {
}
