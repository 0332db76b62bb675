package com.syvovik.huiban.penlibrary.db;

import android.content.Context;

import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.NewTsdBookData;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.syvovik.huiban.penlibrary.db.bean.RecordBookData;
import com.syvovik.huiban.penlibrary.db.bean.TstudyDotInfo;
import com.syvovik.penlibrary.db.BookDataDao;
import com.syvovik.penlibrary.db.DaoMaster;
import com.syvovik.penlibrary.db.DaoSession;
import com.syvovik.penlibrary.db.NewTsdBookDataDao;
import com.syvovik.penlibrary.db.NewWorkInfoDao;
import com.syvovik.penlibrary.db.RecordBookDataDao;
import com.syvovik.penlibrary.db.TstudyDotInfoDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * All reads and writes of pen_library.db. Values go through greenDAO's QueryBuilder, so they are
 * bound as parameters. Rows are deleted through their DAO so that the session cache forgets them.
 */
public class DbManager {

    private static final String DB_NAME = "pen_library.db";

    private final DaoSession daoSession;

    public DbManager(Context context) {
        // DevOpenHelper drops every table when SCHEMA_VERSION goes up.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * A null value matches rows whose column is null. Binding null with eq() would throw.
     */
    private static WhereCondition eqOrNull(Property property, Object value) {
        return value == null ? property.isNull() : property.eq(value);
    }

    /**
     * id is the BookData key as text. Returns null when it is not a number.
     */
    public BookData findBookById(String stuId, String id) {
        Long key;
        try {
            key = Long.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
        List<BookData> list = daoSession.getBookDataDao().queryBuilder()
                .where(eqOrNull(BookDataDao.Properties.StuId, stuId),
                        BookDataDao.Properties.Id.eq(key))
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public BookData findByBookId(String stuId, String bookPage) {
        List<BookData> list = daoSession.getBookDataDao().queryBuilder()
                .where(eqOrNull(BookDataDao.Properties.StuId, stuId),
                        eqOrNull(BookDataDao.Properties.BookPage, bookPage))
                .orderAsc(BookDataDao.Properties.Id)
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 当前学生的提交记录，按 month 倒序
     */
    public List<RecordBookData> findRecordBook() {
        return daoSession.getRecordBookDataDao().queryBuilder()
                .where(eqOrNull(RecordBookDataDao.Properties.StuId, Constant.stuId))
                .orderDesc(RecordBookDataDao.Properties.Month)
                .list();
    }

    public RecordBookData findRecord(Long id) {
        if (id == null) {
            return null;
        }
        return daoSession.getRecordBookDataDao().load(id);
    }

    public void removeRecordBook(Long id) {
        if (id == null) {
            return;
        }
        daoSession.getRecordBookDataDao().deleteByKey(id);
    }

    /**
     * 当前学生需要显示的作业提交记录，按 month 倒序
     */
    public List<NewWorkInfo> findAllVisibleNewWorkInfo() {
        return daoSession.getNewWorkInfoDao().queryBuilder()
                .where(eqOrNull(NewWorkInfoDao.Properties.StuId, Constant.stuId),
                        NewWorkInfoDao.Properties.IsShowCommitRecord.eq(true))
                .orderDesc(NewWorkInfoDao.Properties.Month)
                .list();
    }

    /**
     * Deletes every row of the entity's table; the entity itself is only used for its class.
     */
    public void removeAll(Object entity) {
        daoSession.deleteAll(entity.getClass());
    }

    public void insert(Object entity) {
        daoSession.insert(entity);
    }

    /**
     * insertOrReplace: a row with the same key is overwritten, and an entity without a key gets
     * the new row id.
     */
    public void insertOrUpdate(Object entity) {
        daoSession.insertOrReplace(entity);
    }

    /**
     * Dots of that page in the order they were stored.
     */
    public List<TstudyDotInfo> findByBookIdInTsdDot(String stuId, String bookPage) {
        return daoSession.getTstudyDotInfoDao().queryBuilder()
                .where(eqOrNull(TstudyDotInfoDao.Properties.StuId, stuId),
                        eqOrNull(TstudyDotInfoDao.Properties.BookPage, bookPage))
                .orderAsc(TstudyDotInfoDao.Properties.Id)
                .list();
    }

    public void removeBook(BookData bookData) {
        daoSession.getBookDataDao().delete(bookData);
    }

    /**
     * A page has one row per area, all with the same page data, so the first one is returned.
     */
    public NewTsdBookData findByBookPageAndStuId(String stuId, String bookPage) {
        List<NewTsdBookData> list = daoSession.getNewTsdBookDataDao().queryBuilder()
                .where(eqOrNull(NewTsdBookDataDao.Properties.StuId, stuId),
                        eqOrNull(NewTsdBookDataDao.Properties.BookPage, bookPage))
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The second argument is the book page, as DrawUtil.assemblyDataAndCommit_V7 passes it.
     */
    public NewTsdBookData findByWorkIdAndStuIdNewTsdBookData(String stuId, String bookPage) {
        return findByBookPageAndStuId(stuId, bookPage);
    }

    public NewWorkInfo findByWorkIdAndStuId(String stuId, String workId, String workId_parentId) {
        if (workId_parentId == null) {
            return null;
        }
        List<NewWorkInfo> list = daoSession.getNewWorkInfoDao().queryBuilder()
                .where(NewWorkInfoDao.Properties.WorkId_parentId.eq(workId_parentId),
                        eqOrNull(NewWorkInfoDao.Properties.StuId, stuId),
                        eqOrNull(NewWorkInfoDao.Properties.WorkId, workId))
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public NewWorkInfo findByWorkIdAndStuId(String stuId, String workId) {
        List<NewWorkInfo> list = daoSession.getNewWorkInfoDao().queryBuilder()
                .where(eqOrNull(NewWorkInfoDao.Properties.StuId, stuId),
                        eqOrNull(NewWorkInfoDao.Properties.WorkId, workId))
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public void findByParentIdAndStuIdRemoveNewWorkInfo(String stuId, String parentId) {
        NewWorkInfoDao dao = daoSession.getNewWorkInfoDao();
        List<NewWorkInfo> list = dao.queryBuilder()
                .where(eqOrNull(NewWorkInfoDao.Properties.StuId, stuId),
                        eqOrNull(NewWorkInfoDao.Properties.ParentId, parentId))
                .list();
        dao.deleteInTx(list);
    }

    /**
     * 删除该学生该页的 BookData
     */
    public void removeBookById(String stuId, String bookPage) {
        BookDataDao dao = daoSession.getBookDataDao();
        List<BookData> list = dao.queryBuilder()
                .where(eqOrNull(BookDataDao.Properties.StuId, stuId),
                        eqOrNull(BookDataDao.Properties.BookPage, bookPage))
                .list();
        dao.deleteInTx(list);
    }

    public void removeBookById_BP(String stuId, String bookPage) {
        removeBookById(stuId, bookPage);
    }

    /**
     * 删除该学生该页的笔迹点（直接在库中删除，不先读出）
     */
    public void removeTsdDotInfoById(String stuId, String bookPage) {
        daoSession.getTstudyDotInfoDao().queryBuilder()
                .where(eqOrNull(TstudyDotInfoDao.Properties.StuId, stuId),
                        eqOrNull(TstudyDotInfoDao.Properties.BookPage, bookPage))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
