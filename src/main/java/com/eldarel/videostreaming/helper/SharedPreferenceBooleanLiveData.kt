/*
 * Boolean variant of SharedPreferenceLiveData: reads key with getBoolean, giving defValue when the
 * key is absent.
 */
package com.eldarel.videostreaming.helper

import android.content.SharedPreferences

class SharedPreferenceBooleanLiveData(sharedPrefs: SharedPreferences, key: String, defValue: Boolean) :
    SharedPreferenceLiveData<Boolean>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: Boolean): Boolean {
        return sharedPrefs.getBoolean(key, defValue)
    }
}
