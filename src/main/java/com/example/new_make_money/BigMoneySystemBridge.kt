/*
 * Serves the "big_money/system" method channel for the Flutter side, with handle dispatching each
 * call by its method name. Small requests are answered directly inside handle: opening a URL,
 * reading ANDROID_ID behind the privacy consent gate, and storing a ban flag and a set of used
 * unlock code ids in private shared preferences. The memory report and cache clearing walk the
 * file system on a fresh background thread and post their reply back through mainHandler, so those
 * results are delivered on the main looper. Both use reclaimableCacheRoots, so the reclaimable
 * total the report shows covers the same directories that clearing empties.
 */
package com.example.new_make_money

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.ArrayDeque

/**
 * Constructing an instance is enough to activate it, because init registers handle on the channel
 * straight away.
 */
internal class BigMoneySystemBridge(
    private val context: Context,
    messenger: BinaryMessenger,
) {
    private companion object {
        const val prefsName = "big_money_security_state"
        /**
         * Both keys live in the one private preferences file: the ban flag is stored as a boolean
         * and the consumed code ids as a string set.
         */
        const val persistentBanFlagKey = "persistent_ban_v1"
        const val consumedBanUnlockCodeIdsKey = "consumed_ban_unlock_code_ids_v1"
    }

    private val channel = MethodChannel(messenger, "big_money/system")
    private val preferences: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        channel.setMethodCallHandler(::handle)
    }

    /**
     * Unknown method names get notImplemented; every other branch answers result once, either
     * inline or later from a background thread.
     */
    private fun handle(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "openUrl" -> {
                // Any argument shape other than a map with a non-blank String "url" answers false
                // instead of throwing.
                val url = (call.arguments as? Map<*, *>)?.get("url") as? String
                if (url.isNullOrBlank()) {
                    result.success(false)
                    return
                }
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context; when
                // no app can handle the URI it throws, and the catch turns that into false.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    context.startActivity(intent)
                    result.success(true)
                } catch (_: Exception) {
                    result.success(false)
                }
            }

            "getStableDeviceId" -> {
                // Without consent the branch answers null and never reads Settings.Secure, the
                // same reply as for an absent id.
                if (!BigMoneyPrivacyConsentGate.allowsAndroidIdAccess()) {
                    Log.d("BigMoneyPrivacy", "ANDROID_ID read skipped: privacy consent missing")
                    result.success(null)
                    return
                }
                // trim plus orEmpty fold a null, empty or whitespace-only id into the single empty
                // check below.
                val androidId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )?.trim().orEmpty()
                if (androidId.isEmpty()) {
                    result.success(null)
                    return
                }
                // On success the reply is a map holding the trimmed id and a fixed hint text.
                result.success(
                    mapOf(
                        "" to androidId,
                        "label" to "",
                        "stabilityHint" to
                                "当前展示的是 ANDROID_ID。正常更新安装包时通常保持不变；同一设备重装后大多也不变，但恢复出厂或更换签名后可能变化。"
                    )
                )
            }

            "setPrivacyConsent" -> {
                val arguments = (call.arguments as? Map<*, *>).orEmpty()
                // Only a Boolean true counts as agreement; a missing key, the string "true" or a
                // non-map argument all turn consent off.
                BigMoneyPrivacyConsentGate.update(arguments["agreed"] == true)
                result.success(null)
            }

            "setPersistentBanFlag" -> {
                val arguments = (call.arguments as? Map<*, *>).orEmpty()
                val value = arguments["value"] == true
                // apply updates the in-memory value at once and writes to disk later, so a
                // following getPersistentBanFlag already sees the new value.
                preferences.edit().putBoolean(persistentBanFlagKey, value).apply()
                result.success(null)
            }

            "getPersistentBanFlag" -> {
                // Reads false when the flag was never stored.
                result.success(preferences.getBoolean(persistentBanFlagKey, false))
            }

            "consumeBanUnlockCode" -> {
                val arguments = (call.arguments as? Map<*, *>).orEmpty()
                val codeId = arguments["codeId"] as? String
                if (codeId.isNullOrBlank()) {
                    result.success(false)
                    return
                }
                // The set from getStringSet must not be modified in place, so it is copied into a
                // new mutable set before adding.
                val consumed = preferences
                    .getStringSet(consumedBanUnlockCodeIdsKey, emptySet())
                    .orEmpty()
                    .toMutableSet()
                // add returns false for an id already present, so each code id is consumed once:
                // consuming "a" twice answers true, then false.
                if (!consumed.add(codeId)) {
                    result.success(false)
                    return
                }
                // commit writes synchronously, so the reply reports whether the updated set was
                // actually saved.
                val saved = preferences.edit()
                    .putStringSet(consumedBanUnlockCodeIdsKey, consumed)
                    .commit()
                result.success(saved)
            }

            "getMemoryCacheReport" -> getMemoryCacheReport(result)
            "clearReclaimableCaches" -> clearReclaimableCaches(result)
            else -> result.notImplemented()
        }
    }

    /**
     * Runs on a new thread because directorySize walks whole directory trees; the finished map
     * goes back to Flutter through mainHandler.
     */
    private fun getMemoryCacheReport(result: MethodChannel.Result) {
        Thread {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val memoryInfo = Debug.MemoryInfo()
            Debug.getMemoryInfo(memoryInfo)
            val systemMemoryInfo = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(systemMemoryInfo)
            val runtime = Runtime.getRuntime()
            // The graphics stat comes as a string in kilobytes; a missing or non-numeric value
            // counts as 0.
            val gfxKilobytes = memoryInfo.getMemoryStat("summary.graphics").toLongOrNull() ?: 0L
            val appCacheDirectory = context.cacheDir
            val cacheBytes = directorySize(appCacheDirectory)
            // The external cache is counted only when its path differs from cacheDir, so one
            // shared directory is not counted twice.
            val externalCacheBytes = context.externalCacheDir
                ?.takeIf { it.absolutePath != context.cacheDir.absolutePath }
                ?.let(::directorySize)
                ?: 0L
            val adDownloadCacheBytes = directorySize(adSdkDownloadCacheRoot())
            // PSS values from Debug.MemoryInfo are in kilobytes, hence the * 1024: for example,
            // totalPss 150000 becomes 153600000 bytes.
            val payload = mapOf(
                "processMemoryBytes" to memoryInfo.totalPss * 1024L,
                "javaHeapUsedBytes" to runtime.totalMemory() - runtime.freeMemory(),
                "javaHeapMaxBytes" to runtime.maxMemory(),
                "nativeHeapAllocatedBytes" to Debug.getNativeHeapAllocatedSize(),
                "graphicsMemoryBytes" to gfxKilobytes * 1024L,
                "otherMemoryBytes" to memoryInfo.otherPss * 1024L,
                "availableMemoryBytes" to systemMemoryInfo.availMem,
                "lowMemory" to systemMemoryInfo.lowMemory,
                "cacheBytes" to cacheBytes,
                "externalCacheBytes" to externalCacheBytes,
                "adDownloadCacheBytes" to adDownloadCacheBytes,
                "reclaimableCacheBytes" to reclaimableCacheRoots().sumOf(::directorySize),
            )
            mainHandler.post { result.success(payload) }
        }.start()
    }

    /**
     * freedBytes is the drop in total size measured around the deletion, floored at 0 so files
     * written meanwhile cannot make it negative.
     */
    private fun clearReclaimableCaches(result: MethodChannel.Result) {
        Thread {
            val reclaimableRoots = reclaimableCacheRoots()
            val before = reclaimableRoots.sumOf(::directorySize)
            reclaimableRoots.forEach(::clearDirectoryContents)
            val after = reclaimableRoots.sumOf(::directorySize)
            mainHandler.post {
                result.success(
                    mapOf(
                        "freedBytes" to (before - after).coerceAtLeast(0L),
                    )
                )
            }
        }.start()
    }

    /**
     * A null external directory, for example with no external storage, is dropped, and distinctBy
     * removes it when it has the same path as cacheDir.
     */
    private fun cacheRoots(): List<File> {
        return listOfNotNull(
            context.cacheDir,
            context.externalCacheDir,
        ).distinctBy { it.absolutePath }
    }

    /**
     * One list feeds both the reclaimable total in the report and the directories that clearing
     * empties.
     */
    private fun reclaimableCacheRoots(): List<File> {
        return (cacheRoots() + adSdkDownloadCacheRoot())
            .distinctBy { it.absolutePath }
    }

    /**
     * The path is built without checking that it exists: directorySize then returns 0 and
     * clearDirectoryContents does nothing.
     */
    private fun adSdkDownloadCacheRoot(): File {
        return File(
            context.applicationInfo.dataDir,
            "app_tt_pangle_bykv_file/pangle_com.byted.pangle/next",
        )
    }

    /**
     * Walks the tree with an explicit stack instead of recursion, so deep trees cannot overflow
     * the call stack; only file lengths are summed, and a directory whose listFiles is null adds
     * nothing.
     */
    private fun directorySize(root: File): Long {
        if (!root.exists()) return 0L
        var total = 0L
        val pending = ArrayDeque<File>()
        pending.add(root)
        while (pending.isNotEmpty()) {
            val current = pending.removeLast()
            if (current.isFile) {
                total += current.length()
                continue
            }
            current.listFiles()?.forEach(pending::add)
        }
        return total
    }

    /**
     * Deletes everything inside root but keeps root itself, so the cache directories stay in
     * place.
     */
    private fun clearDirectoryContents(root: File) {
        root.listFiles()?.forEach(::deleteRecursively)
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; a failed
     * delete is ignored.
     */
    private fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach(::deleteRecursively)
        }
        file.delete()
    }
}
