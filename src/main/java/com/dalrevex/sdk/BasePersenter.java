package com.dalrevex.sdk;

/** A presenter: start() when its screen is ready, detach() when the screen goes. */
public interface BasePersenter {
    void start();

    void detach();
}
