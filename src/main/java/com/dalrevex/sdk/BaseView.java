package com.dalrevex.sdk;

/** A screen driven by a presenter of type T. */
public interface BaseView<T> {
    void setPersenter(T persenter);
}
