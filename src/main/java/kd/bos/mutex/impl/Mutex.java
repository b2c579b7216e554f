/*
 * The base of every lock object. A lock is a node at getBasePath()/key in the data store; the
 * node holds JSON with this instance's data, the time it was locked and, when set, its keep time.
 * Only the call that creates the node holds the lock.
 */
package kd.bos.mutex.impl;

import com.alibaba.fastjson.JSON;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class Mutex {
    protected static final Charset UTF_8 = StandardCharsets.UTF_8;
    private static final String BASE_PATH = "/mutex";

    protected byte[] data;
    protected String lockObjKey;
    protected String lockPath;
    /** Seconds the lock is kept before another request may take it over; 0 keeps it for good. */
    protected long keeptime;

    private DataStore dataStore;
    /** Whether this instance created the node at lockPath. */
    private boolean locked;

    protected void prepared() {
        if (dataStore == null)
            dataStore = createDataStore();
    }

    protected DataStore createDataStore() {
        return new DataStoreImpl();
    }

    protected DataStore getDataStore() {
        return dataStore;
    }

    protected String getBasePath() {
        return BASE_PATH;
    }

    protected String processSpecialString(String key) {
        return key.replace('/', '_');
    }

    protected void resetWLock() {
        this.locked = false;
    }

    public boolean require(String key) {
        prepared();
        this.lockObjKey = processSpecialString(key);
        this.lockPath = getBasePath() + "/" + this.lockObjKey;
        Map<String, String> node = new HashMap<>();
        if (this.data != null)
            node.put("data", new String(this.data, UTF_8));
        node.put("lockedTime", String.valueOf(System.currentTimeMillis()));
        if (this.keeptime > 0L)
            node.put("keeptime", String.valueOf(this.keeptime));
        this.locked = getDataStore().create(this.lockPath, JSON.toJSONString(node));
        return this.locked;
    }

    public void release() {
        // Children are other holders of a share lock, who keep the node alive.
        if (this.locked && getDataStore().existed(this.lockPath)
                && getDataStore().getChildren(this.lockPath).isEmpty())
            getDataStore().delete(this.lockPath);
        this.locked = false;
    }

    protected void afterRelease() {
    }
}
