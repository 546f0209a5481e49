/*
 * Stores song entries in the `items` table of a Room database and reads them back as
 * ContentDataEntity objects. The constructor builds three statement adapters once:
 * insert-or-replace, delete by pkId, and update by pkId. Each write method wraps its adapter call
 * in a transaction on the shared db, so a batch either commits as a whole or rolls back. Each read
 * method acquires a pooled query, runs it, copies each cursor row column by column into a new
 * entity, and closes the cursor and releases the query in a finally block.
 */
package best.hh.musicplayerapp.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields use raw types, so passing typed entities to them raises unchecked warnings,
 * which this annotation hides.
 */
@SuppressWarnings("unchecked")
public final class ContentDataDAO_Impl implements ContentDataDAO {
  /**
   * All adapters and queries run against this database, and every method shares its transaction
   * state.
   */
  private final RoomDatabase db;

  /**
   * Used only by insert; its SQL and bind order are fixed when the DAO is constructed.
   */
  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public ContentDataDAO_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<ContentDataEntity>(db) {
      public String createQuery() {
        // With OR REPLACE, a row whose key already exists is deleted and rewritten rather than
        // raising a conflict. Binding NULL to the autoGenerate key makes SQLite assign a new pkId.
        return "INSERT OR REPLACE INTO `items`(`pkId`,`id`,`videoId`,`titleOrigin`,`title`,`description`,`thumbnails`,`channelId`,`singer`,`videoName`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the ten fields in the same order as the column list, with 1-based placeholders:
      // index 1 is pkId and index 10 is videoName. A null field binds SQL NULL because bindLong
      // takes a primitive, and unboxing a null Long would throw.
      public void bind(SupportSQLiteStatement stmt, ContentDataEntity value) {
        // A null pkId lets the database pick a new key; a set pkId overwrites that row through
        // REPLACE.
        if (value.pkId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.pkId);
        }
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.id);
        }
        if (value.videoId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.videoId);
        }
        if (value.titleOrigin == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.titleOrigin);
        }
        if (value.title == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.description);
        }
        if (value.thumbnails == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbnails);
        }
        if (value.channelId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.channelId);
        }
        if (value.singer == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.singer);
        }
        if (value.videoName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.videoName);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ContentDataEntity>(db) {
      public String createQuery() {
        // Only the primary key identifies the row. A null pkId binds NULL, and `pkId = NULL`
        // matches no row in SQL, so nothing is deleted.
        return "DELETE FROM `items` WHERE `pkId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, ContentDataEntity value) {
        if (value.pkId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.pkId);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ContentDataEntity>(db) {
      public String createQuery() {
        // pkId is both set and matched, so a row whose key is absent updates nothing. OR ABORT
        // makes a constraint conflict abort the statement.
        return "UPDATE OR ABORT `items` SET `pkId` = ?,`id` = ?,`videoId` = ?,`titleOrigin` = ?,`title` = ?,`description` = ?,`thumbnails` = ?,`channelId` = ?,`singer` = ?,`videoName` = ? WHERE `pkId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, ContentDataEntity value) {
        if (value.pkId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.pkId);
        }
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.id);
        }
        if (value.videoId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.videoId);
        }
        if (value.titleOrigin == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.titleOrigin);
        }
        if (value.title == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.description);
        }
        if (value.thumbnails == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbnails);
        }
        if (value.channelId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.channelId);
        }
        if (value.singer == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.singer);
        }
        if (value.videoName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.videoName);
        }
        // The eleventh placeholder is the WHERE key; it gets the same value as position 1, so the
        // key column keeps its value.
        if (value.pkId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.pkId);
        }
      }
    };
  }

  /**
   * The whole list goes in one transaction: if any row throws, setTransactionSuccessful is skipped
   * and endTransaction rolls back every row of the batch. The assert rejects a call made while a
   * suspending (coroutine) transaction is open on this database.
   */
  public void insert(List<ContentDataEntity> entity) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      insertionAdapter.insert(entity);
      // Marking success before endTransaction is what makes the commit happen; an exception from
      // insert skips this line.
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  public void delete(ContentDataEntity entity) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // handle runs the DELETE once for this entity; the count of rows it affected is ignored.
      deletionAdapter.handle(entity);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  public void update(ContentDataEntity... entity) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // handleMultiple binds and runs the UPDATE once per array element, all inside this
      // transaction. An empty array updates nothing and still commits.
      updateAdapter.handleMultiple(entity);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  /**
   * Runs the interface's default insertAndGet inside one transaction, so the writes it makes
   * through this DAO commit together. The result is returned only after success is marked.
   */
  public List<ContentDataEntity> insertAndGet(List<List<ContentDataEntity>> items) {
    this.db.beginTransaction();
    try {
      // The default body is given this DAO as its receiver, so its calls go to the methods of this
      // class.
      List<ContentDataEntity> _result = ContentDataDAO.DefaultImpls.insertAndGet(ContentDataDAO_Impl.this, items);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  /**
   * Returns one row, or null when the table is empty. There is no ORDER BY, so which row comes
   * back is left to SQLite.
   */
  public ContentDataEntity getAnyItem() {
    final String _sql = "SELECT * FROM items LIMIT 1";
    // Zero arguments, since the SQL has no placeholders; the pooled query is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false);
    try {
      // Column positions are looked up once by name. getColumnIndexOrThrow throws if the table
      // lacks a column.
      final int _cursorIndexOfPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "pkId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfTitleOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "titleOrigin");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfThumbnails = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfSinger = CursorUtil.getColumnIndexOrThrow(_cursor, "singer");
      final int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoName");
      final ContentDataEntity _result;
      // moveToFirst returns false on an empty result, which leads to the null return.
      if(_cursor.moveToFirst()) {
        _result = new ContentDataEntity();
        // pkId and id are Long, so a NULL column must be checked first; getLong would give 0
        // instead of null.
        if (_cursor.isNull(_cursorIndexOfPkId)) {
          _result.pkId = null;
        } else {
          _result.pkId = _cursor.getLong(_cursorIndexOfPkId);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        // getString already returns null for a NULL column, so the string fields need no isNull
        // check.
        _result.videoId = _cursor.getString(_cursorIndexOfVideoId);
        _result.titleOrigin = _cursor.getString(_cursorIndexOfTitleOrigin);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.thumbnails = _cursor.getString(_cursorIndexOfThumbnails);
        _result.channelId = _cursor.getString(_cursorIndexOfChannelId);
        _result.singer = _cursor.getString(_cursorIndexOfSinger);
        _result.videoName = _cursor.getString(_cursorIndexOfVideoName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every row into memory; an empty table gives an empty list, not null.
   */
  public List<ContentDataEntity> getItems() {
    final String _sql = "SELECT * FROM items";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false);
    try {
      final int _cursorIndexOfPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "pkId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfTitleOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "titleOrigin");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfThumbnails = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfSinger = CursorUtil.getColumnIndexOrThrow(_cursor, "singer");
      final int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoName");
      // getCount sets the initial capacity, so the list does not regrow while it fills.
      final List<ContentDataEntity> _result = new ArrayList<ContentDataEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final ContentDataEntity _item;
        _item = new ContentDataEntity();
        if (_cursor.isNull(_cursorIndexOfPkId)) {
          _item.pkId = null;
        } else {
          _item.pkId = _cursor.getLong(_cursorIndexOfPkId);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.videoId = _cursor.getString(_cursorIndexOfVideoId);
        _item.titleOrigin = _cursor.getString(_cursorIndexOfTitleOrigin);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.thumbnails = _cursor.getString(_cursorIndexOfThumbnails);
        _item.channelId = _cursor.getString(_cursorIndexOfChannelId);
        _item.singer = _cursor.getString(_cursorIndexOfSinger);
        _item.videoName = _cursor.getString(_cursorIndexOfVideoName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters by exact, case-sensitive equality on singer. A null argument binds NULL, and `singer =
   * NULL` is never true, so it returns an empty list rather than the rows with no singer.
   */
  public List<ContentDataEntity> getItemsBySinger(String singerParam) {
    final String _sql = "SELECT * FROM items WHERE singer = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind positions are 1-based, matching the single placeholder.
    int _argIndex = 1;
    if (singerParam == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, singerParam);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false);
    try {
      final int _cursorIndexOfPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "pkId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfTitleOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "titleOrigin");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfThumbnails = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfSinger = CursorUtil.getColumnIndexOrThrow(_cursor, "singer");
      final int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoName");
      // The rows are mapped the same way as in getItems.
      final List<ContentDataEntity> _result = new ArrayList<ContentDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContentDataEntity _item;
        _item = new ContentDataEntity();
        if (_cursor.isNull(_cursorIndexOfPkId)) {
          _item.pkId = null;
        } else {
          _item.pkId = _cursor.getLong(_cursorIndexOfPkId);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.videoId = _cursor.getString(_cursorIndexOfVideoId);
        _item.titleOrigin = _cursor.getString(_cursorIndexOfTitleOrigin);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.thumbnails = _cursor.getString(_cursorIndexOfThumbnails);
        _item.channelId = _cursor.getString(_cursorIndexOfChannelId);
        _item.singer = _cursor.getString(_cursorIndexOfSinger);
        _item.videoName = _cursor.getString(_cursorIndexOfVideoName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
