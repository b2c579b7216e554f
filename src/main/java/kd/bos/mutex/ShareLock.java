/*
 * Contract for a lock on a key taken in shared or exclusive mode, with forced release, keep times
 * and refresh.
 */
package kd.bos.mutex;

public interface ShareLock {

    boolean requireLock(String key, boolean isShareRLock);

    void release();

    void forceRelease(String key);

    void setTimeout(long keeptime_s);

    boolean setTimeout(String key, long keeptime_s, boolean isReflushLockedTime);

    boolean refreshLock(String key);
}
