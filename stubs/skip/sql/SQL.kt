// Stand-in for skip.sql, Skip's SQLite layer (no registry serves it): only the members that this
// project calls, handing the work on to android.database.sqlite.
package skip.sql

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import skip.foundation.SkipLogger
import skip.lib.Array

enum class SQLiteConfiguration { platform }

class SQLValue internal constructor(internal val value: Any?) {
    val integerValue: Long? get() = value as? Long

    companion object {
        fun integer(value: Long) = SQLValue(value)
        fun text(value: String) = SQLValue(value)
    }
}

private fun Array<SQLValue>.bindings() = map { it.value }.toTypedArray()

/// ":memory:" opens an in-memory database, any other path a file.
class SQLContext(path: String, flags: OpenFlags, logLevel: SkipLogger.LogType, configuration: SQLiteConfiguration) {
    private val db = SQLiteDatabase.openDatabase(path, null, flags.rawValue)

    class OpenFlags(val rawValue: Int) {
        companion object {
            val readWrite = OpenFlags(SQLiteDatabase.OPEN_READWRITE)
            val create = OpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY)
            fun of(vararg flags: OpenFlags) = OpenFlags(flags.fold(0) { all, flag -> all or flag.rawValue })
        }
    }

    /// Rows changed by the last INSERT, UPDATE or DELETE.
    val changes: Long get() = DatabaseUtils.longForQuery(db, "SELECT changes()", null)

    fun exec(sql: String, parameters: Array<SQLValue> = Array()) = db.execSQL(sql, parameters.bindings())

    fun query(sql: String): Array<Array<SQLValue>> = db.rawQuery(sql, null).use { cursor ->
        val rows = Array<Array<SQLValue>>()
        while (cursor.moveToNext()) {
            rows.append(Array((0 until cursor.columnCount).mapTo(ArrayList()) { SQLValue(value(cursor, it)) }))
        }
        rows
    }

    fun prepare(sql: String) = SQLStatement(db, sql)

    /// Commits when the block returns, rolls back when it throws.
    fun <T> transaction(block: () -> T): T {
        db.beginTransaction()
        try {
            return block().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }
}

private fun value(cursor: Cursor, column: Int): Any? = when (cursor.getType(column)) {
    Cursor.FIELD_TYPE_NULL -> null
    Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(column)
    else -> cursor.getString(column)
}

/// Runs its SQL as an update, or steps through the rows that it selects.
class SQLStatement internal constructor(private val db: SQLiteDatabase, private val sql: String) {
    private var cursor: Cursor? = null

    fun reset() {
        cursor?.close()
        cursor = null
    }

    fun update(parameters: Array<SQLValue>) = db.execSQL(sql, parameters.bindings())

    fun next(): Boolean = (cursor ?: db.rawQuery(sql, null).also { cursor = it }).moveToNext()

    fun string(at: Int): String? = cursor?.getString(at)

    fun close() = reset()
}
