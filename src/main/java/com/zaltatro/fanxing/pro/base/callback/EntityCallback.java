package com.zaltatro.fanxing.pro.base.callback;

import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;

/**
 * A live-service callback that gets the answer's data read into the given class. The name says
 * which entity it is; the callers keep their own copy of it under that name.
 */
public abstract class EntityCallback<T> extends DataCallback<T> {

    public EntityCallback(Class<T> entityClass, String entityName) {
        super(entityClass);
    }

    public abstract void onSuccess(T entity, long time);

    public abstract void onFail(int errCode, String errMsg, ErrorType errType);

    @Override
    public void success(T data, long time) {
        onSuccess(data, time);
    }

    @Override
    public void fail(int errorCode, String errorMsg, ErrorType errorType) {
        onFail(errorCode, errorMsg, errorType);
    }
}
