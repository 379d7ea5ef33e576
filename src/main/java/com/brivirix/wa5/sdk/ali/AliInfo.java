/*
 * Mutable bean holding the parameters of an Alipay request together with their signature, with no
 * validation or derived values. Every getter returns exactly what its matching setter stored, and
 * unset fields stay null.
 */
package com.brivirix.wa5.sdk.ali;

public class AliInfo {

    private String sign;


    private String appId;

    private String method;

    private String charset;

    private String version;

    private String signType;

    private String timestamp;

    private String notifyUrl;




    private String invoice;

    private String bizContent;

    private String tokenId;

    private String payType;

    /**
     * Accessor names keep underscore spellings such as getApp_id, getBiz_content and getToken_Id,
     * which differ from the camelCase field names. Callers and anything that maps properties from
     * accessor names must use these exact forms.
     */
    public String getApp_id() {
        return appId;
    }

    public String getBiz_content() {
        return bizContent;
    }

    public String getCharset() {
        return charset;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getMethod() {
        return method;
    }

    public String getNotify_url() {
        return notifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getSign_type() {
        return signType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken_Id() {
        return tokenId;
    }

    public String getVersion() {
        return version;
    }

    /**
     * getpType and setpType read and write the payType field.
     */
    public String getpType() {
        return payType;
    }

    public void setApp_id(String app_id) {
        this.appId = app_id;
    }

    public void setBiz_content(String biz_content) {
        this.bizContent = biz_content;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setNotify_url(String notify_url) {
        this.notifyUrl = notify_url;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSign_type(String sign_type) {
        this.signType = sign_type;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken_Id(String token_Id) {
        this.tokenId = token_Id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setpType(String pType) {
        this.payType = pType;
    }
}
