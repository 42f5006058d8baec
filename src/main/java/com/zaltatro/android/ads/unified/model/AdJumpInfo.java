/*
 * Plain mutable carrier for one ad's jump data, with a getter and setter per field and no
 * validation, defaults or derived values. Redirect and jump type are stored separately, and
 * neither is derived from the other.
 */
package com.zaltatro.android.ads.unified.model;

import com.zaltatro.android.adjump.unified.data.config.AdJumpConfig;

public class AdJumpInfo {
    /**
     * Unset fields keep Java defaults: 0 for id and position, false for both flags, and null for
     * the strings, the array and the config.
     */
    private int id;
    private String name;
    private String unifiedUrl;
    private int position;
    private String redirect;
    /**
     * 强制登录
     */
    private boolean forceLogin;
    /**
     * Stored and returned as the same array reference, so changes a caller makes after
     * setUrlParams or getUrlParams show in this object.
     */
    private String[] urlParams;
    /**
     * 跳转页配置
     */
    private AdJumpConfig config;
    /**
     * 是否自动跳转
     */
    private boolean autoJump;

    /**
     * 跳转类型
     */
    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    /**
     * Declared after its accessors; field order has no effect on behaviour.
     */
    private String jumpType;

    /**
     * 获取redirect
     */
    public String getRedirect() {
        return redirect;
    }

    /**
     * 设置redirect
     */
    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    /**
     * 获取是否需要登录
     */
    public boolean isForceLogin() {
        return forceLogin;
    }

    /**
     * 设置是否需要登录
     */
    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    /**
     * 获取URL参数
     */

    public String[] getUrlParams() {
        return urlParams;
    }

    /**
     * 设置URL参数
     */
    public void setUrlParams(String[] urlParams) {
        this.urlParams = urlParams;
    }


    /**
     * 获取跳转配置项
     */
    public AdJumpConfig getConfig() {
        return config;
    }

    /**
     * 设置跳转配置项
     */
    public void setConfig(AdJumpConfig config) {
        this.config = config;
    }


    /**
     * 获取是否自动跳转
     */
    public boolean isAutoJump() {
        return autoJump;
    }

    /**
     * 设置是否自动跳转
     */
    public void setAutoJump(boolean autoJump) {
        this.autoJump = autoJump;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUnifiedUrl() {
        return unifiedUrl;
    }

    public void setUnifiedUrl(String unifiedUrl) {
        this.unifiedUrl = unifiedUrl;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
