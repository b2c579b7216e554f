/*
 * An exclusive lock on a key in ZooKeeper: require and release come from Mutex.
 */
package kd.bos.mutex.impl;

import kd.bos.mutex.FunctionMutex;

public class FunctionMutexImpl extends Mutex implements FunctionMutex {
}
