/*
 * Tests the WidgetItemStore singleton under Robolectric across 78 design indices: which start
 * unlocked, how the progress percentage moves, that an unlock persists through loadItems, and how
 * random picks of locked designs behave. Every test shares the instance returned by getInstance,
 * and no test here resets it.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetItemStoreTest {
    private final WidgetItemStore store = WidgetItemStore.getInstance();

    /**
     * Enables every index from locked through 77, so passing 0 unlocks all 78.
     */
    private void enableAllBut(int locked) {
        for (int i = locked; i < 78; i++) {
            store.enableItem(i);
        }
    }

    @Test
    public void onlyTheFirstTwoAreUnlockedAtFirstAndProgressCountsTheRest() {
        assertTrue(store.isEnabled(0));
        assertTrue(store.isEnabled(1));
        for (int i = 2; i < 78; i++) {
            assertFalse(store.isEnabled(i));
        }
        // Progress is 0 although indices 0 and 1 are enabled, so the percentage counts only
        // indices 2 and up.
        assertEquals(0, store.getProgressPercent());

        enableAllBut(0);
        assertEquals(100, store.getProgressPercent());
    }

    @Test
    public void anUnlockSurvivesAReload() {
        store.enableItem(40);
        store.loadItems();
        assertTrue(store.isEnabled(40));
        assertFalse(store.isEnabled(41));
    }

    @Test
    public void randomDisabledIndicesAreFourDistinctLockedOnesWhileFiveAreLocked() {
        // Unlocking 2 through 72 leaves five locked, 73 to 77, and the store returns four distinct
        // ones. Unlocking 73 leaves four, and it returns null.
        for (int i = 2; i < 73; i++) {
            store.enableItem(i);
        }
        List<Integer> picks = store.getRandomDisabledIndices();
        assertEquals(4, new HashSet<>(picks).size());
        for (int index : picks) {
            assertFalse(store.isEnabled(index));
        }

        store.enableItem(73);
        assertNull(store.getRandomDisabledIndices());
    }

    @Test
    public void aRandomPickIsNeverAnUnlockedDesign() {
        for (int i = 2; i < 78; i += 2) {
            store.enableItem(i);
        }
        // Even indices from 2 are unlocked, leaving odd ones 3 to 77 locked. A result of -1 is
        // also accepted.
        for (int roll = 0; roll < 2000; roll++) {
            int index = store.pickRandomDisabledIndex();
            assertTrue(index == -1 || index >= 2 && !store.isEnabled(index));
        }
    }
}
