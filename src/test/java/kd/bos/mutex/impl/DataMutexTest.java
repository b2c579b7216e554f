/*
 * Tests the data mutex on the in-process ZooKeeper store, since DataMutexImpl keeps Mutex's
 * default store. One test checks that two requests on the same record conflict until the holder
 * releases, that another id locks independently, and that the node keeps the record. The other
 * checks that MutexLockDataInfo keeps its fields through Jackson, under its JSON names, and
 * through Java serialization. Locks taken here are never all released, and nodes last for the
 * whole JVM, so other tests must use other keys.
 */
package kd.bos.mutex.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import kd.bos.mutex.DataMutex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataMutexTest {

    /**
     * Runs once, before any store is built, so configUrl already names the test server when the
     * ZooKeeper client is first created.
     */
    @BeforeAll
    static void startServers() throws Exception {
        TestServers.start();
    }

    /**
     * Only the id varies; the test expects entity "bill", group "group" and operation "save" to
     * come from the constructor arguments in that order.
     */
    private static MutexLockDataInfo record(String dataObjId) {
        MutexLockDataInfo info = new MutexLockDataInfo(dataObjId, "bill", "group", "save");
        info.setUserId("u1");
        info.setGlobalSession("s1");
        info.setMaxLockTime("60");
        info.setAutoClearLostLock("true");
        return info;
    }

    @Test
    void dataObjectIsLockedWithItsRecord() throws Exception {
        // The cast reaches the protected getDataStore and lockPath, which the test can see because
        // it is in the same package.
        DataMutexImpl first = (DataMutexImpl) MutexFactory.createDataMutex();
        DataMutex second = MutexFactory.createDataMutex();
        assertTrue(first.require(record("1")));
        // The same record gives the same node path, so create finds it taken and returns false.
        assertFalse(second.require(record("1")));
        // Id "2" gives a different node, so it locks while "1" is still held.
        assertTrue(MutexFactory.createDataMutex().require(record("2")));

        // Mutex wrote the node with fastjson, and its "data" field holds the record as Jackson
        // JSON, so the record is parsed twice.
        String data = JSON.parseObject(first.getDataStore().read(first.lockPath)).getString("data");
        JsonNode json = new ObjectMapper().readTree(data);
        assertEquals("save", json.get("opkey").asText());
        assertEquals("u1", json.get("userid").asText());

        // The node has no children, so release deletes it and the refused instance can now take
        // it.
        first.release();
        assertTrue(second.require(record("1")));
    }

    @Test
    void recordKeepsItsFieldsThroughJacksonAndSerialization() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = mapper.readTree(mapper.writeValueAsString(record("7")));
        // The keys, including the upper-case GLOBALSESSION, must match exactly, so renaming a JSON
        // property fails this loop.
        for (String key : new String[] {"opkey", "userid", "GLOBALSESSION", "maxlocktime_s", "autoclearlostlock", "dataObjId"})
            assertTrue(json.has(key), key);
        MutexLockDataInfo read = mapper.treeToValue(json, MutexLockDataInfo.class);
        assertEquals("save", read.getOperationKey());
        assertEquals("s1", read.getGlobalSession());
        assertEquals("60", read.getMaxLockTime());
        assertEquals("true", read.getAutoClearLostLock());
        assertEquals("group", read.getGroupId());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(record("7"));
        }
        MutexLockDataInfo copy = (MutexLockDataInfo) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("7", copy.getDataObjId());
        assertEquals("bill", copy.getEntityKey());
        assertEquals("save", copy.getOperationKey());
    }
}
