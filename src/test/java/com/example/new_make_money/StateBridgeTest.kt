/*
 * Checks the big_money/state channel. A saved string survives into a newly started activity, and
 * blank or missing saves are refused without overwriting what was stored.
 */
package com.example.new_make_money

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateBridgeTest {
    @Test
    fun savedStateLoadsBackAlsoInANewActivity() {
        val activity = startApp()
        assertNull(activity.dart("big_money/state", "loadState").value)

        assertEquals(true, activity.dart("big_money/state", "saveState", mapOf("state" to "{\"cash\":120}")).value)
        // A second startApp reads the same preferences, so the state outlives the first activity.
        assertEquals("{\"cash\":120}", startApp().dart("big_money/state", "loadState").value)
    }

    @Test
    fun aBlankSaveIsRefusedAndKeepsTheOldState() {
        val activity = startApp()
        activity.dart("big_money/state", "saveState", mapOf("state" to "level=3"))

        assertEquals(false, activity.dart("big_money/state", "saveState", mapOf("state" to "  ")).value)
        // A call without a state key is refused just like a blank one.
        assertEquals(false, activity.dart("big_money/state", "saveState", emptyMap<String, Any>()).value)
        assertEquals("level=3", activity.dart("big_money/state", "loadState").value)
    }
}
