/*
 * The share lock kept in the database table.
 */
package kd.bos.mutex.impl;

public class ShareLockImpl_DB extends ShareLockImpl {

    @Override
    protected DataStore createDataStore() {
        return new DataStoreImpl_DB();
    }
}
