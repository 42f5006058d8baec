/*
 * Shows a number with an optional unit, a type label and a "+N" badge, all taken from one inflated
 * layout. SkinDrawableFactory.formatCountWithUnit splits each number into a count string and a
 * unit string. updateNum shows count mode. updateTypeName switches to label-only mode and hides
 * the count, unit and badge. setTypeName only stores the label, which appears on the next call to
 * either update method.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;

import java.util.Locale;

public class UserCenterFollowView extends LinearLayout {

    private TextView countView;
    private TextView unitView;
    private TextView typeNameView;
    private TextView visitorAddView;

    public UserCenterFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The child views exist only after this inflation, so the lookups below must come after
        // it.
        LayoutInflater.from(context).inflate(R.layout.bht, this);


        countView = findViewById(R.id.e7x);
        unitView = findViewById(R.id.jq9);
        typeNameView = findViewById(R.id.jq_);
        visitorAddView = findViewById(R.id.jqa);
    }

    public void hideVisitorAdd() {
        PlayerUtils.hideViews(visitorAddView);
    }

    public void setUserVistorAdd(int addCount) {
        // Zero or negative input hides the badge. Otherwise the number and unit are joined after a
        // plus, so a formatter result of "12" with an empty unit gives "+12".
        if (addCount > 0) {
            visitorAddView.setVisibility(VISIBLE);
            String[] formatCount = SkinDrawableFactory.formatCountWithUnit(addCount);
            visitorAddView.setText(String.format(Locale.CHINA, "+%s", formatCount[0] + formatCount[1]));
        } else {
            visitorAddView.setVisibility(GONE);
        }
    }

    private String typeName;

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void updateTypeName() {
        PlayerUtils.showViews(typeNameView);
        PlayerUtils.hideViews(countView, unitView, visitorAddView);
        // In this mode the label gets a "* " prefix, while updateNum shows it without one.
        typeNameView.setText("* " +typeName);
    }

    public void setNum(int num) {
        // The badge is always hidden.
        updateNum(num, true);
    }

    public void updateNum(int num, boolean hideVisitorAdd) {
        // Negative input is formatted as if it were 0, so -3 shows the same as 0.
        if (num < 0) {
            num = 0;
        }
        String[] formatCount = SkinDrawableFactory.formatCountWithUnit(num);
        String count = formatCount[0];
        String unit = formatCount[1];
        // Pass false to keep a badge set earlier by setUserVistorAdd.
        if (hideVisitorAdd) {
            PlayerUtils.hideViews(visitorAddView);
        }
        // A null or empty unit hides the unit view, so the count stands alone.
        if (TextUtils.isEmpty(unit)) {
            PlayerUtils.hideViews(unitView);
        } else {
            PlayerUtils.showViews(unitView);
            unitView.setText(unit);
        }
        countView.setText(count);
        typeNameView.setText(typeName);
        PlayerUtils.showViews(typeNameView,countView);
    }
}
