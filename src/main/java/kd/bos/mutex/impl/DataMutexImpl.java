/*
 * Locks one data object, named by its group, entity and id, and keeps the lock record as JSON in
 * the lock node's data.
 */
package kd.bos.mutex.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDException;
import kd.bos.mutex.DataMutex;

public class DataMutexImpl extends Mutex implements DataMutex {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public boolean require(MutexLockDataInfo lockInfo) {
        try {
            this.data = MAPPER.writeValueAsBytes(lockInfo);
        } catch (JsonProcessingException e) {
            throw new KDException("Lock record cannot be written as JSON", e);
        }
        return require(lockInfo.getGroupId() + "/" + lockInfo.getEntityKey() + "/" + lockInfo.getDataObjId());
    }
}
