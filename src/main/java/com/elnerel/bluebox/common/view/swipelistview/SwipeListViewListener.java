package com.elnerel.bluebox.common.view.swipelistview;

/**
 * Callbacks for swipe, choice, move and dismiss events on list rows. Positions are row indexes in
 * the list.
 */
public interface SwipeListViewListener {

    /**
     * Called when the user choice
     *
     * @param reverseSortedPosition Position of the item
     * @param selected   is selected this position
     */
    public void onChoiceChanged(int reverseSortedPosition, boolean selected);

    /**
     * Called when the choice begin
     */
    public void onChoiceStarted();

    /**
     * Called when the choice end
     */
    public void onChoiceEnded();

    /**
     * Called when the user perform a move in the item position
     *
     */
    public void onListChanged();

    /**
     * Called when the user change a item position
     *
     * @param position The current position
     * @param x        The current x
     */
    public void onMove(int position, float x);

    /**
     * toRight tells which side the row was opened to.
     */
    public void onOpened(int position, boolean toRight);

    /**
     * fromRight tells which side the row was closed from.
     */
    public void onClosed(int position, boolean fromRight);

    /**
     * Called when the user start open a item
     *
     * @param position   Position that are swiping
     * @param action     Current action
     * @param right      Swiping to the right
     */
    public void onStartOpen(int position, int action, boolean right);

    public void onStartClose(int position, boolean right);

    public void onClickFrontView(int position);

    public void onClickBackView(int position);

    /**
     * Current listView is going to dismiss
     *
     * @param reverseSortedPositions Positions to dismiss
     */
    public void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when the last list item is reached.
     */
    public void onLastListItem();

    /**
     * Current first visible list item
     */
    public void onFirstListItem();

    /**
     * Returns the swipe mode to apply to the row at position.
     */
    int onChangeSwipeMode(int position);
}
