/*
 * Prints the result of one lookup to standard output instead of asserting anything: the activity
 * title with the load toast, then the digits, the match counter and one line per word-block row.
 * It reuses MainActivityTest's launch and DIGIT_KEYS, so it waits for the word list the same way.
 */
package app.thorsten.sms;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: brings MainActivity up in Robolectric, the app's host here, from the
 * manifest's launcher intent, types the digits of -Ddigits (if given), presses Compute and prints
 * what the screen shows. Surefire runs it only when asked: mvn -B test -Dtest=Start -Ddigits=4287
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Activity activity = MainActivityTest.launch();
        System.out.println(activity.getTitle() + ": " + ShadowToast.getTextOfLatestToast());
        // Without the property the input stays empty and Compute still runs, so only the empty
        // result is printed; a non-digit character would index outside DIGIT_KEYS.
        String digits = System.getProperty("digits", "");
        for (char c : digits.toCharArray())
            activity.findViewById(MainActivityTest.DIGIT_KEYS[c - '0']).performClick();
        activity.findViewById(R.id.btnCompute).performClick();
        System.out.println(((TextView) activity.findViewById(R.id.numberDisplay)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.matchCounter)).getText());
        print(activity.findViewById(R.id.wordBlocksContainer));
    }

    /** Prints each row of the results as its texts, side by side. */
    private static void print(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Children that are not groups are skipped.
            if (!(container.getChildAt(i) instanceof ViewGroup)) continue;
            ViewGroup row = (ViewGroup) container.getChildAt(i);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j) instanceof TextView)
                    line.append(((TextView) row.getChildAt(j)).getText()).append("  ");
            }
            // Each row prints its TextViews two spaces apart, and trim drops the trailing gap.
            System.out.println(line.toString().trim());
        }
    }
}
