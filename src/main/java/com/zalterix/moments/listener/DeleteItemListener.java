/*
 * Declares one callback, onDelete, that receives an int position argument.
 */
package com.zalterix.moments.listener;

public interface DeleteItemListener {

  public abstract void onDelete(int tempPosition);
}
