/*
 * Runs each scenario once on the ZooKeeper store and once on the database, with the servers
 * TestServers starts. Nodes last for the whole JVM and many locks are left held, so every key
 * carries the type name and differs between tests. The scenarios cover shared holders against an
 * exclusive request, forceRelease reaching only its own key, keep times expiring and being
 * rewritten, a node holding only "true", and function mutex exclusion.
 */
package kd.bos.mutex.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.mutex.FunctionMutex;
import kd.bos.mutex.LockType;
import kd.bos.mutex.ShareLock;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Share locks and function mutexes, run once on ZooKeeper and once on the database. */
class ShareLockTest {

    @BeforeAll
    static void startServers() throws Exception {
        TestServers.start();
    }

    @ParameterizedTest
    @EnumSource(value = LockType.class, names = {"ZK", "DB"})
    void sharedHoldersJoinAndExcludeTheOtherMode(LockType type) {
        String key = "shared-" + type;
        ShareLock first = MutexFactory.createSharkLock(type);
        ShareLock second = MutexFactory.createSharkLock(type);
        assertTrue(first.requireLock(key, true));
        assertTrue(second.requireLock(key, true));
        // An exclusive request is refused while any shared holder remains.
        assertFalse(MutexFactory.createSharkLock(type).requireLock(key, false));
        first.release();
        // Still refused: second holds the key in shared mode.
        assertFalse(MutexFactory.createSharkLock(type).requireLock(key, false));
        second.release();
        // With both holders gone, the exclusive request succeeds. It is never released, so the
        // shared request below is refused.
        assertTrue(MutexFactory.createSharkLock(type).requireLock(key, false));
        assertFalse(MutexFactory.createSharkLock(type).requireLock(key, true));
    }

    @ParameterizedTest
    @EnumSource(value = LockType.class, names = {"ZK", "DB"})
    void forceReleaseAndReleaseReachOnlyTheirOwnKey(LockType type) {
        // On the database a LIKE pattern built from "f%" would also reach the rows of "fz".
        String key = "f%" + type;
        String other = "fz" + type;
        ShareLock holder = MutexFactory.createSharkLock(type);
        ShareLock otherHolder = MutexFactory.createSharkLock(type);
        assertTrue(holder.requireLock(key, true));
        assertTrue(otherHolder.requireLock(other, true));
        // A second shared holder on the other key, so one holder remains after otherHolder
        // releases.
        assertTrue(MutexFactory.createSharkLock(type).requireLock(other, true));
        // The exclusive request below succeeds only if this cleared every holder of the key.
        holder.forceRelease(key);
        ShareLock exclusive = MutexFactory.createSharkLock(type);
        assertTrue(exclusive.requireLock(key, false));
        exclusive.release();
        // The previous holder released, so a new exclusive lock is granted.
        assertTrue(MutexFactory.createSharkLock(type).requireLock(key, false));
        otherHolder.release();
        // Still refused: the holder from the third request keeps the other key. This shows that
        // forceRelease on the "f%" key left the "fz" key's holders alone.
        assertFalse(MutexFactory.createSharkLock(type).requireLock(other, false));
    }

    @ParameterizedTest
    @EnumSource(value = LockType.class, names = {"ZK", "DB"})
    void keepTimeExpiresAndIsRewritten(LockType type) throws InterruptedException {
        String timed = "timed-" + type;
        String rewritten = "rewritten-" + type;
        ShareLock holder = MutexFactory.createSharkLock(type);
        // Set before requireLock, so the lock this instance takes carries a 1-second keep time.
        holder.setTimeout(1);
        assertTrue(holder.requireLock(timed, false));
        ShareLock other = MutexFactory.createSharkLock(type);
        // Refused while the 1 second has not yet passed.
        assertFalse(other.requireLock(timed, false));

        ShareLock rewriter = MutexFactory.createSharkLock(type);
        assertTrue(rewriter.requireLock(rewritten, true));
        // Rewriting the keep time and refreshing both report true on a held key. On a free key
        // they report false.
        assertTrue(rewriter.setTimeout(rewritten, 1, true));
        assertTrue(rewriter.refreshLock(rewritten));
        assertFalse(rewriter.setTimeout("free-" + type, 1, true));
        assertFalse(rewriter.refreshLock("free-" + type));

        // 1100 ms is just past the 1000 ms keep time of both locks, so other requests may now take
        // them over.
        Thread.sleep(1100);
        assertTrue(other.requireLock(timed, false));
        // The shared holder never released, so this exclusive request succeeds only because its
        // keep time was rewritten to 1 second.
        assertTrue(MutexFactory.createSharkLock(type).requireLock(rewritten, false));
    }

    @ParameterizedTest
    @EnumSource(value = LockType.class, names = {"ZK", "DB"})
    void nodeHoldingBareTrueIsGrantedShared(LockType type) {
        ShareLockImpl lock = (ShareLockImpl) MutexFactory.createSharkLock(type);
        // Needed first: getDataStore gives null until prepared() builds the store.
        lock.prepared();
        // Writes the bare text "true" straight into the store, instead of the JSON that Mutex
        // writes.
        assertTrue(lock.getDataStore().create(lock.getBasePath() + "/bare-" + type, "true"));
        // The shared request joins that node rather than being refused.
        assertTrue(lock.requireLock("bare-" + type, true));
    }

    @ParameterizedTest
    @EnumSource(value = LockType.class, names = {"ZK", "DB"})
    void functionMutexIsExclusiveUntilReleased(LockType type) {
        FunctionMutex first = MutexFactory.createFunctionMutex(type);
        FunctionMutex second = MutexFactory.createFunctionMutex(type);
        assertTrue(first.require("function-" + type));
        // Refused while first holds the key; release then lets second take it.
        assertFalse(second.require("function-" + type));
        first.release();
        assertTrue(second.require("function-" + type));
    }
}
