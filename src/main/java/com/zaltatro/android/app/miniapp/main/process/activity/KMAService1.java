package com.zaltatro.android.app.miniapp.main.process.activity;

/** The service of mini app process 1 (KMAActivity1's). */
public class KMAService1 extends KMAService {
}
