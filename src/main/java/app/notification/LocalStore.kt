/*
 * Wraps the private "local_store" preferences file in one process-wide instance that saves and
 * reads strings by key.
 */
package app.notification

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Small key-value store of the app (for example the messaging token under "token"), kept in
 * SharedPreferences. The Application calls init once; everything else goes through getInstance.
 */
class LocalStore private constructor(private val preferences: SharedPreferences) {

    fun save(key: String, value: String) {
        // apply updates memory at once and writes to disk later, so a following getString already
        // sees the value.
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String? = preferences.getString(key, null)

    companion object {
        private lateinit var store: LocalStore

        fun init(application: Application) {
            store = LocalStore(application.getSharedPreferences("local_store", Context.MODE_PRIVATE))
        }

        // Before init has run this throws, because store is still unset.
        fun getInstance(): LocalStore = store
    }
}
