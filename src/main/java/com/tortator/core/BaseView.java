/*
 * Lets a view receive the presenter that drives it.
 */
package com.tortator.core;

/**
 * Base interface for english View
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

}
