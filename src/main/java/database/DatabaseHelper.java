/*
 * Wraps one SQLite file with three tables, created and seeded on first use. Every query method
 * brackets its own work with open() and close(), so the shared database field is set only while
 * some call holds it, and one connection stays open until the last user closes it. Bookmarks
 * behave as if keyed by pose id: adding one replaces the old one, and removing deletes every row
 * for that pose.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtarix.models.BookmarkModel;

import enums.Orientation;

/**
 * The app's local store: Bookmarks, Records (saved photos) and OfflineKeywords (the keyword list
 * used when the server cannot be reached). Callers wrap their work in open() and close(); the
 * calls are counted, so a close on one thread does not close the database under another thread
 * that opened it too.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "poses.db";
    /**
     * Raising this runs onUpgrade, which drops all three tables, so saved bookmarks and records
     * are lost.
     */
    private static final int VERSION = 1;

    /**
     * The keywords a search can fall back on: the object labels the scan keeps, plus the two
     * labels made from person counts.
     */
    private static final String[] OFFLINE_KEYWORDS = {
            "bicycle", "car", "motorcycle", "bench", "boat", "cat", "dog", "horse", "backpack",
            "umbrella", "tie", "skis", "snowboard", "sports ball", "skateboard", "surfboard",
            "sport racket", "wine glass", "bottle", "cup", "pizza", "donut", "cake", "chair", "couch",
            "potted plant", "vase", "dining table", "cell phone", "book", "teddy bear",
            "2 person", "group"
    };

    /**
     * Valid between open() and close().
     */
    public SQLiteDatabase database;
    private int openCount;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, poseId INTEGER, "
                + "orientation INTEGER, image TEXT, overlay TEXT, thumbnail TEXT, credit TEXT)");
        db.execSQL("CREATE TABLE Records (id INTEGER PRIMARY KEY AUTOINCREMENT, poseId INTEGER, "
                + "poseImage TEXT, ogFilePath TEXT, editedFilePath TEXT)");
        db.execSQL("CREATE TABLE OfflineKeywords (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
        // Seeds all 33 entries inside the transaction that SQLiteOpenHelper wraps around onCreate.
        for (String keyword : OFFLINE_KEYWORDS) {
            ContentValues values = new ContentValues();
            values.put("title", keyword);
            db.insert("OfflineKeywords", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Bookmarks");
        db.execSQL("DROP TABLE IF EXISTS Records");
        db.execSQL("DROP TABLE IF EXISTS OfflineKeywords");
        onCreate(db);
    }

    public synchronized void open() {
        // Returns the same open database while the helper is open, so nested opens share one
        // connection.
        this.database = getWritableDatabase();
        this.openCount++;
    }

    /**
     * Closes the database once every open() has been matched. Extra calls do nothing.
     */
    @Override
    public synchronized void close() {
        // Example: two opens make the count 2. The first close drops it to 1 and keeps the
        // database open; the second reaches 0, closes it and clears the field.
        if (this.openCount > 0 && --this.openCount == 0) {
            super.close();
            this.database = null;
        }
    }

    public boolean isBookmarked(long poseId) {
        // Opened per call, so this works whether or not a caller already holds the database.
        open();
        try {
            Cursor cursor = this.database.query("Bookmarks", new String[]{"id"}, "poseId=?",
                    new String[]{String.valueOf(poseId)}, null, null, null);
            try {
                // moveToFirst is true when at least one bookmark row has this pose id.
                return cursor.moveToFirst();
            } finally {
                // The inner finally closes the cursor before the outer one closes the database.
                cursor.close();
            }
        } finally {
            close();
        }
    }

    /**
     * Stores the bookmark under its pose id, replacing an earlier bookmark of the same pose.
     */
    public void addBookmark(BookmarkModel bookmark) {
        // The values are built before open(), so the database is held only for the write.
        ContentValues values = new ContentValues();
        values.put("poseId", bookmark.getPoseId());
        // Stored as 1 for LAND_SCAPE and 0 for any other orientation.
        values.put("orientation", bookmark.getOrientation() == Orientation.LAND_SCAPE ? 1 : 0);
        values.put("image", bookmark.getImage());
        values.put("overlay", bookmark.getOverlay());
        values.put("thumbnail", bookmark.getThumbnail());
        values.put("credit", bookmark.getCredit());
        open();
        try {
            this.database.beginTransaction();
            try {
                // poseId has no unique constraint, so this delete is what keeps one row per pose;
                // the transaction applies the delete and the insert together or not at all.
                this.database.delete("Bookmarks", "poseId=?", new String[]{String.valueOf(bookmark.getPoseId())});
                this.database.insert("Bookmarks", null, values);
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            close();
        }
    }

    public void removeBookmark(long poseId) {
        open();
        try {
            // Deletes every row with this pose id; no matching row is not an error.
            this.database.delete("Bookmarks", "poseId=?", new String[]{String.valueOf(poseId)});
        } finally {
            close();
        }
    }
}
