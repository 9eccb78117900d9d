/*
 * Provides one shared ORMLite helper over the SQLite file "taxtao.db", whose schema holds a single
 * table mapped from LoginBean. Callers get it through getInstance and then ask getDao for
 * data-access objects, which are built once and reused from a map keyed by the entity's simple
 * class name. On any schema version change the table is dropped and rebuilt, so stored login rows
 * do not survive an upgrade.
 */
package com.vellario.gttax.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.vellario.gttax.bean.LoginBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static DatabaseHelper instance;
    private Map<String, Dao> daoMap = new HashMap<>();

    private DatabaseHelper(Context context) {
        super(context, "taxtao.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LoginBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Dropping with ignoreErrors set lets an upgrade go on to recreate the table even when
            // it does not exist yet.
            TableUtils.dropTable(connectionSource, LoginBean.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static DatabaseHelper getInstance(Context context) {
        // Swapped for the application context so the process-wide instance does not keep a
        // caller's Activity alive.
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        // A hit returns the stored DAO; on a miss ORMLite builds one and it is stored, so each
        // entity class gets one DAO per helper instance.
        if (daoMap.containsKey(className)) {
            dao = daoMap.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoMap.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();

        for (String key : daoMap.keySet()) {
            Dao dao = daoMap.get(key);
        }
    }
}
