/*
 * Wraps one SharedPreferences file with typed getters and setters and stores objects as Gson JSON
 * strings. init must run first; after it, every accessor returns that same instance. Writes use
 * apply, so they show in memory at once and reach disk in the background.
 */
package com.zentevik.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson

/**
 * The app's key-value store over SharedPreferences; objects are kept as JSON. One store, reached
 * as getInstance(), instance, holder.getInstance(), prefs() or prefs.holder().
 */
class PrefsManager private constructor(context: Context) {
    /**
     * Private mode keeps the file to this app.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun getBool(key: String, defaultValue: Boolean): Boolean = getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    /**
     * A null value stores null, which SharedPreferences treats as removing the key.
     */
    fun putObject(key: String, value: Any?) = putString(key, value?.let { gson.toJson(it) })

    fun save(key: String, value: Any?) = putObject(key, value)

    /**
     * An absent key gives null, and so does JSON that Gson can't read as the given type, instead
     * of throwing.
     */
    fun <T> getObject(key: String, type: Class<T>): T? =
        getString(key, null)?.let { json -> runCatching { gson.fromJson(json, type) }.getOrNull() }

    fun <T> get(key: String, type: Class<T>): T? = getObject(key, type)

    fun clear() = preferences.edit().clear().apply()

    /**
     * The instance-level getInstance and holder return this, so chains such as prefs.holder()
     * work.
     */
    fun getInstance(): PrefsManager = this

    fun holder(): PrefsManager = this

    companion object {
        /**
         * Any accessor called before init throws, because the lateinit store is still unset.
         */
        private lateinit var store: PrefsManager
        /**
         * Exposed only as LiveData, so outside code reads it through getPlayVideoState.
         */
        private val playVideoState = MutableLiveData<Boolean?>()

        fun init(context: Context) {
            // The store keeps the application context, so it holds no activity.
            store = PrefsManager(context.applicationContext)
        }

        fun getInstance(): PrefsManager = store

        @get:JvmName("instance")
        val instance: PrefsManager
            get() = store

        val holder: PrefsManager
            get() = store

        val prefs: PrefsManager
            get() = store

        fun prefs(): PrefsManager = store

        /** Whether feed videos play; null until a screen sets it. */
        fun getPlayVideoState(): LiveData<Boolean?> = playVideoState
    }
}
