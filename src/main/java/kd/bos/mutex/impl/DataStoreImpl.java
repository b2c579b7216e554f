/*
 * The data store on ZooKeeper, through one Curator client per JVM connected to the address in
 * the configUrl setting (zookeeper://HOST:PORT).
 */
package kd.bos.mutex.impl;

import java.nio.charset.StandardCharsets;
import java.util.List;

import kd.bos.exception.KDException;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.KeeperException;

public class DataStoreImpl implements DataStore {
    /**
     * Static and built lazily by client(), so every store in the JVM shares one connection, to
     * whichever ensemble configUrl named at the first call.
     */
    private static CuratorFramework client;

    /**
     * Lets call() wrap each Curator operation, which may throw checked exceptions, in one place.
     */
    private interface Operation<T> {
        T run(CuratorFramework client) throws Exception;
    }

    /**
     * Synchronized so two threads cannot both build and start a client; configUrl must be set
     * before the first call.
     */
    private static synchronized CuratorFramework client() {
        if (client == null) {
            String configUrl = System.getProperty("configUrl");
            client = CuratorFrameworkFactory.newClient(configUrl.substring(configUrl.indexOf("://") + 3),
                    new ExponentialBackoffRetry(1000, 3));
            client.start();
        }
        return client;
    }

    /**
     * Every exception, checked or not, becomes a KDException naming the path, so a missing node on
     * read surfaces as KDException, as DataStore requires.
     */
    private static <T> T call(String path, Operation<T> operation) {
        try {
            return operation.run(client());
        } catch (Exception e) {
            throw new KDException("ZooKeeper operation failed on " + path, e);
        }
    }

    @Override
    public String read(String path) {
        return call(path, c -> new String(c.getData().forPath(path), StandardCharsets.UTF_8));
    }

    @Override
    public void write(String path, String data) {
        // Without creatingParentsIfNeeded, a missing parent fails here and surfaces as
        // KDException.
        call(path, c -> c.create().orSetData().forPath(path, data.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public boolean create(String path, String data) {
        return call(path, c -> {
            try {
                // Parents such as the base path are created on the first lock. ZooKeeper creates a
                // node atomically, so of several callers racing for one path only one gets true.
                c.create().creatingParentsIfNeeded().forPath(path, data.getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (KeeperException.NodeExistsException e) {
                return false;
            }
        });
    }

    @Override
    public boolean existed(String path) {
        return call(path, c -> c.checkExists().forPath(path) != null);
    }

    @Override
    public void delete(String path) {
        // ZooKeeper refuses to delete a node that has children; deleteAll removes them first.
        call(path, c -> c.delete().forPath(path));
    }

    @Override
    public void deleteAll(String path) {
        call(path, c -> c.delete().deletingChildrenIfNeeded().forPath(path));
    }

    @Override
    public List<String> getChildren(String path) {
        return call(path, c -> c.getChildren().forPath(path));
    }
}
