/*
 * Wraps a greenDAO DAO whose keys are strings and offers queries, saves and deletes through it.
 * Nearly every method is synchronized on the wrapper, so calls through the same Action run one at
 * a time. Each query method takes a fresh QueryBuilder from the DAO, adds the conditions and
 * ordering, then lists the matching rows. Saves use insertOrReplace, so an entity whose key
 * already exists overwrites the stored row.
 */
package com.elsaria.minerva.data.db;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.greenrobot.greendao.Property;

/**
 * 存储接口化，利于扩展
 *
 * @param <T> 实体类型
 */

public class Action<T> {
    AbstractDao<T, String> dao;

    public Action(AbstractDao<T, String> dao) {
        this.dao = dao;
    }

    public synchronized List<T> loadAll() {
        return dao.loadAll();
    }

    /**
     * Only the exact string "ASC" sorts ascending; anything else, such as "asc" or "DESC", sorts
     * descending, and a null order throws NullPointerException from equals.
     */
    public synchronized List<T> loadAll(String order, Property property) {
        QueryBuilder<T> qb = dao.queryBuilder();
        if (order.equals("ASC")) {
            qb.orderAsc(property);
        } else {
            qb.orderDesc(property);
        }
        return qb.build().list();
    }

    /**
     * Returns the rows matching the condition, always sorted ascending by the given property.
     */
    public synchronized List<T> where(WhereCondition where, Property property) {
        QueryBuilder<T> qb = dao.queryBuilder();
        dao.queryBuilder();
        qb.orderAsc(property);
        qb.where(where);
        return qb.build().list();
    }

    /**
     * 并且逻辑查询，并按给定的排序查询
     */
    public synchronized List<T> and(WhereCondition where1, WhereCondition where2, Property orderBy) {
        // Both conditions must hold, and the result is always sorted descending by orderBy.
        QueryBuilder<T> qb = dao.queryBuilder();
        dao.queryBuilder();
        qb.where(where1, where2);
        qb.orderDesc(orderBy);
        return qb.build().list();
    }

    /**
     * All three conditions must hold; no ordering is applied, so row order is whatever the
     * database returns.
     */
    public synchronized List<T> and(WhereCondition where1, WhereCondition where2, WhereCondition where3) {
        QueryBuilder<T> qb = dao.queryBuilder();
        dao.queryBuilder();
        qb.where(where1, where2, where3);
        return qb.build().list();
    }

    /**
     * or逻辑查询
     */
    public synchronized List<T> or(WhereCondition where1, WhereCondition where2, WhereCondition where3) {
        // A row is returned if any one of the three conditions holds.
        QueryBuilder<T> qb = dao.queryBuilder();
        dao.queryBuilder();
        qb.whereOr(where1, where2, where3);
        return qb.build().list();
    }

    /**
     * 保存集合，使用事物的形式
     */
    public synchronized void save(final List<T> source) {
        // A null or empty list does nothing. If an insert throws, runInTx does not commit, so none
        // of the batch is written; the exception is printed, not rethrown.
        if (source != null && !source.isEmpty()) {
            try {
                dao.getSession().runInTx(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < source.size(); i++) {
                            T item = source.get(i);
                            dao.insertOrReplace(item);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a count query first and lists only when it is positive; returns the first row, or null
     * when nothing matches.
     */
    public synchronized T load(WhereCondition where) {
        QueryBuilder<T> qb = dao.queryBuilder();
        qb.where(where);
        return qb.count() > 0 ? qb.list().get(0) : null;
    }

    public synchronized boolean contains(WhereCondition where) {
        QueryBuilder<T> qb = dao.queryBuilder();
        qb.where(where);
        return qb.count() > 0;
    }

    public synchronized List<T> query(WhereCondition where) {
        QueryBuilder<T> qb = dao.queryBuilder();
        return qb.where(where).list();
    }

    /**
     * greenDAO's queryRaw appends the string after the entity's SELECT, so sql must be a
     * WHERE-style fragment such as "WHERE NAME = ?" with one argument per placeholder.
     */
    public synchronized List<T> query(String sql, String... args) {
        return dao.queryRaw(sql, args);
    }


    public synchronized List<T> query(WhereCondition where, String order, Property property) {
        QueryBuilder<T> qb = dao.queryBuilder();
        qb.where(where);
        if (order.equals("ASC")) {
            qb.orderAsc(property);
        } else {
            qb.orderDesc(property);
        }
        return qb.list();
    }

    /**
     * Gives the same answer as contains, but through a dedicated count query, and is not
     * synchronized.
     */
    public boolean isSaved(WhereCondition where) {
        QueryBuilder<T> qb = dao.queryBuilder();
        qb.where(where);
        qb.buildCount().count();
        return qb.buildCount().count() > 0;
    }

    public synchronized void delete(T item) {
        dao.delete(item);
    }

    public synchronized void delete(WhereCondition where) {
        // The delete runs in SQL, and entities already cached in the identity scope are left
        // attached, so loads by key may still return them.
        dao.queryBuilder().where(where).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public synchronized void deleteAll() {
        dao.deleteAll();
    }

    /**
     * Returns the row id from insertOrReplace, or -1 when the insert throws.
     */
    public synchronized long save(T item) {
        long id = -1;
        try {
            id = dao.insertOrReplace(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    //返回总数量
    public long count() {
        // Total row count of the DAO's table; not synchronized.
        return dao.count();
    }

    public AbstractDao<T, String> getDao() {
        return dao;
    }


}
