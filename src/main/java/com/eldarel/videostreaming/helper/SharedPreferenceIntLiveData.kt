/*
 * Int variant of SharedPreferenceLiveData: reads key with getInt, giving defValue when the key is
 * absent.
 */
package com.eldarel.videostreaming.helper

import android.content.SharedPreferences

class SharedPreferenceIntLiveData(sharedPrefs: SharedPreferences, key: String, defValue: Int) :
    SharedPreferenceLiveData<Int>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: Int): Int {
        return sharedPrefs.getInt(key, defValue)
    }
}
