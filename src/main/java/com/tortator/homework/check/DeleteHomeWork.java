/*
 * Declares one callback, onDelete, which receives an int position.
 */
package com.tortator.homework.check;

public interface  DeleteHomeWork {

    void onDelete(int position);
}
