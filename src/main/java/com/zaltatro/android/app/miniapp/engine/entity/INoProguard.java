package com.zaltatro.android.app.miniapp.engine.entity;

/** Marks a class whose fields are read and written by name (JSON), so they keep their names. */
public interface INoProguard {
}
