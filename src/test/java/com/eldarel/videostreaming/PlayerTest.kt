/*
 * Opens PlayerActivity for stub content ids and checks song and video playback, likes, watch
 * later, the notebook button, the fullscreen sensor listener and the related rows. open() starts
 * the activity with CONTENT_ID and waits until the content name is filled, which marks the
 * content's answer as applied. The stub server keeps like and watch-later state, so reopening the
 * same id shows the earlier taps. PlayerActivity holds its players in companion fields, which are
 * checked right after opening.
 */
package com.eldarel.videostreaming

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.videostreaming.activity.PlayerActivity
import com.eldarel.videostreaming.activity.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

class PlayerTest : AppTest() {

    private fun open(contentId: Int): PlayerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra(PlayerActivity.CONTENT_ID, contentId)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.tv_content_name).text.isNotEmpty() }
        return activity
    }

    private fun rows(activity: PlayerActivity) = activity.findViewById<RecyclerView>(R.id.rv_categories).adapter?.itemCount ?: 0

    @Test
    fun aSongPlaysWithItsDetailsLikesWatchLaterAndRelatedRows() {
        signIn()
        var activity = open(25)

        // Content 25 is a song: its url is a wav file, and the companion player field is set.
        assertTrue(activity.videoUrl!!.endsWith(".wav"))
        assertNotNull(PlayerActivity.player)
        assertTrue(activity.findViewById<TextView>(R.id.tv_language).text.isNotEmpty())
        waitFor { rows(activity) > 0 }
        // Each song card's spinner goes once its thumbnail has loaded.
        val related = activity.findViewById<RecyclerView>(R.id.rv_categories)
        // Every card of every related row is gathered, and each card's progress bar must be gone.
        val cards = (0 until related.childCount).map { related.getChildAt(it).findViewById<RecyclerView>(R.id.rv_content) }
            .flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) } }
        assertTrue(cards.isNotEmpty())
        waitFor { cards.all { it.findViewById<View>(R.id.progressBsnl).visibility == View.GONE } }
        // The like count is read before tapping, so the test can check that it rises by exactly
        // one.
        val likes = activity.findViewById<TextView>(R.id.tv_like).text.toString().toInt()
        assertFalse(activity.isLiked)

        activity.findViewById<View>(R.id.iv_like).performClick()
        waitFor { activity.isLiked }
        assertEquals((likes + 1).toString(), activity.findViewById<TextView>(R.id.tv_like).text.toString())
        assertTrue(activity.findViewById<View>(R.id.iv_like).isSelected)
        activity.findViewById<View>(R.id.iv_add_watch_later).performClick()
        waitFor { activity.isAddedToWatchLater }
        assertEquals(activity.getString(R.string.added_to_watch_later), activity.findViewById<TextView>(R.id.tv_watch_later).text)

        // A fresh screen for the same content must read both flags back from the server.
        activity = open(25)
        assertTrue(activity.isLiked)
        assertTrue(activity.isAddedToWatchLater)
    }

    @Test
    fun aVideoWithANotebookOpensItInTheWebView() {
        signIn()
        // Content 22 is a video with a notebook url, so its button shows and opens the web view.
        // Content 18 has none, so its button is hidden.
        val activity = open(22)

        assertNotNull(PlayerActivity.playerVideo)
        val notebook = activity.findViewById<Button>(R.id.btn_notebook)
        assertEquals(View.VISIBLE, notebook.visibility)
        notebook.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, next.component!!.className)
        assertEquals("https://example.org/notebook/1", next.getStringExtra("url"))
        assertEquals(View.GONE, open(18).findViewById<Button>(R.id.btn_notebook).visibility)
    }

    @Test
    fun theFullscreenPlayerStopsWatchingTheSensorWhenClosed() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra(PlayerActivity.CONTENT_ID, 22)
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent)
        // The accelerometer is added to the shadow SensorManager before setup, so it is there when
        // the activity looks for it.
        val sensors = shadowOf(controller.get().getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        controller.setup()
        waitFor { PlayerActivity.playerVideo != null }

        // Going fullscreen registers exactly one sensor listener, and destroying the activity must
        // unregister it.
        controller.get().findViewById<View>(R.id.iv_fullscreen).performClick()
        assertEquals(1, sensors.listeners.size)
        controller.pause().stop().destroy()
        assertEquals(0, sensors.listeners.size)
    }

    @Test
    fun relatedRowsOfNoContentEndInAMessage() {
        // For this stub user, the related rows request ends in the generic error toast and no rows
        // are shown.
        signIn("9000000003", "welcome3")
        val activity = open(1)

        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows(activity))
    }
}
