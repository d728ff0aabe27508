/*
 * Room data-access interface for Product rows, typed through BaseDao.
 */
package app.database.dao;

import app.database.entity.Product;

public interface ProductDao extends BaseDao<Product> {

}
