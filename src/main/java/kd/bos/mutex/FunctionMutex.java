/*
 * Contract for taking a lock on a string key and releasing it; require reports through its boolean
 * whether the lock was taken.
 */
package kd.bos.mutex;

public interface FunctionMutex {

    boolean require(String key);

    void release();
}
