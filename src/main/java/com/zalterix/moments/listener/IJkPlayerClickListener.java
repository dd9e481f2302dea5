/*
 * Declares one no-argument click callback, onClick, for implementers to supply.
 */
package com.zalterix.moments.listener;

public interface IJkPlayerClickListener {

    void onClick();

}
