/*
 * Contract for locking one data object, described by a MutexLockDataInfo record, and for releasing
 * that lock.
 */
package kd.bos.mutex;

import kd.bos.mutex.impl.MutexLockDataInfo;

public interface DataMutex {

    boolean require(MutexLockDataInfo lockInfo);

    void release();
}
