package com.zaltatro.android.app.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.app.eq.event.EqChangedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class EqBroadcasterTest {

    public static class Listener {
        EqChangedEvent received;

        public void onEvent(EqChangedEvent event) {
            received = event;
        }
    }

    @Test
    public void packedPresetsUnpackPerChannelAndPackBack() {
        EqBroadcaster.EqPreset surround = EqBroadcaster.getVirtualizerPreset(477955548689074L);
        assertEquals(50, surround.rearRightLevel);
        assertTrue(surround.leftEnabled && surround.rearRightEnabled && surround.rightBoost);
        assertEquals(477955548689074L, surround.toBits());

        // the party effect "center only" switches just the centre channel on
        EqBroadcaster.EqPreset center = EqBroadcaster.parsePreset(11665408L);
        assertTrue(center.centerEnabled);
        assertFalse(center.leftEnabled || center.subEnabled || center.rightBoost);
    }

    @Test
    public void sendTellsTheEffectPages() {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            EqBroadcaster.send(new EqStateEvent(true, 4, "scene", true));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertNotNull(listener.received);
        assertEquals(4, listener.received.type);
        assertTrue(listener.received.enabled && listener.received.external);
        assertEquals("scene", listener.received.data);
    }
}
