/*
 * A single callback taking a header map, so it can be given as a lambda.
 */
package com.rendara.interfaces;

import java.util.Map;

/**
 * Receives the request headers that carry the user's token, whenever they are set or renewed.
 */
public interface OnTokenListener {
    void onToken(Map<String, String> headers);
}
