/*
 * Base for preference stores: a subclass names its file through prefName, and the prefs getter
 * opens that file once from the application context and caches it. The protected typed getters
 * read with a default, and the setters write through apply.
 */
package com.eldarel.videostreaming.helper

import android.content.Context
import android.content.SharedPreferences
import com.eldarel.videostreaming.App

abstract class BasePrefs {

    abstract val prefName: String
    private var sPrefs: SharedPreferences? = null

    /**
     * Opened on first access, so prefName must already return its final value at that point; later
     * calls reuse the cached instance.
     */
    protected val prefs: SharedPreferences
        get() {
            if (sPrefs == null) {
                sPrefs = App.appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            }
            return sPrefs!!
        }

    protected fun getString(key: String, defValue: String): String {
        return prefs.getString(key, defValue) ?: defValue
    }

    protected fun putString(key: String, value: String?) {
        // A null value removes the key, per SharedPreferences.Editor.
        prefs.edit().putString(key, value).apply()
    }

    protected fun getInt(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }

    protected fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    protected fun getFloat(key: String, defValue: Float): Float {
        return prefs.getFloat(key, defValue)
    }

    protected fun putFloat(key: String, value: Float) {
        prefs.edit().putFloat(key, value).apply()
    }

    protected fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    protected fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    protected fun clearPrefs(): Boolean {
        // Wipes every key with commit, which blocks until written and returns whether it
        // succeeded, unlike the apply-based setters.
        return prefs.edit().clear().commit()
    }
}
