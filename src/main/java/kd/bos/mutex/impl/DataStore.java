/*
 * The tree of lock nodes that every Mutex keeps its locks in. Paths are slash-separated, as in
 * ZooKeeper, and every node holds text.
 */
package kd.bos.mutex.impl;

import java.util.List;

public interface DataStore {

    /** Throws KDException when the node is absent. */
    String read(String path);

    /** Creates or overwrites the node; throws KDException when its parent is absent. */
    void write(String path, String data);

    /** Creates the node atomically; false when it already exists. */
    boolean create(String path, String data);

    boolean existed(String path);

    void delete(String path);

    /** Deletes the node and every node under it. */
    void deleteAll(String path);

    /** The names of the node's children. */
    List<String> getChildren(String path);
}
