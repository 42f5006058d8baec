package com.zaltatro.common.business.unicom;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What is known of one SIM's free-flow package, kept in its own preferences file: phone number,
 * order status and token, the remaining and used flow of the day and month, and the day and
 * month those amounts belong to (yyyyMMdd and yyyyMM). The Unicom, telecom and king card SIM
 * records are of this kind; their flow updaters work on it.
 */
public abstract class SimFlowInfo {

    private final SharedPreferences prefs;

    protected SimFlowInfo(String name) {
        Context context = KGCommonApplication.getContext();
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String dayDateOf(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    public static String monthDateOf(long time) {
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date(time));
    }

    protected String getString(String key) {
        return prefs.getString(key, "");
    }

    protected void putString(String key, String value) {
        prefs.edit().putString(key, value == null ? "" : value).apply();
    }

    protected long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    protected void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getPhoneNum() {
        return getString("phone_num");
    }

    public void setPhoneNum(String phoneNum) {
        putString("phone_num", phoneNum);
    }

    public int getStatus() {
        return (int) getLong("status");
    }

    public void setStatus(int status) {
        putLong("status", status);
    }

    public String getToken() {
        return getString("token");
    }

    public void setToken(String token) {
        putString("token", token);
    }

    public String getProductId() {
        return getString("product_id");
    }

    public String getStateTag() {
        return getString("state_tag");
    }

    /** The flow left for the day that getDayDate names, in bytes. */
    public long getDayFlow() {
        return getLong("day_flow");
    }

    public void setDayFlow(long flow) {
        putLong("day_flow", flow);
    }

    public long getMonthFlow() {
        return getLong("month_flow");
    }

    public void setMonthFlow(long flow) {
        putLong("month_flow", flow);
    }

    public long getUsedDayFlow() {
        return getLong("used_day_flow");
    }

    public void setUsedDayFlow(long flow) {
        putLong("used_day_flow", flow);
    }

    public long getUsedMonthFlow() {
        return getLong("used_month_flow");
    }

    public void setUsedMonthFlow(long flow) {
        putLong("used_month_flow", flow);
    }

    /** The day (yyyyMMdd) the day amounts were last counted for. */
    public String getDayDate() {
        return getString("day_date");
    }

    public String getMonthDate() {
        return getString("month_date");
    }

    /** The day (yyyyMMdd) of the last updateTime. */
    public String getCurrentDayDate() {
        return dayDateOf(getLong("current_time"));
    }

    public String getCurrentMonthDate() {
        return monthDateOf(getLong("current_time"));
    }

    /** Notes now as the time of the record, and the day and month its amounts count for. */
    public void updateTime(long now) {
        putLong("current_time", now);
        putString("day_date", dayDateOf(now));
        putString("month_date", monthDateOf(now));
    }
}
