/*
 * Defines the Room database's four tables (`folder`, `video`, `private`, `recycle_bin`) and keeps
 * an existing database file in line with them. It also hands out one lazily built DAO per table
 * and can wipe every row. `createOpenHelper` wires a `RoomOpenHelper` delegate into the SQLite
 * open helper. Room calls the delegate's `createAllTables` for a new file, or `onValidateSchema`
 * after migrations, and `onOpen` on every open. The four cached DAO fields and `mDatabase` are
 * state shared with the DAO implementations, each of which receives this instance.
 */
package com.fenvaro.video.mediadiscoverer.data.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.util.DBUtil;
import unnamed.FolderDao;
import unnamed.FolderDaoImpl;
import unnamed.PrivateDao;
import unnamed.PrivateDaoImpl;
import unnamed.RecycleBinDao;
import unnamed.RecycleBinDaoImpl;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;
import unnamed.VideoDao;
import unnamed.VideoDaoImpl;

public final class MediaDatabase_Impl extends MediaDatabase {
  /**
   * Each field stays null until its getter first runs and is then reused for the life of this
   * database object. They are volatile so that a DAO written under the lock is seen fully built by
   * threads reading it on the unlocked fast path.
   */
  public volatile FolderDao _folderDao;

  public volatile VideoDao _videoDao;

  public volatile PrivateDao _privateDao;

