/*
 * Room data-access interface for Page rows, typed through BaseDao.
 */
package app.database.dao;

import app.database.entity.Page;

public interface PageDao extends BaseDao<Page> {
}
