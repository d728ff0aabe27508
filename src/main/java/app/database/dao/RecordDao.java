package app.database.dao;

import app.database.entity.PageRecord;

/**
 * Adds no methods of its own; the reads and writes that PageRepository runs are in RecordDaoImpl.
 */
public interface RecordDao extends BaseDao<PageRecord> {
}
