/*
 * Grants shared or exclusive locks on a node at getBasePath()/key in the inherited data store. The
 * parent node holds JSON with the mode under "data" and optional keeptime and lockedTime. Every
 * holder that joins or creates the lock writes a child node named by its own UUID. requireLock
 * stores per-attempt state in fields, then requireLockInner and requireNewLock call each other,
 * raising a retry count, until the lock is granted or refused. Release deletes only this
 * instance's child, and deletes the parent once no children remain. setTimeout and refreshLock
 * rewrite the parent's timing entries.
 */
package kd.bos.mutex.impl;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.ShareLock;

public class ShareLockImpl extends Mutex implements ShareLock {
    private static final Log log = LogFactory.getLog(ShareLockImpl.class);
    private static final String DATA_KEEPTIME = "keeptime";
    private static final String DATA_LOCKEDTIME = "lockedTime";

    /**
     * A new UUID on each requireLock call, naming this holder's child node, so release removes
     * only the child from the latest call.
     */
    private String flag = null;
    private boolean isShareLock = true;

    @Override
    public boolean requireLock(String key, boolean isShareRLock) {
        if (key == null)
            throw new IllegalArgumentException("key is null");
        // prepared() runs before getBasePath and getDataStore are used, in every public entry
        // point.
        prepared();
        this.flag = UUID.randomUUID().toString();
        this.data = String.valueOf(isShareRLock).getBytes(UTF_8);
        this.lockObjKey = processSpecialString(key);
        this.isShareLock = isShareRLock;
        this.lockPath = (getBasePath() + "/" + this.lockObjKey);
        return requireLockInner(0);
    }

