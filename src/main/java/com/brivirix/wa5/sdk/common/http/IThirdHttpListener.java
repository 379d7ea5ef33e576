/*
 * Receives the outcome of one ThirdHttpManager request, through exactly one of the two methods.
 */
package com.brivirix.wa5.sdk.common.http;

public interface IThirdHttpListener {
    void onError(Exception e);

    void onResponse(Object response);
}
