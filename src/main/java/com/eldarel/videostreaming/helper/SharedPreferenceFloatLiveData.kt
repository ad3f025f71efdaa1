/*
 * Float variant of SharedPreferenceLiveData: reads key with getFloat, giving defValue when the key
 * is absent.
 */
package com.eldarel.videostreaming.helper

import android.content.SharedPreferences

class SharedPreferenceFloatLiveData(sharedPrefs: SharedPreferences, key: String, defValue: Float) :
    SharedPreferenceLiveData<Float>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: Float): Float {
        return sharedPrefs.getFloat(key, defValue)
    }
}
