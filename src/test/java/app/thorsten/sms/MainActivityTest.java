/*
 * Drives MainActivity in Robolectric by clicking its keypad views and reading back the number
 * display, the match counter and the word-block rows. The tests check the typing limits, deletion,
 * word lookup and how splits of the digit string are ranked and stepped through. Every test first
 * calls start, which launches the activity and waits for the load toast, so the helpers below
 * assume the activity field is set. The helpers read views by child index: each row is back arrow,
 * word, forward arrow, counter, and the split navigation is the container's last child. Start
 * reuses launch and DIGIT_KEYS.
 */
package app.thorsten.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Indexed by digit value, so DIGIT_KEYS[c - '0'] maps a character '0' to '9' to its key; any
     * other character gives an out-of-range index.
     */
    static final int[] DIGIT_KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    private Activity activity;

    /** Starts MainActivity from the manifest's launcher intent and waits for the word list. */
    static Activity launch() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.thorsten.sms");
        // Fails early if the manifest's launcher intent names another class, so the tests start
        // the same activity the launcher would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The word list is awaited by polling: the loop idles the main looper every 20 ms until
        // any toast exists or 60 seconds pass. On timeout it returns without failing, and start
        // then fails on the missing toast.
        long deadline = System.currentTimeMillis() + 60_000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private void start() throws InterruptedException {
        activity = launch();
        // The toast text doubles as the assertion message, so a wrong toast is shown in the
        // failure.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Geladen: "));
    }

    private void type(String digits) {
        // Each character clicks one key in order, the same as typing by hand.
        for (char c : digits.toCharArray()) activity.findViewById(DIGIT_KEYS[c - '0']).performClick();
    }

    private void compute(String digits) {
        type(digits);
        activity.findViewById(R.id.btnCompute).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ViewGroup blocks() {
        return activity.findViewById(R.id.wordBlocksContainer);
    }

    /** Row i of the current split: arrow back, word, arrow on, counter. */
    private ViewGroup row(int i) {
        return (ViewGroup) blocks().getChildAt(i);
    }

    private String rowText(int i, int child) {
        return ((TextView) row(i).getChildAt(child)).getText().toString();
    }

    /** The split navigation under the blocks: arrow back, pattern, "i/n", arrow on. */
    private ViewGroup splitNav() {
        // Relies on the navigation row being added after all block rows.
        return (ViewGroup) blocks().getChildAt(blocks().getChildCount() - 1);
    }

    @Test
    public void startShowsKeypadAndLoadsWordList() throws Exception {
        start();
        assertEquals("2\nABC", text(R.id.btn2));
        assertEquals("9\nWXYZ", text(R.id.btn9));
        assertTrue(activity.findViewById(R.id.btnDel).isShown());
        int keys = 0;
        // Counts the lines of the t9_dict.txt.gz asset, so the expected count in the toast follows
        // the bundled file rather than a fixed number.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(
                activity.getAssets().open("t9_dict.txt.gz")), "UTF-8"))) {
            while (r.readLine() != null) keys++;
        }
        assertEquals("Geladen: " + keys + " Eintraege", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void digitKeysAppendUpToThirteenDigits() throws Exception {
        start();
        type("0123456789");
        assertEquals("0123456789", text(R.id.numberDisplay));
        // Four more digits after ten leave only the first three of them, so input stops at
        // thirteen digits and further presses are ignored.
        type("1234");
        assertEquals("0123456789123", text(R.id.numberDisplay));
    }

    @Test
    public void deleteRemovesLastDigitAndLongPressClearsAll() throws Exception {
        start();
        View del = activity.findViewById(R.id.btnDel);
        type("42");
        del.performClick();
        assertEquals("4", text(R.id.numberDisplay));
        del.performClick();
        del.performClick();
        assertEquals("", text(R.id.numberDisplay));

        // A long press after a compute must clear the counter and all rows, not just the digits.
        compute("4287");
        del.performLongClick();
        assertEquals("", text(R.id.numberDisplay));
        assertEquals("", text(R.id.matchCounter));
        assertEquals(0, blocks().getChildCount());
    }

    @Test
    public void computeShowsExactMatchThenSplits() throws Exception {
        start();
        compute("4287");
        assertEquals("Haus", rowText(0, 1));
        // For 4287 the first split is the whole number with one word, and there are two splits in
        // total; the counter gives the current split's combination count and its position.
        assertEquals("1 Kombinationen | Aufteilung 1/2", text(R.id.matchCounter));
    }

    @Test
    public void computeWithoutMatchOrInput() throws Exception {
        start();
        // 11 yields no word, so the counter shows the no-match text and no rows are built.
        compute("11");
        assertEquals("- kein Treffer -", text(R.id.matchCounter));
        assertEquals(0, blocks().getChildCount());

        View del = activity.findViewById(R.id.btnDel);
        del.performClick();
        del.performClick();
        compute("4287");
        // Deleting every digit leaves the previous result on screen; only the following compute
        // with empty input clears it.
        for (int i = 0; i < 4; i++) del.performClick();
        assertTrue(blocks().getChildCount() > 0);
        compute("");
        assertEquals("", text(R.id.matchCounter));
        assertEquals(0, blocks().getChildCount());
    }

    /** Fewer blocks first, then more alternatives; one split a pattern; at most four blocks. */
    @Test
    public void splitsAreRankedUniqueAndBounded() throws Exception {
        start();
        compute("42873278");
        String count = text(R.id.matchCounter);
        // The split count is read from after the last '/' in the counter, e.g. "Aufteilung 1/9"
        // gives 9.
        int n = Integer.parseInt(count.substring(count.lastIndexOf('/') + 1));
        Set<String> patterns = new HashSet<>();
        int lastBlocks = 0, lastScore = Integer.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            String pattern = ((TextView) splitNav().getChildAt(1)).getText().toString();
            assertTrue(pattern, patterns.add(pattern));
            // The pattern lists block lengths joined by " + ", e.g. "4 + 4", and they must add up
            // to the eight typed digits.
            String[] parts = pattern.split(" \\+ ");
            int digits = 0;
            for (String p : parts) digits += Integer.parseInt(p);
            assertEquals(8, digits);
            assertTrue(pattern, parts.length <= 4);
            int score = 0;
            for (int b = 0; b < parts.length; b++) {
                String c = rowText(b, 3);
                // A block's alternative count is the number after '/' in its counter; an empty
                // counter is counted as 1.
                score += c.isEmpty() ? 1 : Integer.parseInt(c.substring(c.indexOf('/') + 1));
            }
            assertTrue(pattern, parts.length >= lastBlocks);
            // Splits must come ordered by block count ascending and, within the same count, by
            // summed alternatives not rising.
            assertTrue(pattern, parts.length > lastBlocks || score <= lastScore);
            lastBlocks = parts.length;
            lastScore = score;
            splitNav().getChildAt(3).performClick();
        }
        // This eight-digit input must yield exactly nine distinct splits.
        assertEquals(9, patterns.size());
    }

    @Test
    public void arrowsStepThroughAlternativesWithinEnds() throws Exception {
        start();
        compute("42878");
        View back = row(0).getChildAt(0), on = row(0).getChildAt(2);
        // Back on the first alternative stays put, and a second forward press on the last stays at
        // 2/2, so stepping does not wrap.
        back.performClick();
        assertEquals("Haupt", rowText(0, 1));
        assertEquals("1/2", rowText(0, 3));
        on.performClick();
        on.performClick();
        assertEquals("haust", rowText(0, 1));
        assertEquals("2/2", rowText(0, 3));
        back.performClick();
        assertEquals("Haupt", rowText(0, 1));

        // After moving to the second alternative, computing again resets the block to 1/2.
        on.performClick();
        activity.findViewById(R.id.btnCompute).performClick();
        assertEquals("1/2", rowText(0, 3));
    }

    @Test
    public void tappingWordOpensPickerOnlyWithAlternatives() throws Exception {
        start();
        compute("4287");
        row(0).getChildAt(1).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With a single alternative no picker opens, and the back arrow is INVISIBLE, which keeps
        // its space in the row.
        assertEquals(View.INVISIBLE, row(0).getChildAt(0).getVisibility());

        splitNav().getChildAt(3).performClick();
        row(1).getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wort waehlen (2)", shadowOf(dialog).getTitle().toString());
        // Picking item 1 of the two selects the second word, and the block's counter follows to
        // 2/2.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("vs", rowText(1, 1));
        assertEquals("2/2", rowText(1, 3));
    }

    @Test
    public void splitArrowsStepBetweenSplits() throws Exception {
        start();
        compute("4287");
        ViewGroup nav = splitNav();
        // On the first split the back arrow is invisible; on the last split the forward arrow is.
        assertEquals(View.INVISIBLE, nav.getChildAt(0).getVisibility());
        assertEquals("4", ((TextView) nav.getChildAt(1)).getText().toString());
        nav.getChildAt(3).performClick();
        // splitNav is called again after stepping, so the assertions read the row that is now last
        // in the container.
        nav = splitNav();
        assertEquals("2 + 2", ((TextView) nav.getChildAt(1)).getText().toString());
        // The position text carries two leading spaces.
        assertEquals("  2/2", ((TextView) nav.getChildAt(2)).getText().toString());
        assertEquals(View.INVISIBLE, nav.getChildAt(3).getVisibility());
        assertEquals("GB", rowText(0, 1));
        assertEquals("2 Kombinationen | Aufteilung 2/2", text(R.id.matchCounter));
        // Stepping back restores the first split's word.
        nav.getChildAt(0).performClick();
        assertEquals("Haus", rowText(0, 1));
    }
}
