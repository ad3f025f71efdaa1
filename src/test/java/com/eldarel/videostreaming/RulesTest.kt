/*
 * Checks three app rules without opening a screen: how the content adapters shorten card titles,
 * which strings count as phone numbers, and how SharedPrefUtils keeps chosen languages across a
 * logout.
 */
package com.eldarel.videostreaming

import com.eldarel.videostreaming.adapter.MoviesAdapter
import com.eldarel.videostreaming.adapter.SongAdapter
import com.eldarel.videostreaming.adapter.VideosAdapter
import com.eldarel.videostreaming.adapter.WatchLaterAdapter
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.helper.isValidPhoneNumber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest : AppTest() {

    @Test
    fun contentTitlesAreShortenedAtWholeWordsToTheirCardsLimit() {
        val title = "The Quick Brown Fox Jumps Over"
        // The shortened title, with its three dots, must fit the limit. "The Quick Brown Fox
        // Jumps" is 25 characters, or 28 with dots, so the cut falls back one word to 19 + 3 = 22.
        assertEquals("The Quick Brown Fox...", MoviesAdapter().mSplitTitleString(title, 25))
        assertEquals("The Quick Brown Fox...", WatchLaterAdapter(contentBaseCatagoryType = "").mSplitTitleString(title, 25))
        assertEquals("The Quick Brown Fox...", SongAdapter().mSplitTitleString(title, 22))
        assertEquals(title, VideosAdapter().mSplitTitleString(title, 30))
        assertEquals("aaaa...", VideosAdapter().mSplitTitleString("aaaa bbbb cccc", 10))
        // When even the first word is too long, the cut falls inside it: 9 letters plus 3 dots
        // make 12.
        assertEquals("Supercali...", MoviesAdapter().mSplitTitleString("Supercalifragilistic film", 12))
    }

    @Test
    fun phoneNumbersNeedTenCharactersOfAPhonePattern() {
        assertTrue("9876543210".isValidPhoneNumber())
        // Spaces around the digits do not count against the ten.
        assertTrue(" 9876543210 ".isValidPhoneNumber())
        assertFalse("987654321".isValidPhoneNumber())
        assertFalse("phonenumber".isValidPhoneNumber())
    }

    @Test
    fun languagesAreSavedInOrderAndClearedAtLogout() {
        assertEquals(emptyList<Int>(), SharedPrefUtils.getLanguageIds())
        SharedPrefUtils.setLanguageIds(mutableListOf(3, 1))
        SharedPrefUtils.setLanguages(mutableListOf("Tamil", "Hindi"))
        assertTrue(SharedPrefUtils.isLanguageSet())
        assertEquals(listOf(3, 1), SharedPrefUtils.getLanguageIds())
        assertEquals("Tamil, Hindi", SharedPrefUtils.getLanguagesCommaSeparatedString())

        SharedPrefUtils.logout()
        assertFalse(SharedPrefUtils.isLanguageSet())
        assertEquals(emptyList<Int>(), SharedPrefUtils.getLanguageIds())
        // Logout clears the languages but leaves the intro marked done, so the launcher next sends
        // the user to login instead of the intro.
        assertTrue(SharedPrefUtils.isIntroDone)
    }
}