    /**
     * Returns false once retry exceeds 3, so there are at most four passes, retry 0 to 3, across
     * both methods.
     */
    private boolean requireLockInner(int retry) {
        if(retry > 3)
            return false;
        if(hasLocked(this.lockPath)){
            // Only retries pause for 10 ms; an interrupt just cuts the pause short.
            if(retry > 0){
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            String data = null;
            try {
                data = getDataStore().read(this.lockPath);
            }catch (KDException e) {
                log.info("Share lock deleteed,read lock error!",e);
                return requireNewLock(++retry);
            }
            // A node that exists but holds no content yet is re-checked rather than judged.
            if(data==null || data.trim().length()==0){
                return requireLockInner(++retry);
            }
            Map<String, String> mapData = new HashMap<>(0);
            try {
                mapData = JSON.parseObject(data, Map.class);
            }catch (RuntimeException e) {
                log.warn(String.format("ShareLock data toJosn is error:[%s, %s]", this.lockPath, data), e);
                // If the content is not JSON, the literal true is granted as a share without
                // writing a child node, so afterRelease later deletes nothing; any other content
                // is refused.
                if("true".equalsIgnoreCase(data)){
                    return true;
                }
                return false;
            }
            if(mapData.containsKey(DATA_KEEPTIME)){
                // keeptime is compared in thousands of milliseconds. For example, keeptime 30,
                // lockedTime 1000000 and now 1031001 give 31001 > 30000, so the node is expired. A
                // keeptime entry without lockedTime makes parseLong throw.
                long timeout = Long.parseLong(mapData.get(DATA_KEEPTIME));
                long lockTime = Long.parseLong(mapData.get(DATA_LOCKEDTIME));
                long currTime = System.currentTimeMillis();
                // the lock has outlived its keep time: drop it and try again
                if(currTime - lockTime > timeout * 1000L){
                    getDataStore().deleteAll(this.lockPath);
                    return requireLockInner(++retry);
                }
            }
            String lockType = mapData.get("data");
            // A holder can join only when both the stored mode and this request are shared; any
            // exclusive side refuses.
            if("true".equalsIgnoreCase(lockType)){
                if(this.isShareLock){
                    try {
                        succ();
                        // Joining resets the parent's lockedTime, so each new shared holder
                        // restarts the expiry window for everyone.
                        mapData.put(DATA_LOCKEDTIME, String.valueOf(System.currentTimeMillis()));
                        getDataStore().write(this.lockPath, JSON.toJSONString(mapData));
                        return true;
                    } catch (KDException e) {
                        log.info("Share lock deleteed,read lock error!",e);
                        return requireNewLock(++retry);
                    }
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else{
            // A missing node is created without spending a retry.
            return requireNewLock(retry);
        }
    }

    private boolean requireNewLock(int retry){
        resetWLock();
        // When require fails in shared mode, the flow loops back to requireLockInner, where an
        // existing shared node can still be joined. Exclusive mode fails at once.
        if(!require(this.lockObjKey)){
            if(this.isShareLock)
                return requireLockInner(++retry);
            else
                return false;
        }else{
            succ();
            return true;
        }
    }

    /**
     * The child's existence is what afterRelease uses to tell whether this instance actually holds
     * the lock.
     */
    private void succ(){
        Map<String, String> lockInfo = new HashMap<>();
        lockInfo.put("data", String.valueOf(this.isShareLock));
        String childrenPath = this.lockPath + "/" + this.flag;
        getDataStore().write(childrenPath, JSON.toJSONString(lockInfo));
    }

    @Override
    protected void afterRelease() {
        if (log.isInfoEnabled())
            log.info(Thread.currentThread().getName() + " share lock close.");
        String childrenPath = this.lockPath + "/" + this.flag;
        boolean isSuccessLock = getDataStore().existed(childrenPath);
        if (isSuccessLock)
            getDataStore().delete(childrenPath);
        // The parent is deleted only by a holder that had a child and left none behind. Other
        // shared holders' children keep the parent alive.
        if ((getDataStore().existed(this.lockPath)) && (isSuccessLock)) {
            List<String> children = getDataStore().getChildren(this.lockPath);
            if (children.isEmpty())
                getDataStore().delete(this.lockPath);
        }
    }

    protected boolean hasLocked(String lockPath){
        return getDataStore().existed(lockPath);
    }

    @Override
    public void release() {
        // The inherited release runs first, and the child cleanup comes after it.
        super.release();
        afterRelease();
    }

    @Override
    public void forceRelease(String key) {
        if (key == null)
            throw new IllegalArgumentException("key is null");
        prepared();
        String lockObjKey = processSpecialString(key);
        String lockPath = getBasePath() + "/" + lockObjKey;
        if(hasLocked(lockPath)){
            // Deletes the parent and every holder's child regardless of owner, without touching
            // this instance's flag or lockPath.
            getDataStore().deleteAll(lockPath);
        }
    }

    @Override
    public void setTimeout(long keeptime_s) {
        // Zero or negative values are ignored, so the earlier keeptime stays.
        if(keeptime_s > 0L)
            this.keeptime = keeptime_s;
    }

    @Override
    public boolean setTimeout(String key, long keeptime_s, boolean isReflushLockedTime) {
        if (key == null)
            throw new IllegalArgumentException("key is null");
        prepared();
        String lockObjKey = processSpecialString(key);
        String lockPath = getBasePath() + "/" + lockObjKey;
        // Returns false when the node is absent. Any RuntimeException from reading, parsing or
        // writing is only logged and also gives false.
        if(hasLocked(lockPath)){
            try {
                String data = getDataStore().read(lockPath);
                Map<String, String> mapData = JSON.parseObject(data, Map.class);
                mapData.put(DATA_KEEPTIME, String.valueOf(keeptime_s));
                if(isReflushLockedTime){
                    mapData.put(DATA_LOCKEDTIME, String.valueOf(System.currentTimeMillis()));
                }
                getDataStore().write(lockPath, JSON.toJSONString(mapData));
                return true;
            }catch (RuntimeException e) {
                log.warn(e);
            }
        }
        return false;
    }

    @Override
    public boolean refreshLock(String key) {
        if (key == null)
            throw new IllegalArgumentException("key is null");
        prepared();
        String lockObjKey = processSpecialString(key);
        String lockPath = getBasePath() + "/" + lockObjKey;
        if(hasLocked(lockPath)){
            try {
                String data = getDataStore().read(lockPath);
                Map<String, String> mapData = JSON.parseObject(data, Map.class);
                // Only lockedTime changes, so expiry is then measured from now with the existing
                // keeptime.
                mapData.put(DATA_LOCKEDTIME, String.valueOf(System.currentTimeMillis()));
                getDataStore().write(lockPath, JSON.toJSONString(mapData));
                return true;
            }catch (RuntimeException e) {
                log.warn(e);
            }
        }
        return false;
    }

}
