package com.zaltatro.common.skinpro.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinManager2Test {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void defaultSkinReadsTheColourOfTheType() {
        SkinManager2 manager = SkinManager2.getInstance();
        assertEquals("", manager.getSkinPath());
        assertEquals(app.getResources().getColor(R.color.skin_primary_text), manager.getColor(SkinColorType.PRIMARY_TEXT));
        assertEquals(app.getResources().getColor(R.color.skin_common_widget), manager.getColor(SkinColorType.COMMON_WIDGET));
    }

    @Test
    public void skinChangeRecoloursSkinAwareViewOnScreen() {
        SkinManager2 manager = SkinManager2.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkinBasicTransText text = new SkinBasicTransText(activity, null);
        activity.setContentView(text);
        int before = text.getCurrentTextColor();

        manager.setSkin("night");

        int night = app.getResources().getColor(R.color.skin_basic_widget_night);
        assertNotEquals(before, night);
        assertEquals(night, text.getCurrentTextColor());
    }

    @Test
    public void skinThatIsSetIsKeptAcrossNewManager() {
        SkinManager2.getInstance().setSkin("night");

        SkinManager2 fresh = new SkinManager2(app);

        assertEquals("night", fresh.getSkinPath());
        assertEquals(app.getResources().getColor(R.color.skin_primary_text_night), fresh.getColor(SkinColorType.PRIMARY_TEXT));
    }
}
