package kd.bos.mutex.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.bos.mutex.LockType;
import org.junit.jupiter.api.Test;

class MutexFactoryTest {

    private static void assertClasses(LockType type, Class<?> functionMutex, Class<?> shareLock) {
        assertEquals(functionMutex, MutexFactory.createFunctionMutex(type).getClass());
        assertEquals(shareLock, MutexFactory.createSharkLock(type).getClass());
    }

    @Test
    void lockTypePicksTheStore() {
        // Saved and restored in the finally block, since other tests in the same JVM need the
        // value TestServers set.
        String configUrl = System.getProperty("configUrl");
        try {
            System.clearProperty("configUrl");
            assertClasses(LockType.Auto, FunctionMutexImpl_DB.class, ShareLockImpl_DB.class);
            System.setProperty("configUrl", "http://localhost:8080");
            assertClasses(LockType.Auto, FunctionMutexImpl_DB.class, ShareLockImpl_DB.class);
            System.setProperty("configUrl", "zookeeper://localhost:2181");
            assertClasses(LockType.Auto, FunctionMutexImpl.class, ShareLockImpl.class);
        } finally {
            if (configUrl == null)
                System.clearProperty("configUrl");
            else
                System.setProperty("configUrl", configUrl);
        }
        // ZK and DB are checked after the restore, since they must not depend on configUrl.
        assertClasses(LockType.ZK, FunctionMutexImpl.class, ShareLockImpl.class);
        assertClasses(LockType.DB, FunctionMutexImpl_DB.class, ShareLockImpl_DB.class);
        assertEquals(FunctionMutexImpl.class, MutexFactory.createFunctionMutex().getClass());
        assertThrows(NullPointerException.class, () -> MutexFactory.createFunctionMutex(null));
        assertThrows(NullPointerException.class, () -> MutexFactory.createSharkLock(null));
    }
}
