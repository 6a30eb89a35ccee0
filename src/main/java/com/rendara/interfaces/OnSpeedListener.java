/*
 * A single callback, so it can be given as a lambda.
 */
package com.rendara.interfaces;

/**
 * Receives the download speed text while the service's speed check runs.
 */
public interface OnSpeedListener {
    void onSpeed(String speed);
}
