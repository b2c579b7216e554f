/*
 * Holds one data-lock record as plain string properties, plus a string-to-string map, on top of
 * the identifiers kept by MutexBaseInfo. Most fields carry a Jackson @JsonProperty name and the
 * same name in @SimplePropertyAttribute on their getter, so JSON and the entity-property mapping
 * share external keys such as opkey and userid. Values are stored exactly as given, with no
 * parsing or validation, so times and flags stay strings.
 */
package kd.bos.mutex.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MutexLockDataInfo extends MutexBaseInfo implements Serializable {

    /**
     * Kept constant so serialized instances still match this class; changing it makes existing
     * serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -7133002746090817808L;

    @JsonProperty(value = "opkey")
    private String operationKey;

    @JsonProperty(value = "userid")
    private String userId;

    private String lockedTime;

    private String client;

    @JsonProperty(value = "GLOBALSESSION")
    private String globalSession;

    private String instanceId;

    @JsonProperty(value="maxlocktime_s")
    private String maxLockTime;

    @JsonProperty(value="autoclearlostlock")
    private String autoClearLostLock;

    private Map<String, String> operationKey2;

    @SimplePropertyAttribute(name = "opkey")
    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    @SimplePropertyAttribute(name = "userid")
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLockedTime() {
        return lockedTime;
    }

    public void setLockedTime(String lockedTime) {
        this.lockedTime = lockedTime;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    @SimplePropertyAttribute(name = "GLOBALSESSION")
    public String getGlobalSession() {
        return globalSession;
    }

    public void setGlobalSession(String globalSession) {
        this.globalSession = globalSession;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    @SimplePropertyAttribute(name = "maxlocktime_s")
    public String getMaxLockTime() {
        return maxLockTime;
    }

    public void setMaxLockTime(String maxLockTime) {
        this.maxLockTime = maxLockTime;
    }

    @SimplePropertyAttribute(name = "autoclearlostlock")
    public String getAutoClearLostLock() {
        return autoClearLostLock;
    }

    public void setAutoClearLostLock(String autoClearLostLock) {
        this.autoClearLostLock = autoClearLostLock;
    }

    @SimplePropertyAttribute(name = "newopkey")
    public Map<String, String> getOperationKey2() {
        return operationKey2;
    }

    public void setOperationKey2(Map<String, String> operationKey2) {
        this.operationKey2 = operationKey2;
    }

    /**
     * Passes the three identifiers up to MutexBaseInfo and sets only the operation key, leaving
     * every other field null until its setter runs.
     */
    public MutexLockDataInfo(String dataObjId, String entityKey, String groupId, String operationKey) {
        super(dataObjId, entityKey, groupId);
        this.operationKey = operationKey;
    }

    /**
     * Lets Jackson and other reflective builders create an empty instance and fill it afterwards.
     */
    public MutexLockDataInfo() {
    }

}
