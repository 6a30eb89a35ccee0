/*
 * DefaultState carries that status as one public boolean, false until something sets it.
 */
package app.util.pool;

/**
 * The pool state that a {@link Pools.Poolable} object carries: whether it is in the pool.
 */
public abstract class PoolState {

    public static class DefaultState extends PoolState {
        public boolean pooled;
    }
}
