/*
 * The data store in one database table, path as primary key, reached through the JDBC URL in the
 * mutex.db.url setting. A path's children are the rows whose path starts with it and a slash.
 */
package kd.bos.mutex.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;

public class DataStoreImpl_DB implements DataStore {

    /**
     * Runs on every construction; IF NOT EXISTS makes repeats harmless and ensures the table
     * exists before any other method runs.
     */
    public DataStoreImpl_DB() {
        update("CREATE TABLE IF NOT EXISTS t_mutex_lock (path VARCHAR(512) PRIMARY KEY, data TEXT)");
    }

    /**
     * Binds the parameters in order to JDBC's 1-based indexes.
     */
    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            ps.setObject(i + 1, params[i]);
        return ps;
    }

    /**
     * Each statement opens and closes its own connection from mutex.db.url. The result is the
     * number of rows changed, which write and create read.
     */
    private static int update(String sql, Object... params) {
        try (Connection conn = DriverManager.getConnection(System.getProperty("mutex.db.url"));
             PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            // SQL state class 23 is an integrity constraint violation: the path is taken.
            if (e.getSQLState() != null && e.getSQLState().startsWith("23"))
                return 0;
            // Any other failure becomes KDException carrying the SQL text.
            throw new KDException("Database operation failed: " + sql, e);
        }
    }

    /** The first column of every row found. */
    private static List<String> query(String sql, Object... params) {
        try (Connection conn = DriverManager.getConnection(System.getProperty("mutex.db.url"));
             PreparedStatement ps = prepare(conn, sql, params);
             ResultSet rs = ps.executeQuery()) {
            List<String> values = new ArrayList<>();
            while (rs.next())
                values.add(rs.getString(1));
            return values;
        } catch (SQLException e) {
            throw new KDException("Database operation failed: " + sql, e);
        }
    }

    @Override
    public String read(String path) {
        List<String> values = query("SELECT data FROM t_mutex_lock WHERE path = ?", path);
        // An absent row throws, as the ZooKeeper store does for an absent node.
        if (values.isEmpty())
            throw new KDException("No node " + path, null);
        return values.get(0);
    }

    @Override
    public void write(String path, String data) {
        // Tries the update first and inserts only when no row matched. create also applies the
        // parent check, so write fails on a missing parent.
        if (update("UPDATE t_mutex_lock SET data = ? WHERE path = ?", data, path) == 0)
            create(path, data);
    }

    @Override
    public boolean create(String path, String data) {
        // The path must contain a slash, or lastIndexOf gives -1 and substring throws. For
        // "/mutex/report/r1" the parent is "/mutex/report", whose last slash is at 6, so its row
        // must exist. For "/mutex/report" the parent is "/mutex", whose last slash is at 0, so the
        // check is skipped.
        String parent = path.substring(0, path.lastIndexOf('/'));
        // A top-level folder such as the base path has no row of its own.
        if (parent.lastIndexOf('/') > 0 && !existed(parent))
            throw new KDException("No parent node for " + path, null);
        // Gives 1 when the row is inserted and 0 when update swallows a duplicate-key error, so
        // exactly one of the racing inserts sees true.
        return update("INSERT INTO t_mutex_lock (path, data) VALUES (?, ?)", path, data) == 1;
    }

    @Override
    public boolean existed(String path) {
        return !query("SELECT path FROM t_mutex_lock WHERE path = ?", path).isEmpty();
    }

    @Override
    public void delete(String path) {
        update("DELETE FROM t_mutex_lock WHERE path = ?", path);
    }

    @Override
    public void deleteAll(String path) {
        // The trailing slash keeps "/mutex/f" from matching "/mutex/fz". Comparing with SUBSTRING
        // rather than LIKE matches '%' and '_' in keys literally. For "/mutex/a" the prefix is 9
        // characters, so the row "/mutex/a/x" matches on its first 9.
        String prefix = path + "/";
        update("DELETE FROM t_mutex_lock WHERE path = ? OR SUBSTRING(path, 1, ?) = ?", path, prefix.length(), prefix);
    }

    @Override
    public List<String> getChildren(String path) {
        String prefix = path + "/";
        List<String> children = new ArrayList<>();
        // With no ORDER BY, the children come back in whatever order the database returns.
        for (String child : query("SELECT path FROM t_mutex_lock WHERE SUBSTRING(path, 1, ?) = ?", prefix.length(), prefix)) {
            String name = child.substring(prefix.length());
            // Keeps only direct children: a row such as "/mutex/a/x/y" leaves "x/y", which still
            // holds a slash and is skipped.
            if (name.indexOf('/') < 0)
                children.add(name);
        }
        return children;
    }
}
