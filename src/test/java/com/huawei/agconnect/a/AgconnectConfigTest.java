package com.huawei.agconnect.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgconnectConfigTest {

    @Test
    public void configIsReadFromItsJson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String json = "{\"client\":{\"app_id\":\"1047\",\"cp_id\":\"8800\"},\"service\":{\"analytics\":{\"collector_url\":\"collector.example\"}}}";
        a_2 config = a_2.fromContext(context, "com.example.agc");
        config.setInputStream(new ByteArrayInputStream(json.getBytes("UTF-8")));

        assertEquals("1047", config.getString("client/app_id"));
        assertEquals("8800", config.getString("//client/cp_id"));
        assertEquals("collector.example", config.getString("/service/analytics/collector_url"));
        assertNull(config.getString("/client/missing"));
        assertEquals(config, a_2.fromContext(context, "com.example.agc"));
    }
}
