package com.elsaria.minerva.data.db;

import java.util.List;

import org.a.a.a_2;
import org.a.a.g.k;
import org.a.a.g.m;
import org.a.a.i_2;

/**
 * 存储接口化，利于扩展
 *
 * @param <T> 实体类型
 */

public class Action<T> {
    /**
     * Most methods synchronize on this Action instance, so the lock is per wrapper; a second
     * Action over the same dao is not serialized with this one.
     */
    a_2<T, String> dao;

    public Action(a_2<T, String> dao) {
        this.dao = dao;
    }

    public synchronized List<T> loadAll() {
        return dao.loadAll();
    }

    public synchronized List<T> loadAll(String order, i_2 property) {
        k<T> qb = dao.queryBuilder();
        // Only the exact, case-sensitive string "ASC" takes this branch; "asc" or any other value
        // takes the else branch, and a null order throws NullPointerException.
        if (order.equals("ASC")) {
            qb.a(property);
        } else {
            qb.b(property);
        }
        return qb.c().c();
    }

    public synchronized List<T> where(m where, i_2 property) {
        k<T> qb = dao.queryBuilder();
        dao.queryBuilder();
        qb.a(property);
        qb.a(where);
        return qb.c().c();
    }

    /**
     * 并且逻辑查询，并按给定的排序查询
     */
    public synchronized List<T> and(m where1, m where2, i_2 orderBy) {
        k<T> qb = dao.queryBuilder();
        dao.queryBuilder();
        qb.c(where1, where2);
        qb.b(orderBy);
        return qb.c().c();
    }

    public synchronized List<T> and(m where1, m where2, m where3) {
        k<T> qb = dao.queryBuilder();
        dao.queryBuilder();
        qb.c(where1, where2, where3);
        return qb.c().c();
    }

    /**
     * or逻辑查询
     */
    public synchronized List<T> or(m where1, m where2, m where3) {
        k<T> qb = dao.queryBuilder();
        dao.queryBuilder();
        qb.b(where1, where2, where3);
        return qb.c().c();
    }

    /**
     * 保存集合，使用事物的形式
     */
    public synchronized void save(final List<T> source) {
        // A null or empty list returns at once without opening a transaction.
        if (source != null && !source.isEmpty()) {
            try {
                // All items are written inside one transaction. Any exception is caught below and
                // only printed, so the caller gets no signal that the batch failed.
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

    public synchronized T load(m where) {
        k<T> qb = dao.queryBuilder();
        qb.a(where);
        return qb.o() > 0 ? qb.g().get(0) : null;
    }

    public synchronized boolean contains(m where) {
        k<T> qb = dao.queryBuilder();
        qb.a(where);
        return qb.o() > 0;
    }

    public synchronized List<T> query(m where) {
        k<T> qb = dao.queryBuilder();
        return qb.a(where).g();
    }

    public synchronized List<T> query(String sql, String... args) {
        return dao.queryRaw(sql, args);
    }


    public synchronized List<T> query(m where, String order, i_2 property) {
        k<T> qb = dao.queryBuilder();
        qb.a(where);
        if (order.equals("ASC")) {
            qb.a(property);
        } else {
            qb.b(property);
        }
        return qb.g();
    }

    public boolean isSaved(m where) {
        k<T> qb = dao.queryBuilder();
        qb.a(where);
        qb.f().c();
        return qb.f().c() > 0;
    }

    public synchronized void delete(T item) {
        dao.delete(item);
    }

    public synchronized void delete(m where) {
        dao.queryBuilder().a(where).e().c();
    }

    public synchronized void deleteAll() {
        dao.deleteAll();
    }

    public synchronized long save(T item) {
        // Stays -1 when insertOrReplace throws; the exception is printed, not rethrown.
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
        return dao.count();
    }

    public a_2<T, String> getDao() {
        return dao;
    }


}
