package kd.bos.mutex;

/**
 * Where a lock is kept: Auto follows the configured config URL, DB a database table, ZK ZooKeeper.
 */
public enum LockType {
    Auto, DB, ZK
}
