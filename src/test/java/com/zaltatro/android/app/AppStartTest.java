package com.zaltatro.android.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.common.app.KGCommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from the manifest's Application, which hands its start to the common start code. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsTheAppInItsMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KGApplication);
        assertSame(app, KGApplication.getContext());
        assertSame(app, KGCommonApplication.getContext());
        assertTrue(KGCommonApplication.isForeProcess());
        assertTrue(KGCommonApplication.isKugouProcess());
    }
}
