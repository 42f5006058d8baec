package com.zaltatro.common.entity;

/** A JSON answer as Gson reads it: the payload sits under "data". */
public class CommonGsonEntity<T> {
    public T data;
}
