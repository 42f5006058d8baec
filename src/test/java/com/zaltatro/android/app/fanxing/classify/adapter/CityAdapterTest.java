package com.zaltatro.android.app.fanxing.classify.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.fanxing.classify.entity.City;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The city list of the location page's city picker. */
@RunWith(RobolectricTestRunner.class)
public class CityAdapterTest {

    /** Tapping one city and then another moves the highlight to the second. */
    @Test
    public void tappingAnotherCityClearsTheFirstOnesHighlight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CityAdapter adapter = new CityAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        List<City> cities = new ArrayList<>();
        for (String name : new String[]{"广州", "深圳"}) {
            City city = new City();
            city.cityName = name;
            cities.add(city);
        }
        adapter.setCities(cities, 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        first.performClick();
        second.performClick();

        assertFalse(first.findViewById(R.id.g0k).isSelected());
        assertTrue(second.findViewById(R.id.g0k).isSelected());
    }
}
