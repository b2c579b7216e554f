/*
 * Starts one in-process ZooKeeper server for the whole JVM, since the ZooKeeper store keeps one
 * client per JVM, and points configUrl and mutex.db.url at it and at an in-memory H2 database.
 */
package kd.bos.mutex.impl;

import org.apache.curator.test.TestingServer;

public class TestServers {
    private static TestingServer zooKeeper;

    public static synchronized void start() throws Exception {
        if (zooKeeper == null) {
            zooKeeper = new TestingServer();
            System.setProperty("configUrl", "zookeeper://" + zooKeeper.getConnectString());
            System.setProperty("mutex.db.url", "jdbc:h2:mem:mutex;DB_CLOSE_DELAY=-1");
        }
    }
}
