/*
 * Wraps one Product in an array and hands it to InsertPageTask together with the product DAO from
 * the shared AppDatabase, returning before the insert runs.
 */
package app.data.tasks;

import android.app.Application;

import app.data.tasks.common.InsertPageTask;

import app.database.entity.Product;
import app.database.dao.ProductDao;

import app.database.AppDatabase;

public class PageInserter {
    public final ProductDao dao;

    public PageInserter(Application application) {
        AppDatabase db = AppDatabase.getInstance(application);
        dao = db.productDao();
    }

    public void insert(final Product product) {
        new InsertPageTask<>(dao).execute(new Product[]{product});
    }
}