  public volatile RecycleBinDao _recycleBinDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 4 is the schema version Room compares with the version stored in the file to decide
    // whether migrations run. The two strings passed after this delegate are the identity hash and
    // legacy hash. Room checks them against `room_master_table`, and the first must match the
    // value inserted in `createAllTables`.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every statement uses IF NOT EXISTS, so running `createAllTables` again over an existing
        // file adds only what is missing and leaves existing rows alone. AUTOINCREMENT keeps
        // SQLite from reusing ids of deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `folder` (`folder_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_modified` INTEGER NOT NULL, `video_count` INTEGER NOT NULL, `folder_name` TEXT, `folder_path` TEXT, `folder_cover` TEXT)");
        // SQLite treats NULLs as distinct in a unique index, so many folders may have a null
        // `folder_path`. A second folder with the same non-null path fails the insert instead.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_folder_folder_path` ON `folder` (`folder_path`)");
        // Deleting a folder row removes its videos, and changing a `folder_id` rewrites it in
        // `video`. Both happen only while foreign keys are enabled on the connection, which
        // `onOpen` does.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_ext` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL, `recycle_bin_path` TEXT, FOREIGN KEY(`folder_id`) REFERENCES `folder`(`folder_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_video_video_path` ON `video` (`video_path`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_video_title` ON `video` (`video_title`)");
        // Indexing the child column lets SQLite find matching videos quickly when a folder delete
        // or id change cascades, rather than scanning `video`.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_folder_id` ON `video` (`folder_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_folder_path` ON `video` (`folder_path`)");
        // The columns are the same as in `video`, but there is no foreign key and no index. Rows
        // here keep their `folder_id` even after that folder is deleted, and no cascade reaches
        // them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `private` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_ext` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL, `recycle_bin_path` TEXT)");
        // Like `private`, this table has no foreign key, so a folder delete never removes rows
        // from it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recycle_bin` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_ext` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL, `recycle_bin_path` TEXT)");
        // Room reads this table on open to compare the stored identity hash with the one this
        // class was built with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, which must equal the first hash passed to
        // RoomOpenHelper below; if the two differ, the stored schema is treated as not
        // matching this class on the next open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0276c5a373d2a60e5aa95551ac60a126')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room runs this when it recreates the database instead of migrating it. Only the four
        // entity tables are dropped, and `room_master_table` stays.
        _db.execSQL("DROP TABLE IF EXISTS `folder`");
        _db.execSQL("DROP TABLE IF EXISTS `video`");
        _db.execSQL("DROP TABLE IF EXISTS `private`");
        _db.execSQL("DROP TABLE IF EXISTS `recycle_bin`");
        // Callbacks hear about the destructive migration after the tables are gone. A null list
        // means none were registered when the database was built.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Room invokes this after `createAllTables` on a brand-new file, so callbacks see an empty
        // but complete schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before anything else so that code running inside the callbacks below, and the
        // DAOs, use this connection.
        mDatabase = _db;
        // SQLite starts each connection with foreign key enforcement off. Without this line, the
        // cascades declared on `video` would never fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection so that observers of the four tables listed
        // in `createInvalidationTracker` are notified of writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Runs after migrations; no table here is a full-text-search table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, declared type, NOT NULL flag and primary key position, which
        // is 1 for the key column and 0 otherwise. Each must equal what SQLite reports for the
        // file, so editing the CREATE statement above without editing this map makes validation
        // fail.
        final HashMap<String, TableInfo.Column> _columnsFolder = new HashMap<String, TableInfo.Column>(6);
        _columnsFolder.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 1, null, 1));
        _columnsFolder.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        _columnsFolder.put("video_count", new TableInfo.Column("video_count", "INTEGER", true, 0, null, 1));
        _columnsFolder.put("folder_name", new TableInfo.Column("folder_name", "TEXT", false, 0, null, 1));
        _columnsFolder.put("folder_path", new TableInfo.Column("folder_path", "TEXT", false, 0, null, 1));
        _columnsFolder.put("folder_cover", new TableInfo.Column("folder_cover", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFolder = new HashSet<TableInfo.Index>(1);
        _indicesFolder.add(new TableInfo.Index("index_folder_folder_path", true, Arrays.asList("folder_path")));
        final TableInfo _infoFolder = new TableInfo("folder", _columnsFolder, _foreignKeysFolder, _indicesFolder);
        // Reads the table's real columns, foreign keys and indexes from the open file. A table
        // that does not exist comes back with no columns and so fails the comparison.
        final TableInfo _existingFolder = TableInfo.read(_db, "folder");
        // Tables are checked in a fixed order, and the method returns at the first mismatch. For
        // example, if the stored `video` table lacked `recycle_bin_path`, the result would name
        // `video` with its Expected and Found dumps, and `private` and `recycle_bin` would not be
        // checked. A false result makes Room refuse to open the database.
        if (! _infoFolder.equals(_existingFolder)) {
          return new RoomOpenHelper.ValidationResult(false, "folder(com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity).\n"
                  + " Expected:\n" + _infoFolder + "\n"
                  + " Found:\n" + _existingFolder);
        }
        // The capacity 21 equals the number of columns put below, so the map does not resize.
        final HashMap<String, TableInfo.Column> _columnsVideo = new HashMap<String, TableInfo.Column>(21);
        _columnsVideo.put("video_id", new TableInfo.Column("video_id", "INTEGER", true, 1, null, 1));
        _columnsVideo.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_size", new TableInfo.Column("video_size", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_last_watch_time", new TableInfo.Column("video_last_watch_time", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_last_watch_progress", new TableInfo.Column("video_last_watch_progress", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_width", new TableInfo.Column("video_width", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_height", new TableInfo.Column("video_height", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("audio_track", new TableInfo.Column("audio_track", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_audio_track_index", new TableInfo.Column("video_audio_track_index", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("thumbnail_error_count", new TableInfo.Column("thumbnail_error_count", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_play_count", new TableInfo.Column("video_play_count", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_title", new TableInfo.Column("video_title", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_ext", new TableInfo.Column("video_ext", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_thumbnail", new TableInfo.Column("video_thumbnail", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0, null, 1));
        _columnsVideo.put("folder_path", new TableInfo.Column("folder_path", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_private_path", new TableInfo.Column("video_private_path", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_is_private", new TableInfo.Column("video_is_private", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("recycle_bin_path", new TableInfo.Column("recycle_bin_path", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideo = new HashSet<TableInfo.ForeignKey>(1);
        // The actions given here are on-delete then on-update, and both must read CASCADE to match
        // the CREATE statement.
        _foreignKeysVideo.add(new TableInfo.ForeignKey("folder", "CASCADE", "CASCADE", Arrays.asList("folder_id"), Arrays.asList("folder_id")));
        final HashSet<TableInfo.Index> _indicesVideo = new HashSet<TableInfo.Index>(4);
        _indicesVideo.add(new TableInfo.Index("index_video_video_path", true, Arrays.asList("video_path")));
        _indicesVideo.add(new TableInfo.Index("index_video_video_title", false, Arrays.asList("video_title")));
        _indicesVideo.add(new TableInfo.Index("index_video_folder_id", false, Arrays.asList("folder_id")));
        _indicesVideo.add(new TableInfo.Index("index_video_folder_path", false, Arrays.asList("folder_path")));
        final TableInfo _infoVideo = new TableInfo("video", _columnsVideo, _foreignKeysVideo, _indicesVideo);
        final TableInfo _existingVideo = TableInfo.read(_db, "video");
        if (! _infoVideo.equals(_existingVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "video(com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity).\n"
                  + " Expected:\n" + _infoVideo + "\n"
                  + " Found:\n" + _existingVideo);
        }
        final HashMap<String, TableInfo.Column> _columnsPrivate = new HashMap<String, TableInfo.Column>(21);
        _columnsPrivate.put("video_id", new TableInfo.Column("video_id", "INTEGER", true, 1, null, 1));
        _columnsPrivate.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("video_size", new TableInfo.Column("video_size", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("video_last_watch_time", new TableInfo.Column("video_last_watch_time", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("video_last_watch_progress", new TableInfo.Column("video_last_watch_progress", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("video_width", new TableInfo.Column("video_width", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("video_height", new TableInfo.Column("video_height", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("audio_track", new TableInfo.Column("audio_track", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("video_audio_track_index", new TableInfo.Column("video_audio_track_index", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("thumbnail_error_count", new TableInfo.Column("thumbnail_error_count", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("video_play_count", new TableInfo.Column("video_play_count", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("video_title", new TableInfo.Column("video_title", "TEXT", false, 0, null, 1));
        _columnsPrivate.put("video_ext", new TableInfo.Column("video_ext", "TEXT", false, 0, null, 1));
        _columnsPrivate.put("video_thumbnail", new TableInfo.Column("video_thumbnail", "TEXT", false, 0, null, 1));
        _columnsPrivate.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0, null, 1));
        _columnsPrivate.put("folder_path", new TableInfo.Column("folder_path", "TEXT", false, 0, null, 1));
        _columnsPrivate.put("video_private_path", new TableInfo.Column("video_private_path", "TEXT", false, 0, null, 1));
        _columnsPrivate.put("video_is_private", new TableInfo.Column("video_is_private", "INTEGER", true, 0, null, 1));
        _columnsPrivate.put("recycle_bin_path", new TableInfo.Column("recycle_bin_path", "TEXT", false, 0, null, 1));
        // Empty sets here match the CREATE statement, which declares no keys or indexes. Adding an
        // index to the table without listing it here would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrivate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrivate = new TableInfo("private", _columnsPrivate, _foreignKeysPrivate, _indicesPrivate);
        final TableInfo _existingPrivate = TableInfo.read(_db, "private");
        if (! _infoPrivate.equals(_existingPrivate)) {
          return new RoomOpenHelper.ValidationResult(false, "private(com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity).\n"
                  + " Expected:\n" + _infoPrivate + "\n"
                  + " Found:\n" + _existingPrivate);
        }
        final HashMap<String, TableInfo.Column> _columnsRecycleBin = new HashMap<String, TableInfo.Column>(21);
        _columnsRecycleBin.put("video_id", new TableInfo.Column("video_id", "INTEGER", true, 1, null, 1));
        _columnsRecycleBin.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("video_size", new TableInfo.Column("video_size", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("video_last_watch_time", new TableInfo.Column("video_last_watch_time", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("video_last_watch_progress", new TableInfo.Column("video_last_watch_progress", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("video_width", new TableInfo.Column("video_width", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("video_height", new TableInfo.Column("video_height", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("audio_track", new TableInfo.Column("audio_track", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("video_audio_track_index", new TableInfo.Column("video_audio_track_index", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("thumbnail_error_count", new TableInfo.Column("thumbnail_error_count", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("video_play_count", new TableInfo.Column("video_play_count", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("video_title", new TableInfo.Column("video_title", "TEXT", false, 0, null, 1));
        _columnsRecycleBin.put("video_ext", new TableInfo.Column("video_ext", "TEXT", false, 0, null, 1));
        _columnsRecycleBin.put("video_thumbnail", new TableInfo.Column("video_thumbnail", "TEXT", false, 0, null, 1));
        _columnsRecycleBin.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0, null, 1));
        _columnsRecycleBin.put("folder_path", new TableInfo.Column("folder_path", "TEXT", false, 0, null, 1));
        _columnsRecycleBin.put("video_private_path", new TableInfo.Column("video_private_path", "TEXT", false, 0, null, 1));
        _columnsRecycleBin.put("video_is_private", new TableInfo.Column("video_is_private", "INTEGER", true, 0, null, 1));
        _columnsRecycleBin.put("recycle_bin_path", new TableInfo.Column("recycle_bin_path", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecycleBin = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecycleBin = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecycleBin = new TableInfo("recycle_bin", _columnsRecycleBin, _foreignKeysRecycleBin, _indicesRecycleBin);
        final TableInfo _existingRecycleBin = TableInfo.read(_db, "recycle_bin");
        if (! _infoRecycleBin.equals(_existingRecycleBin)) {
          return new RoomOpenHelper.ValidationResult(false, "recycle_bin(com.fenvaro.video.mediadiscoverer.data.entity.RecycleBinEntity).\n"
                  + " Expected:\n" + _infoRecycleBin + "\n"
                  + " Found:\n" + _existingRecycleBin);
        }
        // Reached only when all four tables matched their expected shape exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      public void onDowngrade(SupportSQLiteDatabase _db) {
      }
    }, "0276c5a373d2a60e5aa95551ac60a126", "9739a03bfe2656e60a0bb729944d611f");
    // The helper opens the file named in the configuration and reports create, upgrade and open
    // events to `_openCallback`, which is the only path into the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory comes from the database builder, so the SQLite implementation in use is chosen
    // there, not in this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow that, because
    // the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      _db.execSQL("PRAGMA foreign_keys = FALSE");
      super.beginTransaction();
      _db.execSQL("DELETE FROM `folder`");
      _db.execSQL("DELETE FROM `video`");
      _db.execSQL("DELETE FROM `private`");
      _db.execSQL("DELETE FROM `recycle_bin`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a DELETE throws. The transaction is ended, rolled back if it was never marked
      // successful, and enforcement is switched back on so later writes cascade again.
      super.endTransaction();
      _db.execSQL("PRAGMA foreign_keys = TRUE");
      // Copies write-ahead log contents back into the main file so that VACUUM can shrink it. The
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It is skipped if the caller had one open, and the
      // rows are then still deleted but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FolderDao getFolderDao() {
    // The first check reads the volatile field without locking, so calls after the DAO exists
    // never block.
    if (_folderDao != null) {
      return _folderDao;
    } else {
      // The second check under the lock stops two threads that both saw null from building two
      // instances. The other getters below follow the same pattern.
      synchronized(this) {
        if(_folderDao == null) {
          _folderDao = new FolderDaoImpl(this);
        }
        return _folderDao;
      }
    }
  }

  @Override
  public VideoDao getVideoDao() {
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDaoImpl(this);
        }
        return _videoDao;
      }
    }
  }

  @Override
  public PrivateDao getPrivateDao() {
    if (_privateDao != null) {
      return _privateDao;
    } else {
      synchronized(this) {
        if(_privateDao == null) {
          _privateDao = new PrivateDaoImpl(this);
        }
        return _privateDao;
      }
    }
  }

  @Override
  public RecycleBinDao getRecycleBinDao() {
    if (_recycleBinDao != null) {
      return _recycleBinDao;
    } else {
      synchronized(this) {
        if(_recycleBinDao == null) {
          _recycleBinDao = new RecycleBinDaoImpl(this);
        }
        return _recycleBinDao;
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no table is an FTS shadow table and no views depend on these tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only writes to these four named tables trigger invalidation. A new table must be added here
    // as well as to the schema code above.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "folder","video","private","recycle_bin");
  }
}
