/*
 * Runs each kind of lock once on ZooKeeper and once on the database, with both servers started
 * in-process, and prints each call with what it returned.
 */
package kd.bos.mutex.impl;

import kd.bos.mutex.DataMutex;
import kd.bos.mutex.FunctionMutex;
import kd.bos.mutex.LockType;
import kd.bos.mutex.ShareLock;

/**
 * Shows the outcomes that ShareLockTest asserts: shared holders join each other, an exclusive
 * request waits until all of them release, and a second function or data mutex on a held key is
 * refused.
 */
public class MutexExample {

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    public static void main(String[] args) throws Exception {
        TestServers.start();
        // Auto is skipped. The second pass reuses the same keys, which works because the two
        // stores keep separate data.
        for (LockType type : new LockType[] {LockType.ZK, LockType.DB}) {
            System.out.println("== " + type);
            ShareLock reader1 = MutexFactory.createSharkLock(type);
            ShareLock reader2 = MutexFactory.createSharkLock(type);
            ShareLock writer = MutexFactory.createSharkLock(type);
            print("reader1.requireLock(\"report\", true)", reader1.requireLock("report", true));
            print("reader2.requireLock(\"report\", true)", reader2.requireLock("report", true));
            print("writer.requireLock(\"report\", false)", writer.requireLock("report", false));
            reader1.release();
            reader2.release();
            // Both shared holders have released, so the exclusive request now succeeds.
            print("readers released; writer.requireLock(\"report\", false)", writer.requireLock("report", false));
            writer.release();

            FunctionMutex first = MutexFactory.createFunctionMutex(type);
            FunctionMutex second = MutexFactory.createFunctionMutex(type);
            print("first.require(\"close-period\")", first.require("close-period"));
            // Refused while first holds the key.
            print("second.require(\"close-period\")", second.require("close-period"));
            // Only first is released, because second never took the lock.
            first.release();
        }
        // This part runs only once, after the loop, because createDataMutex takes no lock type.
        DataMutex dataMutex = MutexFactory.createDataMutex();
        // Mutex replaces each '/' in the key with '_', so the record locks the node
        // "/mutex/finance_bill_1001".
        print("dataMutex.require(bill 1001)", dataMutex.require(new MutexLockDataInfo("1001", "bill", "finance", "save")));
        print("another dataMutex.require(bill 1001)",
                MutexFactory.createDataMutex().require(new MutexLockDataInfo("1001", "bill", "finance", "save")));
        dataMutex.release();
        // The ZooKeeper client and server threads would keep the JVM alive.
        System.exit(0);
    }
}
