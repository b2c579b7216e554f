/*
 * Builds lock objects for callers, and for function mutexes and share locks picks the
 * implementation class from the LockType given. Auto reads the configured config URL type at every
 * call and uses the non-DB class only when that type is zookeeper, otherwise the _DB class. DB
 * always gives the _DB class, and every other constant gives the non-DB one. Each call returns a
 * new instance, and no state is kept between calls.
 */
package kd.bos.mutex.impl;

import kd.bos.config.client.ConfigUrlType;
import kd.bos.config.client.util.ConfigUtils;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.FunctionMutex;
import kd.bos.mutex.LockType;
import kd.bos.mutex.ShareLock;

public class MutexFactory {
    public MutexFactory() {
    }

    public static DataMutex createDataMutex() {
        return new DataMutexImpl();
    }

    /**
     * Always returns the non-DB class, the same one the default branch of the LockType overload
     * gives.
     */
    @Deprecated
    public static FunctionMutex createFunctionMutex() {
        return new FunctionMutexImpl();
    }

    public static FunctionMutex createFunctionMutex(LockType lockType) {
        FunctionMutex functionMutex = null;
        // A null lockType makes this switch throw NullPointerException before any instance is
        // built.
        switch(lockType) {
            case Auto:
                ConfigUrlType configUrlType = ConfigUtils.getConfigUrlTypeEnum();
                // If the config URL type comes back null, equals on the constant is false, so Auto
                // falls back to FunctionMutexImpl_DB.
                if (ConfigUrlType.zookeeper.equals(configUrlType)) {
                    functionMutex = new FunctionMutexImpl();
                } else {
                    functionMutex = new FunctionMutexImpl_DB();
                }
                break;
            case DB:
                functionMutex = new FunctionMutexImpl_DB();
                break;
           default:
                functionMutex = new FunctionMutexImpl();
        }

        return functionMutex;
    }


    public static ShareLock createSharkLock(LockType lockType) {
        ShareLock shareLock = null;
        switch (lockType) {
            case Auto:
                ConfigUrlType configUrlType = ConfigUtils.getConfigUrlTypeEnum();
                // The same check as in createFunctionMutex, so with one configuration both
                // factories agree on DB versus non-DB.
                if (ConfigUrlType.zookeeper.equals(configUrlType)) {
                    shareLock = new ShareLockImpl();
                } else {
                    shareLock = new ShareLockImpl_DB();
                }
                break;
            case DB:
                shareLock = new ShareLockImpl_DB();
                break;
            default:
                shareLock = new ShareLockImpl();
        }

        return shareLock;
    }

}
