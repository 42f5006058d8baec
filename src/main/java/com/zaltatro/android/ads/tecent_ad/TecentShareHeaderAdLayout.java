/*
 * Inflates a share-header ad layout and looks up its title, brand, three icon views and ad
 * container, holding them in private fields.
 */
package com.zaltatro.android.ads.tecent_ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.qq.e.tg.nativ.widget.NativeAdContainer;

public class TecentShareHeaderAdLayout extends LinearLayout {
    private TextView titleView;
    private TextView brandView;
    private ImageView firstIconView;
    private ImageView secondIconView;
    private ImageView thirdIconView;

    private NativeAdContainer adContainer;

    private String logTag = "TecentNativeUnifiedAD";


    /**
     * The only constructor takes an AttributeSet, so the layout is built from XML or with
     * attributes passed in code, and its views are inflated right away.
     */
    public TecentShareHeaderAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates with attachToRoot false and adds the view by hand; the container is found through
     * this layout, whose lookup also searches the added child.
     */
    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.b9u, this, false);
        this.addView(itemView);

        titleView =  itemView.findViewById(R.id.hk1);
        brandView = itemView.findViewById(R.id.hjw);
        firstIconView =  itemView.findViewById(R.id.hjy);
        secondIconView = itemView.findViewById(R.id.hjz);
        thirdIconView = itemView.findViewById(R.id.hk0);

        adContainer = findViewById(R.id.gyp);
    }
}
