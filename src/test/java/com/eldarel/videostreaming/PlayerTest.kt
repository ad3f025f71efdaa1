package com.eldarel.videostreaming

import android.content.Intent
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

        assertTrue(activity.videoUrl!!.endsWith(".wav"))
        assertNotNull(PlayerActivity.player)
        assertTrue(activity.findViewById<TextView>(R.id.tv_language).text.isNotEmpty())
        waitFor { rows(activity) > 0 }
        val likes = activity.findViewById<TextView>(R.id.tv_like).text.toString().toInt()
        assertFalse(activity.isLiked)

        activity.findViewById<View>(R.id.iv_like).performClick()
        waitFor { activity.isLiked }
        assertEquals((likes + 1).toString(), activity.findViewById<TextView>(R.id.tv_like).text.toString())
        assertTrue(activity.findViewById<View>(R.id.iv_like).isSelected)
        activity.findViewById<View>(R.id.iv_add_watch_later).performClick()
        waitFor { activity.isAddedToWatchLater }
        assertEquals(activity.getString(R.string.added_to_watch_later), activity.findViewById<TextView>(R.id.tv_watch_later).text)

        activity = open(25)
        assertTrue(activity.isLiked)
        assertTrue(activity.isAddedToWatchLater)
    }

    @Test
    fun aVideoWithANotebookOpensItInTheWebView() {
        signIn()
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
    fun relatedRowsOfNoContentEndInAMessage() {
        signIn("9000000003", "welcome3")
        val activity = open(1)

        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows(activity))
    }
}
