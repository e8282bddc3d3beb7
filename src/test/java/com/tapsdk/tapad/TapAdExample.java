/*
 * Prints sample output for a few SDK jobs instead of asserting anything: a Lua auction run through
 * LuaScriptManager.reportBidResults, size text from InstallTracker, path trimming, paint caps and
 * file URIs. EventReporter's shared reports are cleared before bidding so that the first report
 * read back is the auction's.
 */
package com.tapsdk.tapad;

import android.app.Application;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.tapsdk.tapad.group.ads.AdBatch;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.ads.LuaScriptManager;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.AdSpaceConfig;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

/**
 * A few of the SDK code's jobs on its own input. Not part of the test run; run it with
 * mvn -q test -Dtest=TapAdExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TapAdExample {

    @Test
    public void run() {
        // A second-price auction in Lua: the highest bid wins and pays the runner-up's bid.
        String script = "function auction(p)\n"
                + "  local bids, list = {}, {}\n"
                + "  for _, ad in ipairs(p.ad_infos) do bids[#bids + 1] = {id = ad.ad_track_id, bid = #ad.ad_track_id * 100} end\n"
                + "  table.sort(bids, function(a, b) return a.bid > b.bid end)\n"
                + "  for i, b in ipairs(bids) do\n"
                + "    list[i] = {ad_track_id = b.id, price = b.bid, is_win = i == 1,\n"
                + "      second_price = bids[2] and bids[2].bid or b.bid, win_price = bids[1].bid}\n"
                + "  end\n"
                + "  return {win_loss_list = list, debug_info = 'winner ' .. bids[1].id}\n"
                + "end";
        // The shared reporter keeps earlier reports, so it is emptied before the run.
        EventReporter.getInstance().reports.clear();
        // Loads the script under the name auction with a 3600 second duration.
        LuaScriptManager.updateScript("auction", script, 3600, 5000);
        AdBatch batch = new AdBatch();
        // The script bids track-id length times 100: ab 200, abcd 400, abc 300, so abcd wins and
        // pays the runner-up's 300.
        for (String id : new String[]{"ab", "abcd", "abc"}) {
            DirichletAd ad = new DirichletAd();
            ad.trackId = id;
            batch.ads.add(ad);
        }
        AdLoadRequest request = new AdLoadRequest();
        request.requestId = "example";
        LuaScriptManager.reportBidResults(request, batch, new AdSpaceConfig(),
                Collections.singletonList(new AdCodeBitConfig()));
        // Prints the bp, fp and sp values that reportBidResults set from the script's win/loss
        // list.
        for (Object o : batch.ads) {
            DirichletAd ad = (DirichletAd) o;
            System.out.println("ad " + ad.trackId + ": bp=" + ad.bp + " fp=" + ad.fp + " sp=" + ad.sp);
        }
        // The first report carries the script's debug_info, here winner abcd.
        EventReporter.Report report = EventReporter.getInstance().reports.get(0);
        System.out.println("event " + report.eventId + ": " + report.params.get("lua_debug_info"));

        AdInfo adInfo = new AdInfo();
        adInfo.appInfo = new AppInfo();
        // One size per unit: 900 B, 52,000 / 1024 ≈ 50.8 KB, 73,400,320 / 1024² = 70.0 MB, 2^31
        // bytes = 2.0 GB.
        for (long size : new long[]{900, 52_000, 73_400_320, 2_147_483_648L}) {
            adInfo.appInfo.sizeBytes = size;
            System.out.println(size + " bytes: " + InstallTracker.getAppNameOrSize(adInfo));
        }

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(200, 0);
        // 10%..60% of 200 px keeps 100 px.
        PathUtils.trimPath(path, new TrimSettings(10f, 60f, 0f));
        System.out.println("200 px line trimmed to 10%..60%: " + Math.round(new PathMeasure(path, false).getLength()) + " px");
        // Caps 1 to 3 print as BUTT, ROUND and SQUARE.
        for (int cap = 1; cap <= 3; cap++) {
            System.out.println("cap " + cap + ": " + PaintCapConverter.toPaintCap(cap));
        }

        Application app = RuntimeEnvironment.getApplication();
        // One file in the files dir, one in the cache dir and one outside both, one for each URI
        // shape getFileUri builds.
        for (File file : new File[]{new File(app.getFilesDir(), "apk/game.apk"),
                new File(app.getCacheDir(), "ads/video.mp4"), new File("/sdcard/Download/game.apk")}) {
            System.out.println(file + " -> " + IntentUtil.getFileUri(app, file));
        }
    }
}
