package com.zaltatro.android.app.miniapp.main.page.h5pkg;

/** The offline web packages changed and are to be looked at again. */
public class H5PkgEvent {
}
