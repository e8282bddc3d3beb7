/*
 * Plays sound effects and looping background music from Flutter assets on behalf of Dart code that
 * calls the "big_money/sound" method channel. Every channel call goes through handle, which sends
 * it to a play, stop, resume or pause routine. Those routines build players with createPlayer,
 * which tries a list of spellings of the asset key and loads each one from an asset file
 * descriptor or from a copy in the cache directory. Effect players are tracked by asset name until
 * they finish or are stopped. There is at most one background player, and it is kept with its
 * asset path so that a repeated play call reuses it instead of restarting it.
 */
package com.example.new_make_money

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder

/**
 * Registers itself as the channel's handler on construction, so it must be built with the
 * messenger of the engine whose Dart code sends these calls.
 */
internal class BigMoneySoundBridge(
    private val context: Context,
    messenger: BinaryMessenger,
) {
    private val channel = MethodChannel(messenger, "big_money/sound")
    private val flutterLoader = FlutterInjector.instance().flutterLoader()
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Maps each live effect player to the asset it plays; several players can share one asset, so
     * overlapping effects and stopEffect can stop all of them together.
     */
    private val effectPlayers = mutableMapOf<MediaPlayer, String>()
    private var backgroundPlayer: MediaPlayer? = null
    /**
     * Set and cleared together with backgroundPlayer; it decides whether a play request for the
     * same asset can reuse the current player.
     */
    private var backgroundAssetPath: String? = null
    /**
     * Maps a lookup key to its extracted cache file so that an asset is copied once and later
     * plays reuse the copy.
     */
    private val extractedAssetFiles = mutableMapOf<String, File>()

    init {
        channel.setMethodCallHandler(::handle)
    }

    private fun handle(call: MethodCall, result: MethodChannel.Result) {
        // Arguments that are not a map become an empty map; every routine that needs "asset" then
        // returns without doing anything, while the caller still receives success.
        val args = call.arguments as? Map<*, *> ?: emptyMap<String, Any>()
        when (call.method) {
            "playEffect" -> {
                playEffect(args)
                result.success(null)
            }

            "stopEffect" -> {
                stopEffect(args)
                result.success(null)
            }

            "playBackgroundMusic" -> {
                playBackgroundMusic(args)
                result.success(null)
            }

            "resumeBackgroundMusic" -> {
                resumeBackgroundMusic(args)
                result.success(null)
            }

            "pauseBackgroundMusic" -> {
                backgroundPlayer?.pause()
                result.success(null)
            }

            "stopBackgroundMusic" -> {
                stopBackgroundMusic()
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    private fun playEffect(args: Map<*, *>) {
        val asset = args["asset"] as? String ?: return
        val player = createPlayer(args = args, looping = false) ?: return
        // This replaces the logging completion listener set in createPlayer, so a finished effect
        // removes itself from the map and frees its player.
        player.setOnCompletionListener {
            effectPlayers.remove(it)
            it.release()
        }
        player.setOnErrorListener { mp, _, _ ->
            effectPlayers.remove(mp)
            mp.release()
            true
        }
        // The player goes into the map before start, so a stopEffect call can find it as soon as
        // it starts.
        effectPlayers[player] = asset
        Log.d(logTag, "Starting effect: $asset")
        player.start()
    }

    private fun stopEffect(args: Map<*, *>) {
        val asset = args["asset"] as? String ?: return
        // The matching keys are copied to a list first, because the loop removes entries from the
        // same map it would otherwise be iterating.
        val matchingPlayers = effectPlayers.filterValues { it == asset }.keys.toList()
        matchingPlayers.forEach { player ->
            effectPlayers.remove(player)
            try {
                // stop throws IllegalStateException if the player is in a state that does not
                // allow it, such as after an error; release still runs either way.
                player.stop()
            } catch (_: IllegalStateException) {
            }
            player.release()
        }
        Log.d(logTag, "Stopped effect: $asset")
    }

    private fun playBackgroundMusic(args: Map<*, *>) {
        val asset = args["asset"] as? String ?: return
        val targetVolume = volumeFrom(args, 0.5f)

        val existingPlayer = backgroundPlayer
        // Only a request for the same asset reuses the player. Another asset falls through, and
        // its new player replaces and releases the old one below.
        if (backgroundAssetPath == asset && existingPlayer != null) {
            existingPlayer.setVolume(targetVolume, targetVolume)
            try {
                requestMusicAudioFocus()
                if (!existingPlayer.isPlaying) {
                    existingPlayer.start()
                    Log.d(logTag, "Resumed existing background player: $asset")
                    scheduleBackgroundStateLog("resume-existing")
                } else {
                    Log.d(logTag, "Background music already playing: $asset")
                }
                return
            } catch (e: IllegalStateException) {
                Log.w(logTag, "Existing background player invalid, recreating", e)
                // A player that throws here is assumed to be unusable, so the state is cleared and
                // the code continues to build a new player.
                backgroundPlayer?.release()
                backgroundPlayer = null
                backgroundAssetPath = null
            }
        }

        val player = createPlayer(args = args, looping = true) ?: return
        player.setOnErrorListener { mp, _, _ ->
            if (backgroundPlayer === mp) {
                backgroundPlayer = null
                backgroundAssetPath = null
            }
            mp.release()
            true
        }
        // If the existing player was already released above, backgroundPlayer is null here and
        // only a player that is still live is released.
        backgroundPlayer?.release()
        backgroundPlayer = player
        backgroundAssetPath = asset
        requestMusicAudioFocus()
        Log.d(logTag, "Starting background music: $asset")
        player.start()
        scheduleBackgroundStateLog("start-new")
    }

    private fun stopBackgroundMusic() {
        try {
            // The stop failure is only logged; release, state reset and abandoning audio focus
            // still run afterwards.
            backgroundPlayer?.stop()
        } catch (e: IllegalStateException) {
            Log.w(logTag, "Stop background music failed", e)
        }
        backgroundPlayer?.release()
        backgroundPlayer = null
        backgroundAssetPath = null
        abandonMusicAudioFocus()
        Log.d(logTag, "Stopped background music")
    }

    private fun resumeBackgroundMusic(args: Map<*, *>) {
        val player = backgroundPlayer
        if (player != null) {
            val targetVolume = volumeFrom(args, 0.5f)
            try {
                requestMusicAudioFocus()
                player.setVolume(targetVolume, targetVolume)
                // Calling start works for a paused player and for one that is already playing. A
                // player that cannot start throws IllegalStateException and is rebuilt from args.
                player.start()
                Log.d(logTag, "Resume background music from current player")
                scheduleBackgroundStateLog("resume-current")
                return
            } catch (e: IllegalStateException) {
                Log.w(logTag, "Resume background music failed, recreating", e)
                backgroundPlayer?.release()
                backgroundPlayer = null
                backgroundAssetPath = null
            }
        }

        // This is reached when there is no player or the resume failed, so a resume call must
        // carry "asset" to start anything.
        playBackgroundMusic(args)
    }

    private fun createPlayer(
        args: Map<*, *>,
        looping: Boolean,
    ): MediaPlayer? {
        val asset = args["asset"] as? String ?: return null
        val lookupKeys = candidateAssetKeys(asset)
        for (lookupKey in lookupKeys) {
            val descriptor = tryOpenAssetDescriptor(lookupKey)
            // The cache copy is only tried when openFd fails, which happens with assets stored
            // compressed in the APK.
            val extractedFile = if (descriptor == null) extractAssetToCache(lookupKey) else null
            if (descriptor == null && extractedFile == null) continue

            val player = MediaPlayer()
            try {
                // On success the prepared player is returned at once and later candidate keys are
                // not tried. On any exception the player is released and the loop moves on to the
                // next key.
                return player.apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(
                                if (looping) AudioAttributes.USAGE_MEDIA
                                else AudioAttributes.USAGE_ASSISTANCE_SONIFICATION,
                            )
                            .setContentType(
                                if (looping) AudioAttributes.CONTENT_TYPE_MUSIC
                                else AudioAttributes.CONTENT_TYPE_SONIFICATION,
                            )
                            .build(),
                    )
                    if (descriptor != null) {
                        setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
                    } else {
                        setDataSource(extractedFile!!.absolutePath)
                    }
                    isLooping = looping
                    // An effect defaults to full volume and music to half. For example, volume 1.7
                    // becomes 1.0, and a missing or non-numeric volume uses the default.
                    val volume = volumeFrom(args, if (looping) 0.5f else 1.0f)
                    setVolume(volume, volume)
                    setOnInfoListener { _, what, extra ->
                        Log.d(logTag, "MediaPlayer info what=$what extra=$extra asset=$asset")
                        false
                    }
                    setOnCompletionListener {
                        Log.d(logTag, "MediaPlayer completed asset=$asset looping=$looping")
                    }
                    // Preparation is synchronous, so a bad source fails here, inside the try, and
                    // is not reported later through a listener.
                    prepare()
                }
            } catch (e: Exception) {
                Log.w(logTag, "Failed to create player for $lookupKey", e)
                player.release()
            } finally {
                // Runs on both success and failure; the player keeps using the data source it was
                // given, and only this descriptor object is closed.
                descriptor?.close()
            }
        }

        Log.w(logTag, "Unable to load sound asset: $asset candidates=$lookupKeys")
        return null
    }

    private fun requestMusicAudioFocus() {
        // Uses the stream-based focus request with no listener, so a loss of focus to another app
        // is not reported back to this class.
        val result = audioManager.requestAudioFocus(
            null,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN,
        )
        Log.d(logTag, "Requested audio focus result=$result")
    }

    private fun abandonMusicAudioFocus() {
        val result = audioManager.abandonAudioFocus(null)
        Log.d(logTag, "Abandoned audio focus result=$result")
    }

    private fun scheduleBackgroundStateLog(reason: String) {
        // Runs 600 ms later on the main looper and reads backgroundPlayer at that moment, so it
        // can report a player that replaced the one that scheduled it.
        mainHandler.postDelayed({
            val player = backgroundPlayer
            if (player == null) {
                Log.d(logTag, "Background state[$reason]: player=null")
                return@postDelayed
            }

            try {
                // The getters throw IllegalStateException on a released or failed player, and that
                // exception is caught and logged below.
                Log.d(
                    logTag,
                    "Background state[$reason]: isPlaying=${player.isPlaying} position=${player.currentPosition} duration=${player.duration}",
                )
            } catch (e: IllegalStateException) {
                Log.w(logTag, "Background state[$reason] unavailable", e)
            }
        }, 600)
    }

    // Raw, URL-encoded and URL-decoded variants of the asset key, with and without the flutter_assets prefix.
    private fun candidateAssetKeys(asset: String): List<String> {
        // For "sounds/coin.mp3" this gives "flutter_assets/sounds/coin.mp3". After duplicates are
        // removed the list holds five keys, including "sounds%2Fcoin.mp3", because the later
        // encodings with no allowed characters also escape slashes.
        val lookupKey = flutterLoader.getLookupKeyForAsset(asset)
        val flutterAssetPrefix = "flutter_assets/"
        val assetWithoutPrefix = lookupKey.removePrefix(flutterAssetPrefix)
        val decodedAsset = decodeAssetKey(asset)
        val decodedLookupKey = decodeAssetKey(lookupKey)
        val decodedAssetWithoutPrefix = decodeAssetKey(assetWithoutPrefix)
        // Keeping "/" unescaped turns "sounds/big win.mp3" into "sounds/big%20win.mp3" and leaves
        // the directory structure intact.
        val encodedAsset = Uri.encode(asset, "/")
        val encodedLookupKey = Uri.encode(lookupKey, "/")
        val encodedAssetWithoutPrefix = Uri.encode(assetWithoutPrefix, "/")
        val encodedDecodedAsset = Uri.encode(decodedAsset)
        val encodedDecodedLookupKey = Uri.encode(decodedLookupKey)
        val encodedDecodedAssetWithoutPrefix = Uri.encode(decodedAssetWithoutPrefix)
        // The linked set drops duplicates but keeps insertion order, so encoded spellings are
        // tried before raw and decoded ones.
        return linkedSetOf(
            encodedAsset,
            encodedLookupKey,
            encodedAssetWithoutPrefix,
            "$flutterAssetPrefix$encodedAssetWithoutPrefix",
            encodedDecodedAsset,
            encodedDecodedLookupKey,
            encodedDecodedAssetWithoutPrefix,
            "$flutterAssetPrefix$encodedDecodedAssetWithoutPrefix",
            lookupKey,
            assetWithoutPrefix,
            asset,
            decodedAsset,
            decodedLookupKey,
            decodedAssetWithoutPrefix,
            "$flutterAssetPrefix$assetWithoutPrefix",
            "$flutterAssetPrefix$decodedAssetWithoutPrefix",
        ).toList()
    }

    private fun decodeAssetKey(value: String): String {
        return try {
            // URLDecoder also turns "+" into a space, so "a+b.mp3" gives "a b.mp3"; a malformed
            // escape such as "100%.mp3" throws and the input is kept unchanged.
            URLDecoder.decode(value, "UTF-8")
        } catch (_: Exception) {
            value
        }
    }

    private fun tryOpenAssetDescriptor(lookupKey: String): AssetFileDescriptor? {
        return try {
            // Any failure, including a missing or compressed asset, returns null so the caller can
            // try extraction or the next key.
            context.assets.openFd(lookupKey)
        } catch (_: Exception) {
            null
        }
    }

    private fun extractAssetToCache(lookupKey: String): File? {
        return try {
            val cached = extractedAssetFiles[lookupKey]
            if (cached != null && cached.exists()) {
                return cached
            }
            // A cached file that has disappeared, for example after the cache directory was
            // cleared, is dropped from the map and extracted again.
            if (cached != null && !cached.exists()) {
                extractedAssetFiles.remove(lookupKey)
            }

            // Every character outside the allowed set becomes "_". For example,
            // "flutter_assets/sounds/coin.mp3" is written as
            // "sound_flutter_assets_sounds_coin.mp3" in the cache directory.
            val safeName = lookupKey.replace(Regex("[^A-Za-z0-9._-]"), "_")
            val target = File(context.cacheDir, "sound_$safeName")
            context.assets.open(lookupKey).use { input ->
                FileOutputStream(target).use { output ->
                    input.copyTo(output)
                    output.flush()
                }
            }
            extractedAssetFiles[lookupKey] = target
            target
        } catch (_: Exception) {
            // Any failure, such as an asset missing under this key, returns null, and createPlayer
            // moves on to the next candidate.
            null
        }
    }

    private fun volumeFrom(args: Map<*, *>, defaultValue: Float): Float {
        // Any Number type is accepted, so Dart ints and doubles both work, and the result is
        // clamped to the range MediaPlayer.setVolume expects.
        return (args["volume"] as? Number)?.toFloat()?.coerceIn(0f, 1f) ?: defaultValue
    }

    private companion object {
        const val logTag = "BigMoneySound"
    }
}
