package unnamed;

/**
 * A callback to inform of changes in adjacent list items.
 */
public interface ListUpdateCallback {
    /**
     * Inform that there are count items that were newly added starting at position.
     */
    void onInserted(int position, int count);

    /**
     * Inform that there are count items that were removed starting at position.
     */
    void onRemoved(int position, int count);

    /**
     * Inform that there is a move operation that moved item from fromPosition to toPosition.
     */
    void onMoved(int fromPosition, int toPosition);

    /**
     * Inform that there are count items that were updated starting at position.
     */
    void onChanged(int position, int count, Object payload);
}
