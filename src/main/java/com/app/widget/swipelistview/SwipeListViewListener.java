package com.app.widget.swipelistview;

/**
 * Callback methods to be invoked by an {@link SwipeListView} to inform clients
 * of events.
 * <ul>
 * <li>Interface definition for a callback to be invoked when the list or grid
 * has been closed.</li>
 * <li>Interface definition for a callback to be invoked when the list or grid
 * has been opened.</li>
 * <li>Interface definition for a callback to be invoked when the user has
 * clicked on the front view.</li>
 * <li>Interface definition for a callback to be invoked when the user lifts the
 * finger.</li>
 * </ul>
 */
public interface SwipeListViewListener {

    /**
     * Called when open animation finishes
     *
     * @param position Position of the front view opened
     * @param toRight  If should be opened toward the right
     */
    public void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     *
     * @param position Position of the front view closed
     * @param fromLeft If should be closed toward the left
     */
    public void onClosed(int position, boolean fromLeft);

    /**
     * Called when the list changed
     */
    public void onListChanged();

    /**
     * Called when user is moving the finger
     *
     * @param position Position of the front view moving
     * @param x        Current position moving
     */
    public void onMove(int position, float x);

    /**
     * Called when start open
     *
     * @param position Position of the front view idle
     * @param action
     * @param right
     */
    public void onStartOpen(int position, int action, boolean right);

    /**
     * Called when start close
     *
     * @param position Position of the front view idle
     * @param right
     */
    public void onStartClose(int position, boolean right);

    /**
     * Called when user is clicks on the front view
     *
     * @param position Position of the front view clicked
     */
    public void onClickFrontView(int position);

    /**
     * Called when user is clicks on the back view
     *
     * @param position Position of the back view clicked
     */
    public void onClickBackView(int position);

    /**
     * Called when user dismisses
     *
     * @param reverseSortedPositions All dismissed positions
     */
    public void onDismiss(int[] reverseSortedPositions);

    /**
     * Called to get the swipe mode for a position
     *
     * @return Setup user swipe mode
     */
    public int onChangeSwipeMode(int position);

    /**
     * Called when ChoiceMode is on and the choices changed
     */
    public void onChoiceChanged(int position, boolean selected);

    /**
     * Called when ChoiceMode starts
     */
    public void onChoiceStarted();

    /**
     * Called when ChoiceMode ends
     */
    public void onChoiceEnded();

    /**
     * Called when view is first in the list
     */
    public void onFirstListItem();

    /**
     * Called when view is in the last in the list
     */
    public void onLastListItem();
}
