/*
 * Persists the user's selected currency codes in a SQLite table through an actor that runs each
 * operation on its isolated context against one SQLContext. Every public operation first calls
 * initializeSchema, which creates or migrates the schema once and caches the outcome. Later calls
 * then return at once or rethrow the first failure. Inserts and deletes post a
 * selectedCurrenciesDidChange notification carrying the affected codes. Reads walk a prepared
 * statement and close it in a finally block.
 */
package sats.price

import skip.foundation.Date
import skip.foundation.Notification
import skip.foundation.NotificationCenter
import skip.foundation.SkipLogger
import skip.foundation.URL
import skip.lib.Actor
import skip.lib.Array
import skip.lib.Error
import skip.lib.Int
import skip.lib.Result
import skip.lib.arrayOf
import skip.lib.aserror
import skip.lib.sref
import skip.sql.SQLContext
import skip.sql.SQLValue
import skip.sql.SQLiteConfiguration
import kotlin.coroutines.CoroutineContext

/// Handle reading and writing of selected currencies to a DB.

class SatsPriceModel(url: URL? = null) : Actor {
    override val isolatedContext: CoroutineContext = Actor.isolatedContext()
    /**
     * Opened once in init and shared by every operation below.
     */
    internal val ctx: SQLContext
    /**
     * Null means initialization has not yet been attempted; otherwise holds the cached success or
     * failure.
     */
    private var schemaInitializationResult: Result<Unit, Error>? = null

    init {
        // Without a URL the database lives only in memory, so selections last only as long as this
        // object.
        val path = url?.path ?: ":memory:"
        ctx = SQLContext(path, SQLContext.OpenFlags.of(SQLContext.OpenFlags.readWrite, SQLContext.OpenFlags.create), SkipLogger.LogType.info, SQLiteConfiguration.platform)
    }


    /// One-time initialization of the DB schema.
    private suspend fun initializeSchema(): Unit = Actor.run(this) {
        // A cached failure is rethrown rather than retried, so one broken migration fails every
        // later call the same way.
        when (val result = schemaInitializationResult) {
            is Result.SuccessCase -> return@run
            is Result.FailureCase -> throw result.associated0 as Throwable
            null -> { }
        }
        try {
            var version = currentSchemaVersion()
            // Each migration step takes the version returned by the previous step; a new step
            // would chain with v = 2.
            version = migrateSchema(v = 1L, current = version, ddl = "CREATE TABLE SelectedCurrency (currencyCode TEXT PRIMARY KEY NOT NULL)")
            schemaInitializationResult = Result.success(Unit)
        } catch (error: Throwable) {
            val err = error.aserror()
            schemaInitializationResult = Result.failure(err)
            throw err as Throwable
        }
    }

    private suspend fun currentSchemaVersion(): Long = Actor.run(this) {
        // Ensure version table exists
        ctx.exec("CREATE TABLE IF NOT EXISTS SchemaVersion (id INTEGER PRIMARY KEY, version INTEGER)")
        // Ensure a row exists
        ctx.exec("INSERT OR IGNORE INTO SchemaVersion (id, version) VALUES (0, 0)")
        // Fetch the row
        val result = ctx.query("SELECT version FROM SchemaVersion").first?.first
        var version: Long = 0 // initial
        if (result != null) {
            // A NULL version column is treated as version 0.
            version = result.integerValue ?: 0
        }
        return@run version
    }

    private suspend fun migrateSchema(v: Long, current: Long, ddl: String): Long = Actor.run(this) {
        // For example, current 1 and v 1 returns 1 without running the DDL.
        if (current >= v) return@run current
        val start = Date.now.sref()
        // The DDL and the version bump commit together, so a failure leaves the stored version
        // unchanged.
        ctx.transaction {
            ctx.exec(ddl)
            ctx.exec("UPDATE SchemaVersion SET version = ?", arrayOf(SQLValue.integer(v)))
        }
        val end = Date.now
        // The duration is the difference of two timeIntervalSince1970 values, so it is in seconds.
        logger.log("Updated database schema to ${v} in ${end.timeIntervalSince1970 - start.timeIntervalSince1970}")
        return@run v
    }

    suspend fun deleteSelectedCurrency(currencyCode: String): kotlin.Int = Actor.run(this) {
        initializeSchema()
        ctx.exec("DELETE FROM SelectedCurrency WHERE currencyCode = ?", arrayOf(SQLValue.text(currencyCode)))
        // Posted even when no row matched; newValue holds the code that was removed.
        NotificationCenter.default.post(name = Notification.Name.selectedCurrenciesDidChange,
            object_ = SelectedCurrenciesChange(newValue = arrayOf(currencyCode)))

        // Reports the rows changed by the DELETE, which is 0 or 1 since currencyCode is the
        // primary key.
        return@run Int(ctx.changes)
    }

    companion object {
        /**
         * The single value binds to the one placeholder in the INSERT statement.
         */
        private fun bindingValues(currency: SelectedCurrency): Array<SQLValue> {
            return arrayOf(SQLValue.text(currency.currencyCode))
        }
    }

    suspend fun insert(selectedCurrency: SelectedCurrency): Array<SelectedCurrency> = Actor.run(this) {
        initializeSchema()

        // Because currencyCode is the primary key, inserting an existing code fails and throws
        // before the notification is posted.
        val statement =  ctx.prepare("INSERT INTO SelectedCurrency (currencyCode) VALUES (?)")
        try {
            val currencies = arrayOf<SelectedCurrency>()
            ctx.transaction {
                statement.reset()
                statement.update(bindingValues(selectedCurrency))
                // The returned array holds only the currency just inserted.
                currencies.append(selectedCurrency)
            }

            NotificationCenter.default.post(name = Notification.Name.selectedCurrenciesDidChange,
                object_ = SelectedCurrenciesChange(oldValue = currencies))

            return@run currencies.sref()
        }
        finally {
            // Close errors are logged rather than thrown, so they cannot replace the insert's own
            // result or error.
            try {
                statement.close()
            } catch (error: Throwable) {
                val err = error.aserror()
                logger.warning("Failed to close statement: $err")
            }
        }
    }

    suspend fun selectedCurrencies(): Array<SelectedCurrency> = Actor.run(this) {
        try {
            initializeSchema()
            val statement = ctx.prepare("SELECT currencyCode FROM SelectedCurrency")
            try {
                var currencies = arrayOf<SelectedCurrency>()
                while (statement.next()) {
                    // A NULL column becomes an empty currency code instead of being skipped.
                    val currencyCode = statement.string(at = 0) ?: ""

                    currencies.append(SelectedCurrency(currencyCode = currencyCode))
                }

                return@run currencies.sref()
            }
            finally {
                try {
                    statement.close()
                } catch (error: Throwable) {
                    val err = error.aserror()
                    logger.warning("Failed to close statement: $err")
                }
            }
        } catch (error: Throwable) {
            val err = error.aserror()
            // Logs the failure and then rethrows it, so callers still see the error.
            logger.error("Failed to get selected currencies from DB. Error: $err")
            throw err as Throwable
        }
    }
}
