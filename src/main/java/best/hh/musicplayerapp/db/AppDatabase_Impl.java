/*
 * Opens the database with a single items table at version 3. On the first open it creates the
 * table, and on later opens it checks the table against the expected columns. createOpenHelper
 * wraps a RoomOpenHelper delegate in the configured factory, and the invalidation tracker watches
 * items. clearAllTables empties items, then checkpoints and vacuums the file. getContentDataDAO
 * lazily creates one DAO for the whole database.
 */
package best.hh.musicplayerapp.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's implementation of AppDatabase, in the form its compiler generates; Room.databaseBuilder
 * finds it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile lets the unlocked read in getContentDataDAO see a fully built instance.
  private volatile ContentDataDAO _contentDataDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The hash string written into room_master_table by createAllTables is the same one passed at
    // the end here; RoomOpenHelper compares them on open to detect a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // pkId is the only key, and every other column is nullable, which onValidateSchema must
        // mirror.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `items` (`pkId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `videoId` TEXT, `titleOrigin` TEXT, `title` TEXT, `description` TEXT, `thumbnails` TEXT, `channelId` TEXT, `singer` TEXT, `videoName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row under that id, however often it runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96954aad8805d3f1458c73205d80a5aa')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `items`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added to the builder, and each gets the event in the
        // order added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is kept before the tracker is initialised on it, and both happen before
        // the user callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsItems = new HashMap<String, TableInfo.Column>(10);
        // pkId is declared with primary-key position 1 and not-null false, matching what SQLite
        // reports for the CREATE statement.
        _columnsItems.put("pkId", new TableInfo.Column("pkId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        for (String _name : new String[] {"videoId", "titleOrigin", "title", "description", "thumbnails", "channelId", "singer", "videoName"}) {
          _columnsItems.put(_name, new TableInfo.Column(_name, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final TableInfo _infoItems = new TableInfo("items", _columnsItems, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingItems = TableInfo.read(_db, "items");
        // Any difference returns a failed result whose text lists the expected and found table,
        // and RoomOpenHelper turns it into an error.
        if (! _infoItems.equals(_existingItems)) {
          return new RoomOpenHelper.ValidationResult(false, "items(best.hh.musicplayerapp.db.ContentDataEntity).\n"
                  + " Expected:\n" + _infoItems + "\n"
                  + " Found:\n" + _existingItems);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "96954aad8805d3f1458c73205d80a5aa", "96954aad8805d3f1458c73205d80a5aa");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "items");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `items`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, and VACUUM only when no outer transaction
      // is open, since SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContentDataDAO getContentDataDAO() {
    // Double-checked locking: the lock is taken only while the DAO is still null.
    if (_contentDataDAO != null) {
      return _contentDataDAO;
    } else {
      synchronized(this) {
        if(_contentDataDAO == null) {
          _contentDataDAO = new ContentDataDAO_Impl(this);
        }
        return _contentDataDAO;
      }
    }
  }
}
