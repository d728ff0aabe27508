/*
 * The single write that InsertPageTask calls for each item it is given.
 */
package app.database.dao;

public interface BaseDao<T> {
    void insert(T item);
}
