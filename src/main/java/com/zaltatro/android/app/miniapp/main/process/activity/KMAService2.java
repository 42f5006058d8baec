package com.zaltatro.android.app.miniapp.main.process.activity;

/** The service of mini app process 2 (KMAActivity2's). */
public class KMAService2 extends KMAService {
}
