/*
 * The function mutex kept in the database table.
 */
package kd.bos.mutex.impl;

public class FunctionMutexImpl_DB extends FunctionMutexImpl {

    @Override
    protected DataStore createDataStore() {
        return new DataStoreImpl_DB();
    }
}
