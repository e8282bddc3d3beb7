/*
 * Tests how LuaScriptManager loads a pricing script, runs it over a batch of DirichletAd entries
 * and writes prices back, reporting to EventReporter: 48 after a good run, 49 when the script
 * fails or returns no table, and 50 for a bad list element. Every test goes through bid, which
 * loads the script, advances the main looper two seconds, then bids with one code bit priced 100.
 * setUp clears the shared reports and seeds ConfigManager with media id 7 and one media config,
 * which the script reads back through its params.
 */
package com.tapsdk.tapad.group.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapsdk.tapad.AdLoadRequest;
import com.tapsdk.tapad.EventReporter;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.AdSpaceConfig;
import com.tapsdk.tapad.group.config.ConfigManager;
import com.tapsdk.tapad.group.config.MediaConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LuaScriptManagerTest {
    // Every ad is priced at the first code bit's price; "a" wins.
    private static final String PRICE = "function price(p)\n"
            + "  local list = {}\n"
            + "  for i, ad in ipairs(p.ad_infos) do\n"
            + "    list[i] = {ad_track_id = ad.ad_track_id, price = p.code_bit_configs[1].price,\n"
            + "      is_win = ad.ad_track_id == 'a', second_price = 90, win_price = 120}\n"
            + "  end\n"
            + "  return {win_loss_list = list, debug_info = p.media_configs[1].media_id .. '/' .. p.select_count}\n"
            + "end -- trailing comment";

    /**
     * Shared singleton list, cleared in setUp and again between loop passes.
     */
    private final List<EventReporter.Report> reports = EventReporter.getInstance().reports;

    @Before
    public void setUp() {
        reports.clear();
        ConfigManager.getInstance().mediaId = 7;
        ConfigManager.getInstance().mediaConfigStore.mediaConfigs.put("tapad", new MediaConfig());
    }

    /**
     * durationSeconds is how long the loaded script stays usable; 1 second combined with the
     * two-second idle puts the call past that window.
     */
    private static DirichletAd[] bid(String script, long durationSeconds, String... trackIds) {
        LuaScriptManager.updateScript("price", script, durationSeconds, 5000);
        // Advances the main looper's clock by 2 s, running any posted loading work and letting a 1
        // s window lapse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AdBatch batch = new AdBatch();
        for (String id : trackIds) {
            DirichletAd ad = new DirichletAd();
            ad.trackId = id;
            batch.ads.add(ad);
        }
        AdLoadRequest request = new AdLoadRequest();
        request.requestId = "r1";
        AdCodeBitConfig codeBit = new AdCodeBitConfig();
        codeBit.price = 100;
        LuaScriptManager.reportBidResults(request, batch, new AdSpaceConfig(), Collections.singletonList(codeBit));
        // Ads come back in batch order, matching trackIds.
        return (DirichletAd[]) batch.ads.toArray(new DirichletAd[0]);
    }

    private List<Integer> eventIds() {
        return reports.stream().map(r -> r.eventId).collect(Collectors.toList());
    }

    @Test
    public void pricesEachAdByItsOutcomeAndReports48() {
        DirichletAd[] ads = bid(PRICE, 60, "a", "b");
        // Winner a: bp is the script's price 100, fp is 0 and sp is second_price 90. Loser b: bp
        // is 100, fp is win_price 120 and sp is 0.
        assertEquals(Arrays.asList(100L, 0L, 90L), Arrays.asList(ads[0].bp, ads[0].fp, ads[0].sp));
        assertEquals(Arrays.asList(100L, 120L, 0L), Arrays.asList(ads[1].bp, ads[1].fp, ads[1].sp));
        assertEquals(Collections.singletonList(48), eventIds());
        // The script joins the first media config's media_id, 7, with select_count 1.
        assertEquals("7/1", reports.get(0).params.get("lua_debug_info"));
        assertEquals("r1", reports.get(0).params.get("ad_request_id"));
    }

    @Test
    public void aFailingScriptOrOneWithoutTableReports49WithItsInput() {
        // One script raises a Lua error and the other returns a number instead of a table; each
        // gives exactly one 49 event.
        for (String script : new String[]{"function price(p) error('boom') end", "function price(p) return 1 end"}) {
            reports.clear();
            bid(script, 60, "a");
            assertEquals(Collections.singletonList(49), eventIds());
            // The 49 event carries the script's input, which includes the ad's track id.
            assertTrue(reports.get(0).params.get("lua_params").toString().contains("ad_track_id=a"));
        }
    }

    @Test
    public void aBadElementReports50AndTheRunEndsWith49() {
        // The second list element is a string, not a table.
        DirichletAd[] ads = bid("function price(p) return {win_loss_list = {"
                + "{ad_track_id = 'a', price = 10, is_win = true, second_price = 8}, 'bad'}} end", 60, "a");
        // A bad element gives a 50 report, and the run then ends with 49, not 48.
        assertEquals(Arrays.asList(50, 49), eventIds());
        // index 2 is the bad element's 1-based Lua position; the good first element was still
        // applied, so bp is 10 and the winner's sp is second_price 8.
        assertEquals(2, reports.get(0).params.get("index"));
        assertEquals(Arrays.asList(10L, 8L), Arrays.asList(ads[0].bp, ads[0].sp));
    }

    @Test
    public void anEmptyBatchOrACallPastTheCacheWindowReportsNothing() {
        // With no track ids there is nothing to bid; with a 1 s duration the two-second idle has
        // passed the window; in both cases nothing is reported.
        bid(PRICE, 60);
        bid(PRICE, 1, "a");
        assertTrue(reports.isEmpty());
    }

    @Test
    public void runningWithNoScriptLoadedFails() {
        // Pointing scriptName at a name that was never loaded makes runPriceScript throw with that
        // name in its message.
        LuaScriptManager.scriptName = "missing";
        RuntimeException e = assertThrows(RuntimeException.class, () -> LuaScriptManager.runPriceScript(new HashMap<>()));
        assertEquals("Script not found: missing", e.getMessage());
    }
}
