/*
 * Imitates a media content provider for tests: add writes rows into an images table in an
 * in-memory SQLite database, and query reads that table with the caller's projection, selection
 * and sort order. openFile waits on gate, looks up the _data path for the id at the end of the URI
 * and opens that file read-only. add and the other calls need onCreate to have run first, since it
 * sets up db.
 */
package cc.pridario.app

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * Test-side stand-in for the device's media store: images in an in-memory SQLite table, whose
 * files are served by id.
 */
class TestMediaProvider : ContentProvider() {
    /**
     * While true, check makes each query throw IllegalStateException instead of reading the table.
     */
    var failQueries = false
    /** Files are served only once this is open. */
    var gate = CountDownLatch(0)
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, date_added INTEGER, is_pending INTEGER, _data TEXT)")
        return true
    }

    fun add(id: Long, dateAdded: Long, file: File, pending: Boolean = false) {
        db.execSQL("INSERT INTO images VALUES (?, ?, ?, ?)", arrayOf(id, dateAdded, if (pending) 1 else 0, file.path))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        check(!failQueries) { "media store unavailable" }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Blocks the calling thread until the latch reaches zero; the default count of zero passes
        // at once.
        gate.await()
        val path = db.rawQuery("SELECT _data FROM images WHERE _id = ?", arrayOf(ContentUris.parseId(uri).toString())).use {
            it.moveToFirst()
            it.getString(0)
        }
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String = "image/png"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
