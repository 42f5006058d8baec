package com.zaltatro.common.datacollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.datacollect.base.core.FlowZoneUtils;
import com.zaltatro.datacollect.base.core.StatsServer;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A click on a screen, recorded the way the screens record it, reaches the statistics server with its fields. */
@RunWith(RobolectricTestRunner.class)
public class ClickReportTest {
    @Test
    public void clickReachesServerWithItsFields() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        button.setId(android.R.id.button1);
        button.setText("Play");
        button.setOnClickListener(v -> {
            DataCollector.getInstance().trackClick(v);
            StatisticsReporter.report(new EasyTraceTask(v.getContext(), EasyTraceEvent.SHARE_PANEL).setSvar1("Play").setFo("player"));
        });
        try (StatsServer server = new StatsServer()) {
            button.performClick();
            FlowZoneUtils.getInstance().uploadNow();

            JSONObject click = server.await(DataCollector.TYPE_ACTION, "view", "button1");
            assertNotNull(click);
            assertEquals("click", click.getString("action"));
            assertEquals("Play", click.getString("text"));
            assertEquals(Activity.class.getName(), click.getString("page"));

            JSONObject trace = server.await(StatisticsReporter.TYPE_TRACE, "name", "SHARE_PANEL");
            assertNotNull(trace);
            assertEquals(String.valueOf(EasyTraceEvent.SHARE_PANEL.getId()), trace.getString("id"));
            assertEquals("Play", trace.getString("svar1"));
            assertEquals("player", trace.getString("fo"));
        }
    }

    @Test
    public void clickOnAFieldReachesServerWithoutWhatWasTyped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setId(android.R.id.edit);
        field.setText("my secret words");
        field.setOnClickListener(v -> DataCollector.getInstance().trackClick(v));
        try (StatsServer server = new StatsServer()) {
            field.performClick();
            FlowZoneUtils.getInstance().uploadNow();

            JSONObject click = server.await(DataCollector.TYPE_ACTION, "view", "edit");
            assertNotNull(click);
            assertFalse(click.toString().contains("my secret words"));
        }
    }
}
