/*
 * Long variant of SharedPreferenceLiveData: reads key with getLong, giving defValue when the key
 * is absent.
 */
package com.eldarel.videostreaming.helper

import android.content.SharedPreferences

class SharedPreferenceLongLiveData(sharedPrefs: SharedPreferences, key: String, defValue: Long) :
    SharedPreferenceLiveData<Long>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: Long): Long {
        return sharedPrefs.getLong(key, defValue)
    }
}
