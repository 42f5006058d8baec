/*
 * Controls a three-option payment chooser inside a root view passed to bind. bind must run first:
 * it finds the views, attaches click and skin listeners, draws the count text and applies the
 * initial mode. A click sets payMode to 0, 41 or 60, marks the matching icon as selected and then
 * notifies the external listener if one is set. Callers read the choice through getPayMode.
 */
package com.zaltatro.android.audiobook.ticket;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.programselect.widget.ProgramSelectSwitchIcon;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.ticket.widget.MonitorSkinLinearLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class TicketPayOptionsView {

    private int payMode;
    protected ProgramSelectSwitchIcon ticketIcon, kubiIcon, normalIcon;
    private TextView countText;
    private LinearLayout ticketLayout, kubiLayout, normalLayout;
    private View rootView;
    private boolean skinAble = true;
    private MonitorSkinLinearLayout skinLayout;

    public TicketPayOptionsView() {
        payMode = 0;
    }

    public TicketPayOptionsView(int defaultPayMode) {
        this.payMode = defaultPayMode;
    }

    /**
     * Views must be found before the listeners, the text and the selection use them. Of the later
     * steps, only refreshCountText guards against being called before bind.
     */
    public void bind(View rootView) {
        this.rootView = rootView;
        findViews();
        bindListeners();
        refreshCountText();
        selectPayMode(payMode);
    }

    private void findViews() {
        normalLayout = findViewById(R.id.go9);
        countText = findViewById(R.id.go_);
        ticketLayout = findViewById(R.id.gqc);
        kubiLayout = findViewById(R.id.god);
        normalIcon = findViewById(R.id.goa);
        ticketIcon = findViewById(R.id.gqd);
        kubiIcon = findViewById(R.id.goe);
        skinLayout = findViewById(R.id.gqb);
        // skinAble is passed to each icon; it starts true and nothing shown here changes it.
        normalIcon.setSkinAble(skinAble);
        ticketIcon.setSkinAble(skinAble);
        kubiIcon.setSkinAble(skinAble);
    }

    /**
     * Generic so callers get the view type without a cast; it needs rootView, so it only works
     * after bind.
     */
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }


    public int getPayMode() {
        return payMode;
    }

    private void bindListeners() {
        normalLayout.setOnClickListener(clickListener);
        ticketLayout.setOnClickListener(clickListener);
        kubiLayout.setOnClickListener(clickListener);
        // Redraws the count text on skin changes, because its highlight color comes from the
        // current skin.
        skinLayout.setMoniterListener(new SkinAware() {
            @Override
            public void updateSkin() {
                refreshCountText();
            }
        });
    }

    private View.OnClickListener externalClickListener;

    public void setExternalClickListener(View.OnClickListener externalClickListener) {
        this.externalClickListener = externalClickListener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Maps each option layout's id to a mode. The external listener runs after the selection,
        // so getPayMode already returns the new mode when it is called.
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.go9:
                    selectPayMode(0);
                    break;
                case R.id.gqc:
                    selectPayMode(41);
                    break;
                case R.id.god:
                    selectPayMode(60);
                    break;
                default:
                    break;
            }
            if (externalClickListener != null) {
                externalClickListener.onClick(view);
            }
        }

        @Override
        public void onClick(View view) {
            // Any failure in click tracking is swallowed so it cannot stop the selection.
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    };

    /**
     * Values other than 0, 41 and 60 change nothing, so an unrecognised constructor default stays
     * in payMode with no icon selected.
     */
    private void selectPayMode(int payMode) {
        if (payMode == 0) {
            this.payMode = 0;
            normalIcon.setSelected(true);
            ticketIcon.setSelected(false);
            kubiIcon.setSelected(false);
        } else if (payMode == 41) {
            this.payMode = 41;
            normalIcon.setSelected(false);
            ticketIcon.setSelected(true);
            kubiIcon.setSelected(false);
        } else if (payMode == 60) {
            this.payMode = 60;
            normalIcon.setSelected(false);
            ticketIcon.setSelected(false);
            kubiIcon.setSelected(true);
        }
    }

    public void refreshCountText() {
        if (countText == null) {
            return;
        }
        // Formats the string with ListenBookTicketHelper.getUserToken(), then colors from
        // character 3 up to, but not including, the last character.
        String countFormat = KGCommonApplication.getContext().getResources().getString(
                com.zaltatro.common.R.string.kg_program_kubi_fee_count_format, ListenBookTicketHelper.getUserToken());
        SpannableString sp = new SpannableString(countFormat);
        // With skinAble the highlight color comes from the skin manager; otherwise it comes from a
        // fixed color resource.
        sp.setSpan(skinAble ?
                        new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT))
                        :
                        new ForegroundColorSpan(rootView.getResources().getColor(R.color.skin_headline_text))
                , 3,
                countFormat.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countText.setText(sp);
    }


}
