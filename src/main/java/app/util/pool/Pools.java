/*
 * Static helpers that build object pools on AndroidX SimplePool. CreatingPool wraps a pool:
 * acquire calls the Factory when the pool is empty, and release runs the Resetter before returning
 * the object. For Poolable objects it also flips the pooled flag in their PoolState, set on
 * release and cleared on acquire. createPool uses a resetter that does nothing; createListPool
 * uses ListFactory and ListResetter with room for 20. Nothing is synchronised, so each pool must
 * stay on one thread.
 */
package app.util.pool;

import android.util.Log;

import java.util.List;

/**
 * Provides a number of static methods for easily creating various pool types.
 */
public final class Pools {

  public static final Resetter<Object> NO_OP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object o) {
          // Do nothing.
        }
      };

  /**
   * Returns a new non-thread safe Pool of the given size that uses the given factory to generate
   * new objects when the pool is empty. Released objects are not reset.
   */
  public static <T extends Poolable> androidx.core.util.Pools.Pool<T> createPool(int size, Factory<T> factory) {
    // size is the most idle objects the pool keeps; SimplePool rejects a size of zero or less.
    androidx.core.util.Pools.SimplePool<T> pool = new androidx.core.util.Pools.SimplePool(size) ;
    // The unchecked cast is harmless because this resetter never touches its argument.
    Resetter<T> resetter = (Resetter) NO_OP_RESETTER;
    return new CreatingPool<>(pool, factory, resetter);
  }

  /**
   * Returns a new non-thread safe List Pool using a {@link ListFactory} to generate new List
   * instances when the pool is empty. The pool size is {@code 20}.
   */
  public static <T> androidx.core.util.Pools.Pool<List<T>> createListPool() {
    androidx.core.util.Pools.SimplePool<List<T>> pool = new androidx.core.util.Pools.SimplePool(20) ;
    return new CreatingPool<>(pool, new ListFactory(), new ListResetter());
  }

  /**
   * Wraps a pool: creates objects with the factory when the pool is empty, marks {@link Poolable}
   * objects as pooled or not and resets objects on release. Not thread safe.
   */
  public static final class CreatingPool<T> implements androidx.core.util.Pools.Pool<T> {
    public final androidx.core.util.Pools.Pool<T> pool;
    public final Resetter<T> resetter;
    public final Factory<T> factory;

    public CreatingPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      if (result == null) {
        // A new object is made only when the pool is empty; the logging branch builds its text but
        // writes nothing.
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          // The message is built but not logged.
          new StringBuilder().append("Created new ").append(result.getClass()).toString();
        }
      }
      // A Poolable must return a PoolState.DefaultState, because the state is cast to that type
      // here and in release.
      if (result instanceof Poolable) {
        ((PoolState.DefaultState) ((Poolable) result).getPoolState()).pooled = false;
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // The object is marked and reset before it is handed back. The result is the underlying
      // pool's answer, which is false when the pool is already full.
      if (instance instanceof Poolable) {
        ((PoolState.DefaultState) ((Poolable) instance).getPoolState()).pooled = true;
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  /**
   * Used when reusing the objects.
   * <p>
   * Can reset the state in object, to be ready for reuse.
   *
   * @param <T> The type of the object to be reset.
   */
  public interface Resetter<T> {
    void reset(T t);
  }

  /**
   * Generates a new instance of type T when the pool is empty.
   *
   * @param <T> The type of object used.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * An object that carries a {@link PoolState}.
   */
  public interface Poolable {
    PoolState getPoolState();
  }
}
