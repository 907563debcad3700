/*
 * Receives one raw response string; MainActivity parses it as login-check JSON.
 */
package com.syroro.javagame;

public interface HttpCallback {
    void onHttpResponse(String message);
}
