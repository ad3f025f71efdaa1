/*
 * Subclasses supply the typed read of the preference. The base class reads the value when the
 * LiveData becomes active and, while it is observed, reads it again on each change to its key. It
 * unregisters the listener when it goes inactive.
 */
package com.eldarel.videostreaming.helper

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * A LiveData that holds one preference and follows its changes while it is observed.
 */
abstract class SharedPreferenceLiveData<T>(
    protected val sharedPrefs: SharedPreferences,
    private val key: String,
    private val defValue: T
) : LiveData<T>() {

    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly.
     */
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (changedKey == key) {
                value = getValueFromPreferences(key, defValue)
            }
        }

    abstract fun getValueFromPreferences(key: String, defValue: T): T

    override fun onActive() {
        super.onActive()
        // Read again on each activation, so a change made while inactive still reaches new
        // observers.
        value = getValueFromPreferences(key, defValue)
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onInactive()
    }
}
