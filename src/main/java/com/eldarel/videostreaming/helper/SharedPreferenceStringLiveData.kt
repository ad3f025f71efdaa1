/*
 * String variant of SharedPreferenceLiveData: reads key with getString, giving defValue when it is
 * absent and an empty string if the read comes back null.
 */
package com.eldarel.videostreaming.helper

import android.content.SharedPreferences

class SharedPreferenceStringLiveData(sharedPrefs: SharedPreferences, key: String, defValue: String) :
    SharedPreferenceLiveData<String>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: String): String {
        return sharedPrefs.getString(key, defValue) ?: ""
    }
}
