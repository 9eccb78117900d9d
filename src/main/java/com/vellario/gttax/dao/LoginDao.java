/*
 * Reads and writes LoginBean rows through an ORMLite Dao taken from the shared DatabaseHelper.
 * saveOrUpdate looks a row up by the server_userid column and then inserts or updates it. Every
 * SQLException is printed and swallowed, so callers get null or nothing back instead of an
 * exception.
 */
package com.vellario.gttax.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.vellario.gttax.bean.LoginBean;
import com.vellario.gttax.utils.db.DatabaseHelper;

import java.sql.SQLException;

public class LoginDao {

    private Context context;

    private DatabaseHelper dbHelper;
    private Dao<LoginBean, Integer> dao;

    public LoginDao(Context context) {
        this.context = context;
        try {
            dbHelper = DatabaseHelper.getInstance(context);
            dao = dbHelper.getDao(LoginBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdate(LoginBean loginBean){
        // The lookup passes the bean's getId value as the server_userid to match; no row found
        // means insert, any match means update.
        LoginBean bean = findByUserId(loginBean.getId());
        if (bean == null){
            insert(loginBean);
        }else {
            update(loginBean);
        }
    }

    public void insert(LoginBean loginBean){
        try {
            dao.create(loginBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(LoginBean loginBean){
        try {
            dao.update(loginBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public LoginBean findByUserId(String userid){
        return findByField("server_userid", userid);
    }

    /**
     * The key is a column name compared for equality; the result is the first matching row, or
     * null when nothing matches or the query throws.
     */
    public LoginBean findByField(String key, String value){
        LoginBean bean = null;
        try {
            Where<LoginBean, Integer> loginBeanWhere = dao.queryBuilder().where();
            loginBeanWhere.eq(key, value);
            bean = loginBeanWhere.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }

}
