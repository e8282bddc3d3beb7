/*
 * Runs a configurable Lua pricing script over a batch of bid ads and reports what it decided.
 * updateScript records the script name and timing settings, then queues loadScript on
 * ThreadManager's single worker, which compiles the source and stores the resulting function in
 * the runtime's script map under that name. reportBidResults later builds a parameter map from the
 * ads, every stored media config and the code-bit configs. It submits runPriceScript to that same
 * worker and waits up to waitMillis for the returned table. From the table's win_loss_list it
 * writes bp, fp and sp onto the matching ads, then sends one summary event, plus a separate event
 * for each list element that fails to parse.
 */
package com.tapsdk.tapad.group.ads;

import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.AdLoadRequest;
import com.tapsdk.tapad.EventReporter;
import com.tapsdk.tapad.ScriptError;
import com.tapsdk.tapad.ScriptFunction;
import com.tapsdk.tapad.ScriptGlobals;
import com.tapsdk.tapad.ScriptRuntime;
import com.tapsdk.tapad.ScriptString;
import com.tapsdk.tapad.ScriptTable;
import com.tapsdk.tapad.ScriptValue;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.AdSpaceConfig;
import com.tapsdk.tapad.group.config.ConfigManager;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.group.config.MediaConfigStore;
import com.tapsdk.tapad.group.config.ThreadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class LuaScriptManager {

    /**
     * Both the global the script must define and the key of its function in runtime.scripts;
     * runPriceScript reads it at call time, so a later updateScript redirects every following run.
     */
    public static String scriptName = "";
    /**
     * Window in milliseconds after loadTimeMillis during which reportBidResults still does
     * anything; the default is one day.
     */
    public static long cacheDurationMillis = 86400_000L;
    public static long waitMillis = 100L;
    /**
     * elapsedRealtime at the last updateScript. Left at 0, the window is measured from boot, so
     * with the default one-day duration reporting stops once the device has been up longer than a
     * day.
     */
    public static long loadTimeMillis = 0L;
    public static boolean scriptLoaded = false;

    /**
     * duration arrives in seconds and is multiplied by 1000, e.g. 3600 gives 3,600,000 ms; wait is
     * kept as milliseconds. Loading is queued, not run here, but runPriceScript goes to the same
     * one-thread executor, so a price run submitted later waits behind this load.
     */
    public static void updateScript(String scriptName, String script, long duration, long wait) {
        LuaScriptManager.scriptName = scriptName;
        cacheDurationMillis = duration * 1000L;
        waitMillis = wait;
        loadTimeMillis = SystemClock.elapsedRealtime();
        ThreadManager.syncExecute(() -> loadScript(scriptName, script));
    }

    public static void loadScript(String scriptName, String script) {
        ScriptRuntime runtime = ScriptRuntime.getInstance();
        try {
            // Appending a return of the global named scriptName makes the chunk evaluate to the
            // function the script defines, e.g. a script defining price_v2 ends up with "return
            // price_v2".
            String source = script + "\n return " + scriptName;
            ScriptGlobals globals = runtime.globals;
            ScriptGlobals.SourceReader reader = new ScriptGlobals.SourceReader(source);
            ScriptValue loaded = globals.load(new ScriptGlobals.SourceStream(reader), scriptName, "t", globals).invoke();
            ScriptFunction function = loaded.isFunction() ? (ScriptFunction) loaded : null;
            if (function == null) {
                // 脚本未返回函数时，按名称查找全局函数
                ScriptTable table = runtime.globals;
                ScriptString key = ScriptString.valueOf(scriptName);
                ScriptValue value = table.rawGet(key);
                // A nil raw entry falls back to the metatable lookup; every table read in this
                // class uses this same two-step pattern.
                if (value.isNil() && table.metatable != null) {
                    value = ScriptValue.indexByMetatable(table, key);
                }
                if (value.isFunction()) {
                    function = (ScriptFunction) value;
                }
            }
            // If neither path yields a function nothing is stored, and runPriceScript later fails
            // with "Script not found".
            if (function != null) {
                runtime.scripts.put(scriptName, function);
            }
        } catch (Exception e) {
            Log.e("LuaScriptManager", "Failed to load script: " + scriptName, e);
            // Only the message is carried over; when run through syncExecute this exception is
            // thrown on the worker thread, not back to updateScript's caller.
            throw new RuntimeException("Script loading failed: " + e.getMessage());
        }
    }

    /**
     * Converts the parameter map to a script value, calls the stored function with it and requires
     * a table back. A script runtime error becomes a RuntimeException with the original as cause;
     * the not-found and non-table cases throw directly.
     */
    public static ScriptValue runPriceScript(Map<String, Object> request) {
        ScriptRuntime runtime = ScriptRuntime.getInstance();
        String name = scriptName;
        try {
            ScriptValue script = runtime.scripts.get(name);
            if (script == null) {
                throw new RuntimeException("Script not found: " + name);
            }
            ScriptValue result = script.call(ScriptRuntime.toScriptValue(request));
            if (result == null || !result.isTable()) {
                throw new RuntimeException("Script must return a table with price, reason, and debug_info");
            }
            return result.checkTable();
        } catch (ScriptError e) {
            Log.e("LuaScriptManager", "Lua script execution error: " + e.getMessage());
            throw new RuntimeException("Lua script execution failed", e);
        }
    }

    public static <T extends DirichletAd<T, B>, B extends AdBuilder<T, B>>
    void reportBidResults(AdLoadRequest request,
                           AdBatch<T, B> bid,
                           AdSpaceConfig spaceConfig,
                           List<AdCodeBitConfig> codeBitConfigs) {
        // Nothing is reported for a missing or empty batch, or once the window has passed, e.g.
        // loaded at 10,000 ms with a 3,600,000 ms window, calls after 3,610,000 ms return here.
        if (bid == null || bid.ads.isEmpty()) return;
        if (SystemClock.elapsedRealtime() - loadTimeMillis > cacheDurationMillis) return;
        Map<String, DirichletAd> adMap = new HashMap<>();
        List<DirichletAd> ads = new ArrayList<>(bid.ads);
        // Keyed by trackId, so a later ad with the same id replaces an earlier one; this map is
        // also how script results are matched back to ads.
        for (DirichletAd<?, ?> ad : ads) {
            adMap.put(ad.trackId, ad);
        }
        // Rebuilt from the map's values, so each trackId appears once and the order follows the
        // HashMap rather than the batch.
        ads = new ArrayList<>(adMap.values());
        // One payload shared by the per-element and final events, so fields added on an element
        // failure are still present in the final event.
        Map<String, Object> rpt = new HashMap<>();
        rpt.put("ad_request_id", request.requestId);
        rpt.put("ad_space_id", spaceConfig.spaceId);
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> mediaConfigs = new ArrayList<>();
        MediaConfigStore configStore = ConfigManager.getInstance().mediaConfigStore;
        List<MediaConfig> configs = new ArrayList<>(configStore.mediaConfigs.values());
        for (MediaConfig config : configs) {
            mediaConfigs.add(config.toMap());
        }
        List<Map<String, Object>> adCodeBitConfigs = new ArrayList<>();
        for (AdCodeBitConfig codeBitConfig : codeBitConfigs) {
            adCodeBitConfigs.add(codeBitConfig.toMap(request));
        }
        List<Map<String, Object>> adInfos = new ArrayList<>();
        for (DirichletAd ad : ads) {
            adInfos.add(ad.toMap());
        }
        params.put("media_configs", mediaConfigs);
        params.put("code_bit_configs", adCodeBitConfigs);
        params.put("ad_infos", adInfos);
        params.put("select_count", spaceConfig.getAdsCount());

        boolean success = false;
        boolean errorOccured = false;

        try {
            // 使用专用线程
            Future<ScriptValue> scriptFuture = ThreadManager.singleThreadExecutor.submit(() -> runPriceScript(params));
            ScriptTable table;
            boolean interrupted = false;
            try {
                // An interrupt is remembered and the get retried with a fresh waitMillis, then the
                // flag is restored in finally. A timeout or script failure leaves get as
                // TimeoutException or ExecutionException and lands in the outer catch; nothing
                // cancels the submitted task.
                while (true) {
                    try {
                        // 设置超时
                        table = scriptFuture.get(waitMillis, TimeUnit.MILLISECONDS).checkTable();
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }

            ScriptString winLossKey = ScriptString.valueOf("win_loss_list");
            ScriptValue winLossVal = table.rawGet(winLossKey);
            if (winLossVal.isNil() && table.metatable != null) {
                winLossVal = ScriptValue.indexByMetatable(table, winLossKey);
            }
            ScriptTable winLossList = winLossVal.checkTable();
            // The script's list is 1-based, so indexes run from 1 up to its length inclusive.
            for (int i = 1; i <= winLossList.length(); i++) {
                try {
                    ScriptTable elem = winLossList.get(i).checkTable();
                    ScriptString adTrackKey = ScriptString.valueOf("ad_track_id");
                    ScriptValue adTrackVal = elem.rawGet(adTrackKey);
                    if (adTrackVal.isNil() && elem.metatable != null) {
                        adTrackVal = ScriptValue.indexByMetatable(elem, adTrackKey);
                    }
                    String trackId = adTrackVal.toJavaString();
                    ScriptString priceKey = ScriptString.valueOf("price");
                    ScriptValue priceVal = elem.rawGet(priceKey);
                    if (priceVal.isNil() && elem.metatable != null) {
                        priceVal = ScriptValue.indexByMetatable(elem, priceKey);
                    }
                    long price = priceVal.toLong();
                    ScriptString isWinKey = ScriptString.valueOf("is_win");
                    ScriptValue isWinVal = elem.rawGet(isWinKey);
                    if (isWinVal.isNil() && elem.metatable != null) {
                        isWinVal = ScriptValue.indexByMetatable(elem, isWinKey);
                    }
                    long fp = 0;
                    long sp = 0;
                    // Only one of fp and sp is filled: a winner gets second_price in sp with fp 0,
                    // a loser gets win_price in fp with sp 0. E.g. {price=120, is_win=true,
                    // second_price=100} sets bp 120, fp 0, sp 100.
                    if (isWinVal.toBoolean()) {
                        ScriptString secondPriceKey = ScriptString.valueOf("second_price");
                        ScriptValue secondPriceVal = elem.rawGet(secondPriceKey);
                        if (secondPriceVal.isNil() && elem.metatable != null) {
                            secondPriceVal = ScriptValue.indexByMetatable(elem, secondPriceKey);
                        }
                        sp = secondPriceVal.toLong();
                    } else {
                        ScriptString winPriceKey = ScriptString.valueOf("win_price");
                        ScriptValue winPriceVal = elem.rawGet(winPriceKey);
                        if (winPriceVal.isNil() && elem.metatable != null) {
                            winPriceVal = ScriptValue.indexByMetatable(elem, winPriceKey);
                        }
                        fp = winPriceVal.toLong();
                    }
                    // Track ids the script returns that are not in the batch are skipped.
                    DirichletAd<?, ?> ad = adMap.get(trackId);
                    if (ad != null) {
                        ad.bp = price;
                        ad.fp = fp;
                        ad.sp = sp;
                    }
                } catch (Exception e) {
                    // A bad element is reported alone as event 50 with its index and the whole
                    // list text, then the loop goes on; this flag later forces the final event to
                    // 49.
                    errorOccured = true;
                    rpt.put("error_code", -1);
                    rpt.put("error_msg", e.getMessage());
                    rpt.put("error_stack_trace", Arrays.toString(e.getStackTrace()));
                    rpt.put("extra", winLossList.toJavaString());
                    rpt.put("index", i);
                    EventReporter.getInstance().report(50, rpt);
                }
            }
            ScriptString debugKey = ScriptString.valueOf("debug_info");
            ScriptValue debugVal = table.rawGet(debugKey);
            if (debugVal.isNil() && table.metatable != null) {
                debugVal = ScriptValue.indexByMetatable(table, debugKey);
            }
            rpt.put("lua_debug_info", debugVal.toJavaString());
            success = true;
        } catch (Exception e) {
            rpt.put("error_code", -1);
            rpt.put("error_msg", e.getMessage());
            rpt.put("error_stack_trace", Arrays.toString(e.getStackTrace()));
        }
        // Any failure sends event 49, dropping the element-level extra but adding the full
        // parameters; only a run with no error at all sends 48.
        if (!success || errorOccured) {
            rpt.remove("extra");
            rpt.put("lua_params", params.toString());
            EventReporter.getInstance().report(49, rpt);
        } else {
            EventReporter.getInstance().report(48, rpt);
        }
    }

}
