/*
 * Two-method callback: one receives data as a string, the other an exception.
 */
package com.quarevo.shiyan.api;

public interface ApiCallback {
    void onSuccess(String data);
    void onFailure(Exception e);

}
