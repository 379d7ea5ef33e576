/*
 * Plain holder of the fields a pay request sends, all of them strings; WXEntryActivity.startPay
 * fills every one through the setters before the request is made.
 */
package com.brivirix.wa5.sdk.common;

/**
 * 参数信息: what a pay request carries. The sign is the partner's key that signs it.
 */
public class ThirdInfo {

    private String partnerId;

    private String appId;

    /**
     * Carries the game's order number, which startPay fills from its blackPlatId argument.
     */
    private String cpparam;

    private String sign;

    /**
     * The amount as text, such as "6.0" from String.valueOf(6f).
     */
    private String money;

    private String appName;

    private String packageName;

    /**
     * The channel number as text, for example "7".
     */
    private String qd;

    /**
     * The trade description for the order, such as "60钻石".
     */
    private String priciePointName;

    /**
     * Its accessors use the name return_url, not the field's name.
     */
    private String returnUrl;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getCpparam() {
        return cpparam;
    }

    public String getMoney() {
        return money;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPriciePointName() {
        return priciePointName;
    }

    public String getQd() {
        return qd;
    }

    public String getReturn_url() {
        return returnUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCpparam(String cpparam) {
        this.cpparam = cpparam;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPriciePointName(String priciePointName) {
        this.priciePointName = priciePointName;
    }

    public void setQd(String qd) {
        this.qd = qd;
    }

    public void setReturn_url(String return_url) {
        this.returnUrl = return_url;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
