/*
 * Pool factory that returns a new empty ArrayList on every create call; ListResetter handles lists
 * on their way back.
 */
package app.util.pool;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the empty lists of a list pool.
 */
public class ListFactory<T> implements Pools.Factory<List<T>> {
    @Override
    public List<T> create() {
        return new ArrayList<>();
    }
}
