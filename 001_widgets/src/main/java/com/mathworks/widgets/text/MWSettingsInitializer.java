/*
 * Supplies the default editor settings that the settings framework asks for as it builds the
 * settings map of each kit class. updateSettingsMap acts only for MWKit itself and leaves the maps
 * of all other classes untouched. Plain values go in under their setting names, and the editor
 * preferences give the print line number flag. Colorings go in through putColoring, which adds the
 * coloring suffix to each name.
 */
package com.mathworks.widgets.text;

import java.util.Map;

import org.netbeans.editor.Settings;

/**
 * Fills the settings of MWKit, which every MW kit inherits, from MWSettingsDefaults: tab and
 * indent sizes, the brace matching options, the default text and print colorings, the selection,
 * highlighted-line and caret-row colorings and the display options.
 */
public class MWSettingsInitializer extends Settings.AbstractInitializer {
    public static final String NAME = "mw-settings-initializer";

    public MWSettingsInitializer() {
        super(NAME);
    }

    /**
     * Map.put replaces any earlier value under the same key, so these defaults override whatever
     * an earlier initializer put for MWKit. Later initializers can still override them in turn.
     */
    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        if (kitClass != MWKit.class) {
            return;
        }
        settingsMap.put(MWSettingsNames.EMACS_SMART_TAB, MWSettingsDefaults.defaultEmacsSmartTab);
        settingsMap.put(MWSettingsNames.MATCH_BRACE_KEY_OPTION, MWSettingsDefaults.defaultMWMatchBraceOnKeyOption);
        settingsMap.put(MWSettingsNames.MATCH_BRACE_ARROW_OPTION, MWSettingsDefaults.defaultMWMatchBraceOnArrowOption);
        settingsMap.put(MWSettingsNames.MATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMatchBraceKeyAction);
        settingsMap.put(MWSettingsNames.MISMATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMismatchBraceKeyAction);
        settingsMap.put(MWSettingsNames.MATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMatchBraceArrowAction);
        settingsMap.put(MWSettingsNames.MISMATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMismatchBraceArrowAction);

        settingsMap.put(MWSettingsNames.EXPAND_TABS, Boolean.valueOf(MWSettingsDefaults.defaultTabToSpace));
        // Tab size and spaces per tab take the same default, so the two settings start out equal.
        settingsMap.put(MWSettingsNames.TAB_SIZE, MWSettingsDefaults.defaultSpacesPerTab);
        settingsMap.put(MWSettingsNames.SPACES_PER_TAB, MWSettingsDefaults.defaultSpacesPerTab);
        // The shift width comes from the indent default, not the tab default, so indent width and
        // tab width can differ.
        settingsMap.put(MWSettingsNames.SHIFT_WIDTH, Integer.valueOf(MWSettingsDefaults.defaultSpacesPerIndent));
        settingsMap.put("text-limit-width", MWSettingsDefaults.defaultTextLimitWidth);
        settingsMap.put("text-limit-line-visible", MWSettingsDefaults.defaultTextLimitLineVisible);
        settingsMap.put("rendering-hints", MWSettingsDefaults.defaultRenderingHints);
        settingsMap.put("identifier-acceptor", MWSettingsDefaults.defaultIdentifierAcceptor);
        settingsMap.put("line-batch-size", MWSettingsDefaults.defaultLineBatchSize);
        settingsMap.put("highlight-caret-row", MWSettingsDefaults.defaultHighlightCaretRow);
        settingsMap.put("line-number-visible", Boolean.valueOf(MWSettingsDefaults.defaultShowLineNumbers));
        settingsMap.put("status-bar-visible", MWSettingsDefaults.defaultStatusBarVisible);
        settingsMap.put("caret-blink-rate", MWSettingsDefaults.defaultCaretBlinkRate);
        settingsMap.put("caret-type-insert-mode", MWSettingsDefaults.defaultCaretTypeInsertMode);
        // This is read from the editor preferences when the map is filled, so a later change to
        // that preference shows only once the map is filled again.
        settingsMap.put("print-line-number-visible", Boolean.valueOf(EditorPrefsAccessor.isPrintLineNumbers()));

        putColoring(settingsMap, MWSettingsNames.DEFAULT_COLORING, MWSettingsDefaults.defaultTextColoring);
        // This goes in directly because its key ends with the print suffix, not the coloring
        // suffix that putColoring would add.
        settingsMap.put(MWSettingsNames.DEFAULT_COLORING + MWSettingsNames.COLORING_NAME_PRINT_SUFFIX,
                MWSettingsDefaults.defaultTextPrintingColoring);
        putColoring(settingsMap, MWSettingsNames.SELECTION_IN_FOCUS, MWSettingsDefaults.defaultMWInFocusSelectionColor);
        putColoring(settingsMap, MWSettingsNames.SELECTION_OUTOF_FOCUS, MWSettingsDefaults.defaultMWOutofFocusSelectionColor);
        putColoring(settingsMap, MWSettingsNames.HIGHLIGHT_LINES, MWSettingsDefaults.defaultHighlightLines);
        // This name is also the key of the boolean put above. The two values don't clash because
        // putColoring adds the coloring suffix to this one.
        putColoring(settingsMap, "highlight-caret-row", MWSettingsDefaults.defaultHighlightCaretRowColoring);
        putColoring(settingsMap, "line-number", MWSettingsDefaults.defaultLineNumberColoring);
        putColoring(settingsMap, "highlight-search", MWSettingsDefaults.defaultHighlightSearchColoring);
        putColoring(settingsMap, "inc-search", MWSettingsDefaults.defaultIncSearchColoring);
        putColoring(settingsMap, "code-folding", MWSettingsDefaults.defaultCodeFoldingColoring);
    }

    /**
     * The key is the name followed by COLORING_NAME_SUFFIX, so "line-number" is stored as
     * "line-number" plus that suffix.
     */
    private static void putColoring(Map settingsMap, String name, Object coloring) {
        settingsMap.put(name + MWSettingsNames.COLORING_NAME_SUFFIX, coloring);
    }
}
