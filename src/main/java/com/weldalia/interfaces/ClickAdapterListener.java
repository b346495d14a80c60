/*
 * Callback reporting a position and whether its item was clicked.
 */
package com.weldalia.interfaces;

public interface ClickAdapterListener {
    public void onclickEvent(int pos,boolean isCliked);
}
