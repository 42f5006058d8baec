package com.zaltatro.android.app.fanxing.category.b;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.remix.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The empty or failed state of a live list retries when the user taps it. */
@RunWith(RobolectricTestRunner.class)
public class EmptyStateHolderTest {

    @Test
    public void aTapOnAStateWithoutARetryButtonRetries() {
        // the live list page's layout, whose state view holds no retry button
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.aku, new FrameLayout(RuntimeEnvironment.getApplication()), false);
        EmptyStateHolder state = new EmptyStateHolder(page.findViewById(R.id.fxa));
        final AtomicInteger retries = new AtomicInteger();
        state.setRetryListener(retries::incrementAndGet);
        state.showError(null);

        page.findViewById(R.id.fxa).performClick();

        assertEquals(1, retries.get());
    }
}
