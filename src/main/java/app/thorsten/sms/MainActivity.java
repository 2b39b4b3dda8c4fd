/*
 * Turns digit-key input of up to 13 digits into T9-style word readings, using a gzipped dictionary
 * that maps digit strings to word lists and is loaded on a background thread at startup. On
 * compute, the activity collects an exact single-block match plus multi-block splits from a
 * depth-first search. It keeps one split per length pattern, sorts them and shows one split at a
 * time, with arrows or a picker to choose a word per block. Rendering, per-block updates and the
 * picker all read the shared allSplits list and currentSplitIndex, so any of them may run only
 * after compute has filled allSplits.
 */
package app.thorsten.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class MainActivity extends Activity {

    /**
     * Keys are digit strings and values are their words in file order. The loader thread writes
     * this map, and the UI thread reads it only after seeing dictLoaded true; that volatile write
     * follows all the puts, so the entries are visible.
     */
    private Map<String, List<String>> t9Dict = new HashMap<>();
    /**
     * Holds at most 13 digits, because the digit keys stop appending at that length.
     */
    private StringBuilder inputDigits = new StringBuilder();
    private TextView numberDisplay, matchCounter;
    private LinearLayout wordBlocksContainer;
    private volatile boolean dictLoaded = false;

    // Ergebnis-Zustand
    private List<WordSplit> allSplits = new ArrayList<>();
    /**
     * Index into allSplits of the split on screen; only meaningful while allSplits is non-empty.
     */
    private int currentSplitIndex = 0;

    private static class WordSplit {
        List<List<String>> blocks; // jeder Block: Liste von Alternativwörtern
        int score; // Summe der Alternativen aller Blöcke
        List<Integer> digitLengths; // Muster: Ziffernlänge pro Block
        List<Integer> selections; // aktuell gewählte Wort-Indizes pro Block

        /**
         * Score is the total alternative count, and each block length is taken from its first
         * word; an empty block records 0. For example, blocks of 3 and 2 words whose first words
         * have 5 and 2 letters give score 5 and lengths [5, 2]. findSplitsRecursive overwrites
         * digitLengths with the slice lengths afterwards.
         */
        WordSplit(List<List<String>> blocks) {
            this.blocks = blocks;
            this.score = 0;
            this.digitLengths = new ArrayList<>();
            for (List<String> b : blocks) {
                score += b.size();
                if (!b.isEmpty()) digitLengths.add(b.get(0).length());
                else digitLengths.add(0);
            }
            this.selections = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) selections.add(0);
        }

        /**
         * Joins the block lengths with "+", so [4, 3, 2] becomes "4+3+2"; compute uses this key to
         * drop splits with the same shape.
         */
        String getPatternKey() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digitLengths.size(); i++) {
                if (i > 0) sb.append("+");
                sb.append(digitLengths.get(i));
            }
            return sb.toString();
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_main);

        numberDisplay = findViewById(R.id.numberDisplay);
        wordBlocksContainer = findViewById(R.id.wordBlocksContainer);
        matchCounter = findViewById(R.id.matchCounter);

        // Sofort im Hintergrund laden
        new Thread(() -> {
            // dictLoaded is set even if loading failed, so compute then runs against whatever
            // entries were read.
            loadDictionary();
            dictLoaded = true;
            // Toasts must be shown on the UI thread, hence the post from this worker thread.
            runOnUiThread(() -> Toast.makeText(MainActivity.this,
                    "Geladen: " + t9Dict.size() + " Eintraege", Toast.LENGTH_SHORT).show());
        }).start();

        int[] ids = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        // d is a fresh final string per key, so each listener appends its own digit.
        for (int i = 0; i < 10; i++) {
            final String d = String.valueOf(i);
            findViewById(ids[i]).setOnClickListener(v -> {
                if (inputDigits.length() < 13) {
                    inputDigits.append(d);
                    updateNumberDisplay();
                }
            });
        }
        // Deleting only edits the input; results stay on screen until the next compute.
        findViewById(R.id.btnDel).setOnClickListener(v -> {
            if (inputDigits.length() > 0) {
                inputDigits.deleteCharAt(inputDigits.length() - 1);
                updateNumberDisplay();
            }
        });
        // Returning true consumes the long press, so the plain click that deletes one digit does
        // not follow it.
        findViewById(R.id.btnDel).setOnLongClickListener(v -> {
            inputDigits.setLength(0);
            clearResults();
            return true;
        });
        findViewById(R.id.btnCompute).setOnClickListener(v -> compute());
    }

    /**
     * Each line is a digit key, one space, then words separated by "|"; a line without a space is
     * skipped. A repeated key replaces the earlier list. For example, "4663 good|home" maps "4663"
     * to [good, home].
     */
    private void loadDictionary() {
        try {
            // GZIP komprimierte Datei lesen
            GZIPInputStream gis = new GZIPInputStream(getAssets().open("t9_dict.txt.gz"));
            BufferedReader r = new BufferedReader(new java.io.InputStreamReader(gis, "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                int space = line.indexOf(' ');
                if (space < 0) continue;
                String t9 = line.substring(0, space);
                // Wörter sind durch "|" getrennt
                String[] wordsArr = line.substring(space + 1).split("\\|");
                List<String> ws = new ArrayList<>(wordsArr.length);
                for (String w : wordsArr) ws.add(w);
                t9Dict.put(t9, ws);
            }
            r.close();
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(MainActivity.this, "Fehler: " + e.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Builds allSplits from the current digits, dedupes and sorts it, resets every selection to
     * the first word, then shows split 0.
     */
    private void compute() {
        if (!dictLoaded) {
            Toast.makeText(this, "Wortliste laedt noch...", Toast.LENGTH_SHORT).show();
            return;
        }
        String ds = inputDigits.toString();
        if (ds.isEmpty()) {
            clearResults();
            return;
        }

        // Results from the previous compute are discarded before searching.
        allSplits = new ArrayList<>();
        currentSplitIndex = 0;

        // 1. Exakter Match (1 Block)
        if (t9Dict.containsKey(ds)) {
            List<List<String>> single = new ArrayList<>();
            single.add(new ArrayList<>(t9Dict.get(ds)));
            allSplits.add(new WordSplit(single));
        }

        // 2. Aufteilungen in mehrere Blöcke suchen (max. 20 Ergebnisse)
        if (ds.length() >= 4) {
            // Allows up to 3 chosen blocks plus an unrestricted remainder block, so a split can
            // have 4 blocks; the search stops after 20 results.
            List<WordSplit> found = findSplits(ds, 3, 20);
            allSplits.addAll(found);
        }

        // Dublikate entfernen und sortieren: erst nach Block-Anzahl, dann nach Score
        List<WordSplit> unique = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (WordSplit s : allSplits) {
            // Duplikate über den Pattern-Key erkennen
            String pKey = s.getPatternKey();
            // The first split with a given pattern wins. The exact match is added first, so a
            // recursive single-block result with the same key, such as "5" for five digits, is
            // dropped.
            if (!seen.contains(pKey)) {
                seen.add(pKey);
                unique.add(s);
            }
        }
        allSplits = unique;

        if (allSplits.isEmpty()) {
            wordBlocksContainer.removeAllViews();
            matchCounter.setText("- kein Treffer -");
            return;
        }

        // Sortieren: erst nach Block-Anzahl, dann nach Score
        Collections.sort(allSplits, (a, b) -> {
            // Weniger Blöcke zuerst
            if (a.blocks.size() != b.blocks.size()) return a.blocks.size() - b.blocks.size();
            // Dann höherer Score zuerst
            return b.score - a.score;
        });

        currentSplitIndex = 0;
        // Selections für alle Splits initialisieren
        for (WordSplit s : allSplits) {
            // Every block starts on its first alternative.
            s.selections = new ArrayList<>();
            for (int i = 0; i < s.blocks.size(); i++) s.selections.add(0);
        }

        renderCurrentSplit();
    }

    private List<WordSplit> findSplits(String digits, int maxBlocks, int maxSplits) {
        List<WordSplit> results = new ArrayList<>();
        findSplitsRecursive(digits, 0, new ArrayList<List<String>>(), new ArrayList<Integer>(), maxBlocks, maxSplits, results);
        return results;
    }

    /**
     * Depth-first search that tries first-block lengths from short to long, so splits with shorter
     * leading blocks are found first. Each call checks the cap before adding and adds at most one
     * result, so results never exceed maxSplits.
     */
    private void findSplitsRecursive(String digits, int pos, List<List<String>> current,
                                     List<Integer> currentLengths, int maxBlocks, int maxSplits, List<WordSplit> results) {
        if (results.size() >= maxSplits) return;

        // All digits are covered; current is empty only for an empty input string, which compute
        // never passes.
        if (pos == digits.length()) {
            if (!current.isEmpty()) {
                WordSplit ws = new WordSplit(new ArrayList<>(current));
                // The lengths come from the slices, which equal digit counts, rather than from
                // word lengths.
                ws.digitLengths = new ArrayList<>(currentLengths);
                results.add(ws);
            }
            return;
        }

        // Once maxBlocks blocks are chosen, the remaining digits must match one key as a whole,
        // with any length. For example, "2345678901" split as 23, 45, 67 then needs "8901" in the
        // dictionary, or that path yields nothing.
        if (current.size() >= maxBlocks) {
            // Rest als letzten Block übernehmen
            String rest = digits.substring(pos);
            if (t9Dict.containsKey(rest)) {
                List<List<String>> lastBlocks = new ArrayList<>(current);
                lastBlocks.add(new ArrayList<>(t9Dict.get(rest)));
                List<Integer> lastLengths = new ArrayList<>(currentLengths);
                lastLengths.add(rest.length());
                WordSplit ws = new WordSplit(lastBlocks);
                ws.digitLengths = lastLengths;
                results.add(ws);
            }
            return;
        }

        // Versuche alle Wortlängen 2..10 von der aktuellen Position
        int maxLen = Math.min(10, digits.length() - pos);
        for (int len = 2; len <= maxLen; len++) {
            String slice = digits.substring(pos, pos + len);
            if (t9Dict.containsKey(slice)) {
                // Copies give each branch its own lists, so sibling branches do not see each
                // other's blocks.
                List<List<String>> next = new ArrayList<>(current);
                next.add(new ArrayList<>(t9Dict.get(slice)));
                List<Integer> nextLens = new ArrayList<>(currentLengths);
                nextLens.add(len);
                findSplitsRecursive(digits, pos + len, next, nextLens, maxBlocks, maxSplits, results);
            }
        }
    }

    /**
     * Rebuilds the whole container for allSplits[currentSplitIndex]; allSplits must be non-empty.
     * The listeners capture ws, so they edit this split's selections.
     */
    private void renderCurrentSplit() {
        wordBlocksContainer.removeAllViews();
        WordSplit ws = allSplits.get(currentSplitIndex);

        // Jeden Block mit Arrows und aktuellem Wort darstellen
        for (int i = 0; i < ws.blocks.size(); i++) {
            List<String> alternatives = ws.blocks.get(i);
            int sel = ws.selections.get(i);
            final int blockIdx = i;

            // Block-Container: ◄ Wort ► + counter
            LinearLayout blockRow = new LinearLayout(this);
            blockRow.setOrientation(LinearLayout.HORIZONTAL);
            blockRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

            // Navigationspfeil "◄"
            ImageView prev = new ImageView(this);
            prev.setImageResource(android.R.drawable.ic_media_previous);
            prev.setPadding(8, 8, 8, 8);
            // INVISIBLE rather than GONE keeps the arrow's space, so single-word blocks stay
            // aligned with the others.
            prev.setVisibility(alternatives.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            prev.setOnClickListener(v -> {
                // Stops at the first word and updates the texts in place instead of rebuilding the
                // layout.
                int s = ws.selections.get(blockIdx);
                if (s > 0) {
                    ws.selections.set(blockIdx, s - 1);
                    updateBlockText(blockIdx);
                }
            });

            // Text-Anzeige (antippen öffnet die Wortauswahl)
            TextView wordText = new TextView(this);
            wordText.setId(View.generateViewId());
            wordText.setText(alternatives.get(sel));
            wordText.setTextSize(28);
            wordText.setTextColor(android.graphics.Color.parseColor("#4fc3f7"));
            wordText.setGravity(android.view.Gravity.CENTER);
            wordText.setPadding(16, 4, 16, 4);
            // updateBlockText finds this view again by this tag.
            wordText.setTag("word_" + i);
            if (alternatives.size() > 1) {
                wordText.setOnClickListener(v -> showWordPicker(blockIdx));
            }

            // Navigationspfeil "►"
            ImageView next = new ImageView(this);
            next.setImageResource(android.R.drawable.ic_media_next);
            next.setPadding(8, 8, 8, 8);
            next.setVisibility(alternatives.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            next.setOnClickListener(v -> {
                int s = ws.selections.get(blockIdx);
                // Stops at the last alternative.
                if (s < alternatives.size() - 1) {
                    ws.selections.set(blockIdx, s + 1);
                    updateBlockText(blockIdx);
                }
            });

            // Zähler für diesen Block (z.B. 1/3)
            TextView counter = new TextView(this);
            // A selection index of 1 out of 3 words shows "2/3"; a single-word block shows
            // nothing.
            counter.setText(alternatives.size() > 1 ? (sel + 1) + "/" + alternatives.size() : "");
            counter.setTextSize(12);
            counter.setTextColor(android.graphics.Color.parseColor("#888888"));
            counter.setTag("counter_" + i);

            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A zero width with weight 1 lets the word take all the space left between the arrows.
            LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            blockRow.addView(prev, pp);
            blockRow.addView(wordText, wp);
            blockRow.addView(next, pp);
            blockRow.addView(counter, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            wordBlocksContainer.addView(blockRow);
        }

        // Split-Navigation darunter wenn mehrere Splits existieren
        if (allSplits.size() > 1) {
            LinearLayout splitNav = new LinearLayout(this);
            splitNav.setOrientation(LinearLayout.HORIZONTAL);
            splitNav.setGravity(android.view.Gravity.CENTER);
            splitNav.setPadding(0, 8, 0, 0);

            ImageView prevSplit = new ImageView(this);
            prevSplit.setImageResource(android.R.drawable.ic_media_previous);
            prevSplit.setPadding(8, 8, 8, 8);
            prevSplit.setVisibility(currentSplitIndex > 0 ? View.VISIBLE : View.INVISIBLE);
            // Changing splits rebuilds the view, and each split keeps its own selections, so
            // returning to a split restores its chosen words.
            prevSplit.setOnClickListener(v -> {
                if (currentSplitIndex > 0) {
                    currentSplitIndex--;
                    renderCurrentSplit();
                }
            });

            TextView splitInfo = new TextView(this);
            // A pattern of "4+3" is shown as "4 + 3".
            splitInfo.setText(ws.getPatternKey().replace("+", " + "));
            splitInfo.setTextSize(16);
            splitInfo.setTextColor(android.graphics.Color.parseColor("#aaaaaa"));
            splitInfo.setGravity(android.view.Gravity.CENTER);
            splitInfo.setPadding(16, 4, 16, 4);

            TextView splitCount = new TextView(this);
            splitCount.setText("  " + (currentSplitIndex + 1) + "/" + allSplits.size());
            splitCount.setTextSize(12);
            splitCount.setTextColor(android.graphics.Color.parseColor("#888888"));

            ImageView nextSplit = new ImageView(this);
            nextSplit.setImageResource(android.R.drawable.ic_media_next);
            nextSplit.setPadding(8, 8, 8, 8);
            nextSplit.setVisibility(currentSplitIndex < allSplits.size() - 1 ? View.VISIBLE : View.INVISIBLE);
            nextSplit.setOnClickListener(v -> {
                if (currentSplitIndex < allSplits.size() - 1) {
                    currentSplitIndex++;
                    renderCurrentSplit();
                }
            });

            splitNav.addView(prevSplit, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            splitNav.addView(splitInfo, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            splitNav.addView(splitCount, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            splitNav.addView(nextSplit, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Trennlinie vor der Split-Navigation
            View sep = new View(this);
            sep.setBackgroundColor(android.graphics.Color.parseColor("#333355"));
            LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            sp.setMargins(0, 12, 0, 4);
            wordBlocksContainer.addView(sep, sp);
            wordBlocksContainer.addView(splitNav);
        }

        // Anzahl Kombinationen
        int combos = 1;
        for (List<String> b : ws.blocks) combos *= b.size();
        matchCounter.setText(combos + " Kombinationen" +
                (allSplits.size() > 1 ? " | Aufteilung " + (currentSplitIndex + 1) + "/" + allSplits.size() : ""));
    }

    /**
     * Refreshes one block of the shown split after a selection change, locating its views by tag;
     * a missing view is skipped.
     */
    private void updateBlockText(int blockIdx) {
        WordSplit ws = allSplits.get(currentSplitIndex);
        List<String> alternatives = ws.blocks.get(blockIdx);
        int sel = ws.selections.get(blockIdx);

        TextView wordText = wordBlocksContainer.findViewWithTag("word_" + blockIdx);
        TextView counter = wordBlocksContainer.findViewWithTag("counter_" + blockIdx);

        if (wordText != null) wordText.setText(alternatives.get(sel));
        // Single-word blocks keep their empty counter.
        if (counter != null && alternatives.size() > 1)
            counter.setText((sel + 1) + "/" + alternatives.size());

        // Kombinationen aktualisieren
        int combos = 1;
        for (List<String> b : ws.blocks) combos *= b.size();
        matchCounter.setText(combos + " Kombinationen" +
                (allSplits.size() > 1 ? " | Aufteilung " + (currentSplitIndex + 1) + "/" + allSplits.size() : ""));
    }

    /**
     * items is built from alternatives in order, so the tapped index which maps directly to a
     * selection index. The null cancel listener just dismisses the dialog.
     */
    private void showWordPicker(int blockIdx) {
        WordSplit ws = allSplits.get(currentSplitIndex);
        List<String> alternatives = ws.blocks.get(blockIdx);
        String[] items = alternatives.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Wort waehlen (" + items.length + ")");
        builder.setItems(items, (dialog, which) -> {
            ws.selections.set(blockIdx, which);
            updateBlockText(blockIdx);
        });
        builder.setNegativeButton("Abbrechen", null);
        builder.show();
    }

    private void updateNumberDisplay() {
        numberDisplay.setText(inputDigits.toString());
    }

    /**
     * Also refreshes the number display, so a long press shows the emptied input.
     */
    private void clearResults() {
        wordBlocksContainer.removeAllViews();
        matchCounter.setText("");
        allSplits = new ArrayList<>();
        currentSplitIndex = 0;
        updateNumberDisplay();
    }
}
