/*
 * Declares one no-argument callback, onBackRefresh, for implementers to supply.
 */
package com.zalterix.moments.listener;

public interface ActivityBackRefreshListener {

    void onBackRefresh();

}
