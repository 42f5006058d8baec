package com.zaltatro.fanxing.allinone.adapter.network.entity;

/** A live-service response as the network adapter hands it on: code, data, message, server time and error type. */
public class ResponseEntity<T> {
    public int code;
    public T data;
    public String msg;
    public long times;
    public String errorType;
}
