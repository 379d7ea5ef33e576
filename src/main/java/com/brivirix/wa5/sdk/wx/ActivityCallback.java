package com.brivirix.wa5.sdk.wx;

/**
 * 支付结果回调: the game implements it and gets each result of a pay.
 */
public interface ActivityCallback {
    /**
     * @param url  the order-query URL, "wait" while the pay app is awaited, or null
     * @param isEnd whether this result ends the pay
     * @param code "YES" or "ALIFICAL" when the pay page opened, else an error code such as "1007"
     */
    void Result(String url, boolean isEnd, String code);
}
