/*
 * Clears the list in place, so a reused list starts empty and keeps no old elements.
 */
package app.util.pool;

import java.util.List;

/**
 * Empties a list that goes back into its pool.
 */
public class ListResetter<T> implements Pools.Resetter<List<T>> {
    @Override
    public void reset(List<T> list) {
        list.clear();
    }
}
