/*
 * The identifiers of a locked data object: its group, its entity and its own id.
 */
package kd.bos.mutex.impl;

import java.io.Serializable;

/**
 * Serializable, so instances go through Java object streams; the fixed serialVersionUID keeps
 * earlier streams readable while the fields stay compatible.
 */
public class MutexBaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dataObjId;
    private String entityKey;
    private String groupId;

    /**
     * The order is id, entity, group; all three are String, so swapped arguments still compile.
     */
    public MutexBaseInfo(String dataObjId, String entityKey, String groupId) {
        this.dataObjId = dataObjId;
        this.entityKey = entityKey;
        this.groupId = groupId;
    }

    /**
     * Leaves all three fields null, for code that builds the object empty and fills it through the
     * setters.
     */
    public MutexBaseInfo() {
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public void setDataObjId(String dataObjId) {
        this.dataObjId = dataObjId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
