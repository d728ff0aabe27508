/*
 * Room data-access interface for Instrument rows, typed through BaseDao.
 */
package app.database.dao;

import app.database.entity.Instrument;

public interface InstrumentDao extends BaseDao<Instrument> {
}
