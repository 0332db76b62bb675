/*
 * Builds the greenDAO entry point for a six-table SQLite schema. Static helpers create or drop
 * every table. The constructor registers each DAO class, which puts a per-DAO configuration into
 * the inherited daoConfigMap, and newSession hands that map to a DaoSession. The nested open
 * helpers tie table creation and upgrade to SCHEMA_VERSION, so a caller usually opens a helper,
 * wraps its writable database in a DaoMaster, then asks for sessions.
 */
package com.syvovik.penlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the open helpers and the base class receive this version; when a stored database has a
     * lower version, the Android open helper calls onUpgrade, which in DevOpenHelper wipes all six
     * tables.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false each create statement fails if its table is already present,
        // which is why onCreate passes false only for a freshly made database.
        BookDataDao.createTable(db, ifNotExists);
        DotInfoDao.createTable(db, ifNotExists);
        NewTsdBookDataDao.createTable(db, ifNotExists);
        NewWorkInfoDao.createTable(db, ifNotExists);
        RecordBookDataDao.createTable(db, ifNotExists);
        TstudyDotInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BookDataDao.dropTable(db, ifExists);
        DotInfoDao.dropTable(db, ifExists);
        NewTsdBookDataDao.dropTable(db, ifExists);
        NewWorkInfoDao.dropTable(db, ifExists);
        RecordBookDataDao.dropTable(db, ifExists);
        TstudyDotInfoDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Getting the writable database is what triggers onCreate or onUpgrade, so after a version
        // bump this call drops every stored row.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds the DAO's configuration to daoConfigMap; a DAO left out here
        // would make DaoSession fail when it looks up that class.
        registerDaoClass(BookDataDao.class);
        registerDaoClass(DotInfoDao.class);
        registerDaoClass(NewTsdBookDataDao.class);
        registerDaoClass(NewWorkInfoDao.class);
        registerDaoClass(RecordBookDataDao.class);
        registerDaoClass(TstudyDotInfoDao.class);
    }

    public DaoSession newSession() {
        // Session scope makes each session cache loaded entities by key, so repeated loads in one
        // session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
