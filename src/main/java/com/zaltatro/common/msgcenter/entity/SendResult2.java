package com.zaltatro.common.msgcenter.entity;
public class SendResult2 {}
