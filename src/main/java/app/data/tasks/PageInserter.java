package app.data.tasks;

import android.app.Application;

import app.data.tasks.common.InsertPageTask;

import app.database.entity.PageEntity;
import app.database.dao.ProductDao;

import com.example.nkemobile.database.MyDatabase;

public class PageInserter {
    public final ProductDao dao;

    public PageInserter(Application application) {
        MyDatabase db = MyDatabase.getInstance(application);
        dao = db.productDao();
    }

    public void insert(final PageEntity pe) {
        // The entity is wrapped in an explicit array to match the task's varargs parameter.
        new InsertPageTask<>(dao).execute(new PageEntity[]{pe});
    }
}
