/*
 * Checks when BlockManager treats a listed number's calls and messages as blocked, using the
 * switches, hhmm window and weekday bit mask that each addBlock call stores. setLocalTime moves
 * the local clock by choosing a time zone, not by changing the system clock. restoreZone puts back
 * the zone saved before the test, so a later test does not see a shifted clock.
 */
package com.lorrenia.simplecallblocker.receiver;

import com.lorrenia.simplecallblocker.AppTestCase;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BlockManagerTest extends AppTestCase {
    /**
     * JUnit makes a fresh instance for each test, so this holds the default zone as it was before
     * that test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the local clock at hour:minute by choosing the time zone; returns today's day bit. */
    private static int setLocalTime(int hour, int minute) {
        // The offset is the wanted time of day minus the UTC time of day, kept in [0, 24h) by
        // floorMod. For example, for 12:00 at 15:00 UTC, 43,200,000 minus 54,000,000 gives
        // -10,800,000, which floorMod turns into +21h, so 15:00 plus 21h reads 12:00.
        long offset = Math.floorMod((hour * 60L + minute) * 60000L - System.currentTimeMillis() % 86400000L, 86400000L);
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        // The date can shift with the new offset, so the day is read afterwards. DAY_OF_WEEK runs
        // from 1 (Sunday) to 7, so Sunday is bit 0 and Wednesday gives 1 << 3 = 8.
        return 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    @Test
    public void aWindowBlocksInsideItOnTickedDaysOnly() {
        int today = setLocalTime(12, 0);
        addBlock("0111111111", "Inside", true, true, 900, 1700, today);
        // Every day but today, since 127 sets all seven bits.
        addBlock("0222222222", "Other days", true, true, 900, 1700, 127 & ~today);
        // This window opens at 13:00, after the 12:00 clock.
        addBlock("0333333333", "Later", true, true, 1300, 1700, 127);
        BlockManager manager = new BlockManager(app());
        assertTrue(manager.isCallBlocked("0111111111"));
        assertTrue(manager.isMessageBlocked("0111111111"));
        assertFalse(manager.isCallBlocked("0222222222"));
        assertFalse(manager.isCallBlocked("0333333333"));
    }

    @Test
    public void aWindowPastMidnightHoldsOnBothSides() {
        addBlock("0111111111", "Night", true, true, 2200, 630, 127);
        // The clock moves after the manager is built, so the test relies on the time being read at
        // each check.
        BlockManager manager = new BlockManager(app());
        setLocalTime(23, 30);
        assertTrue(manager.isCallBlocked("0111111111"));
        setLocalTime(0, 30);
        assertTrue(manager.isCallBlocked("0111111111"));
        setLocalTime(7, 0);
        // 07:00 is past the 06:30 end.
        assertFalse(manager.isCallBlocked("0111111111"));
    }

    @Test
    public void theMatchingNumberDecidesInAnyFormat() {
        addBlock("0111111111", "Calls", true, false, 0, 2359, 127);
        addBlock("0211111111", "Messages", false, true, 0, 2359, 127);
        BlockManager manager = new BlockManager(app());
        // The dashed form still matches the plain listed number.
        assertTrue(manager.isCallBlocked("011-111-1111"));
        assertFalse(manager.isMessageBlocked("0111111111"));
        // Both end in the same seven digits; the second one's own switches count.
        assertFalse(manager.isCallBlocked("0211111111"));
        assertTrue(manager.isMessageBlocked("0211111111"));
    }
}
