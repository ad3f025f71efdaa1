/*
 * String-set variant of SharedPreferenceLiveData: reads key with getStringSet, giving defValue
 * when it is absent and an empty set if the read yields null.
 */
package com.eldarel.videostreaming.helper

import android.content.SharedPreferences

class SharedPreferenceStringSetLiveData(
    sharedPrefs: SharedPreferences,
    key: String,
    defValue: Set<String>
) : SharedPreferenceLiveData<Set<String>>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: Set<String>): Set<String> {
        return sharedPrefs.getStringSet(key, defValue) ?: emptySet()
    }

}
