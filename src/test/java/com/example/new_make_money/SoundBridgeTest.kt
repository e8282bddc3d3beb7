/*
 * Checks the big_money/sound channel against Robolectric's shadow MediaPlayer, recording each
 * created player in order. Every sound call must answer null. The tests then read the players'
 * states and left volume to see what each call did.
 */
package com.example.new_make_money

import android.media.MediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State

@RunWith(RobolectricTestRunner::class)
class SoundBridgeTest {
    private val players = mutableListOf<ShadowMediaPlayer>()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // The device's decoder: every data source that opens is a one-second sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Collects each player as it is created, so tests can count players and follow them in
        // order.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players += shadow }
        activity = startApp()
    }

    private fun sound(method: String, arguments: Map<String, Any>) {
        assertEquals(null, activity.dart("big_money/sound", method, arguments).value)
    }

    @Test
    fun effectsPlayAndAreStoppedTogether() {
        sound("playEffect", mapOf("asset" to "sounds/click.wav"))
        sound("playEffect", mapOf("asset" to "sounds/click.wav"))
        assertEquals(listOf(State.STARTED, State.STARTED), players.map { it.state })
        // Effects play at full volume when no volume is given.
        assertEquals(1f, players[0].leftVolume)

        // One stopEffect for the asset ends both players that were playing it.
        sound("stopEffect", mapOf("asset" to "sounds/click.wav"))
        assertEquals(listOf(State.END, State.END), players.map { it.state })
    }

    @Test
    fun backgroundMusicPlaysPausesResumesAndStops() {
        sound("playBackgroundMusic", mapOf("asset" to "sounds/click.wav", "volume" to 1.5))
        val music = players.single()
        assertEquals(State.STARTED, music.state)
        // Volume is clamped into 0..1, so 1.5 plays at 1 here and -0.2 below sets 0.
        assertEquals(1f, music.leftVolume)

        sound("playBackgroundMusic", mapOf("asset" to "sounds/click.wav", "volume" to -0.2))
        // Playing music again reuses the same player and only changes its volume.
        assertEquals(1, players.size)
        assertEquals(0f, music.leftVolume)

        sound("pauseBackgroundMusic", emptyMap())
        assertEquals(State.PAUSED, music.state)
        sound("resumeBackgroundMusic", mapOf("volume" to 0.3))
        assertEquals(State.STARTED, music.state)
        assertEquals(0.3f, music.leftVolume)

        sound("stopBackgroundMusic", emptyMap())
        assertEquals(State.END, music.state)

        // After stop released the player, resuming with an asset creates a second player and
        // starts it.
        sound("resumeBackgroundMusic", mapOf("asset" to "sounds/click.wav"))
        assertEquals(State.STARTED, players.last().state)
        assertEquals(2, players.size)
    }

    @Test
    fun anAssetThatCannotBeFoundPlaysNothing() {
        sound("playBackgroundMusic", mapOf("asset" to "sounds/missing.wav"))
        sound("playEffect", mapOf("asset" to "sounds/missing.wav"))
        // An asset that cannot be opened leaves no player behind, yet both calls still answer
        // null.
        assertTrue(players.isEmpty())
    }
}
