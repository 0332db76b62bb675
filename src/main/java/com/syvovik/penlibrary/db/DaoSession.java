/*
 * Holds one DAO per entity for a single unit of work over a shared database. The constructor
 * copies each DaoConfig from the map built by DaoMaster, gives the copy its own identity scope,
 * builds the DAO on that copy, and registers the DAO under its entity class so the generic entity
 * methods of AbstractDaoSession can route to it. The configs and DAOs are fixed after
 * construction; clear only empties the caches that the copies own.
 */
package com.syvovik.penlibrary.db;

import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.DotInfo;
import com.syvovik.huiban.penlibrary.db.bean.NewTsdBookData;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.syvovik.huiban.penlibrary.db.bean.RecordBookData;
import com.syvovik.huiban.penlibrary.db.bean.TstudyDotInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookDataDaoConfig;
    private final DaoConfig dotInfoDaoConfig;
    private final DaoConfig newTsdBookDataDaoConfig;
    private final DaoConfig newWorkInfoDaoConfig;
    private final DaoConfig recordBookDataDaoConfig;
    private final DaoConfig tstudyDotInfoDaoConfig;

    private final BookDataDao bookDataDao;
    private final DotInfoDao dotInfoDao;
    private final NewTsdBookDataDao newTsdBookDataDao;
    private final NewWorkInfoDao newWorkInfoDao;
    private final RecordBookDataDao recordBookDataDao;
    private final TstudyDotInfoDao tstudyDotInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps identity caches per session: DaoMaster's map stays scope-free, and two
        // sessions made from it never share cached entities. The map must hold every DAO class
        // read here, or get returns null and the clone call throws.
        bookDataDaoConfig = daoConfigMap.get(BookDataDao.class).clone();
        // With IdentityScopeType.Session loaded entities are cached by key; with None no cache is
        // set up.
        bookDataDaoConfig.initIdentityScope(type);

        dotInfoDaoConfig = daoConfigMap.get(DotInfoDao.class).clone();
        dotInfoDaoConfig.initIdentityScope(type);

        newTsdBookDataDaoConfig = daoConfigMap.get(NewTsdBookDataDao.class).clone();
        newTsdBookDataDaoConfig.initIdentityScope(type);

        newWorkInfoDaoConfig = daoConfigMap.get(NewWorkInfoDao.class).clone();
        newWorkInfoDaoConfig.initIdentityScope(type);

        recordBookDataDaoConfig = daoConfigMap.get(RecordBookDataDao.class).clone();
        recordBookDataDaoConfig.initIdentityScope(type);

        tstudyDotInfoDaoConfig = daoConfigMap.get(TstudyDotInfoDao.class).clone();
        tstudyDotInfoDaoConfig.initIdentityScope(type);

        // The configs are finished before this point because each DAO keeps the config it is
        // given, including its identity scope.
        bookDataDao = new BookDataDao(bookDataDaoConfig, this);
        dotInfoDao = new DotInfoDao(dotInfoDaoConfig, this);
        newTsdBookDataDao = new NewTsdBookDataDao(newTsdBookDataDaoConfig, this);
        newWorkInfoDao = new NewWorkInfoDao(newWorkInfoDaoConfig, this);
        recordBookDataDao = new RecordBookDataDao(recordBookDataDaoConfig, this);
        tstudyDotInfoDao = new TstudyDotInfoDao(tstudyDotInfoDaoConfig, this);

        // Keys the DAOs by entity class, so passing, for example, a BookData to an inherited
        // method such as insert reaches bookDataDao.
        registerDao(BookData.class, bookDataDao);
        registerDao(DotInfo.class, dotInfoDao);
        registerDao(NewTsdBookData.class, newTsdBookDataDao);
        registerDao(NewWorkInfo.class, newWorkInfoDao);
        registerDao(RecordBookData.class, recordBookDataDao);
        registerDao(TstudyDotInfo.class, tstudyDotInfoDao);
    }

    /**
     * Empties every identity cache without touching the database, so entities loaded afterwards
     * are fresh objects rather than ones held from earlier reads.
     */
    public void clear() {
        bookDataDaoConfig.clearIdentityScope();
        dotInfoDaoConfig.clearIdentityScope();
        newTsdBookDataDaoConfig.clearIdentityScope();
        newWorkInfoDaoConfig.clearIdentityScope();
        recordBookDataDaoConfig.clearIdentityScope();
        tstudyDotInfoDaoConfig.clearIdentityScope();
    }

    public BookDataDao getBookDataDao() {
        return bookDataDao;
    }

    public DotInfoDao getDotInfoDao() {
        return dotInfoDao;
    }

    public NewTsdBookDataDao getNewTsdBookDataDao() {
        return newTsdBookDataDao;
    }

    public NewWorkInfoDao getNewWorkInfoDao() {
        return newWorkInfoDao;
    }

    public RecordBookDataDao getRecordBookDataDao() {
        return recordBookDataDao;
    }

    public TstudyDotInfoDao getTstudyDotInfoDao() {
        return tstudyDotInfoDao;
    }

}
