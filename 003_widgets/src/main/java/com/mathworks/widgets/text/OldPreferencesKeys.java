/*
 * Migrates preference keys from an older naming scheme to the Editor.Language.<language> scheme. A
 * static block fills three maps from old key to new key, one for each type of stored value (color,
 * string, boolean), through small put helpers. getNewKey and getOldKey translate single keys in
 * either direction and pass unknown keys through unchanged. transferOldKeysToNewKeys moves any
 * stored values across, using the Prefs getter and setter that match each map's type.
 */
package com.mathworks.widgets.text;

import com.mathworks.services.Prefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This class maps old (R2009b) preferences keys to new preferences keys and
 * moves stored values from the old keys to the new ones.
 *
 */
public class OldPreferencesKeys {

  /**
   * Old key to new key for color preferences. The map an entry sits in decides which typed Prefs
   * getter and setter transferOldKeysToNewKeys uses, so each entry must go in the map matching how
   * its value is stored.
   */
  private static final Map<String, String> R2009B_COLOR_PREFERENCES_KEY_MAP =
	new HashMap<String, String>();
  private static final Map<String, String> R2009B_STRING_PREFERENCES_KEY_MAP =
	new HashMap<String, String>();
  private static final Map<String, String> R2009B_BOOLEAN_PREFERENCES_KEY_MAP =
	new HashMap<String, String>();

  /**
   * The three put helpers are called only from the static block below; a repeated old key would
   * overwrite its earlier mapping.
   */
  private static void putColorKey(String oldKey, String newKey) {
	R2009B_COLOR_PREFERENCES_KEY_MAP.put(oldKey, newKey);
  }

  private static void putStringKey(String oldKey, String newKey) {
	R2009B_STRING_PREFERENCES_KEY_MAP.put(oldKey, newKey);
  }

  private static void putBooleanKey(String oldKey, String newKey) {
	R2009B_BOOLEAN_PREFERENCES_KEY_MAP.put(oldKey, newKey);
  }

  static {
	// Colors
	putColorKey("Editorc-char-literal", "Editor.Language.C.Color.char-literal");
	putColorKey("Editorc-errors", "Editor.Language.C.Color.errors");
	putColorKey("Editorc-keywords", "Editor.Language.C.Color.keywords");
	putColorKey("Editorc-line-comment", "Editor.Language.C.Color.line-comment");
	putColorKey("Editorc-preprocessor", "Editor.Language.C.Color.preprocessor");
	putColorKey("Editorc-string-literal", "Editor.Language.C.Color.string-literal");
	putColorKey("Editorjava-char-literal", "Editor.Language.Java.Color.char-literal");
	putColorKey("Editorjava-keywords", "Editor.Language.Java.Color.keywords");
	putColorKey("Editorjava-line-comment", "Editor.Language.Java.Color.line-comment");
	putColorKey("Editorjava-string-literal", "Editor.Language.Java.Color.string-literal");
	putColorKey("Editortlc-Colors_M_Comments", "Editor.Language.TLC.Color.Colors_M_Comments");
	putColorKey("Editortlc-Colors_M_Keywords", "Editor.Language.TLC.Color.Colors_M_Keywords");
	putColorKey("Editortlc-Colors_M_SystemCommands", "Editor.Language.TLC.Color.Colors_M_SystemCommands");
	putColorKey("Editortlc-string-literal", "Editor.Language.TLC.Color.string-literal");
	putColorKey("Editorvhdl-Colors_M_Comments", "Editor.Language.VHDL.Color.Colors_M_Comments");
	putColorKey("Editorvhdl-Colors_M_Keywords", "Editor.Language.VHDL.Color.Colors_M_Keywords");
	putColorKey("Editorvhdl-operator", "Editor.Language.VHDL.Color.operator");
	putColorKey("Editorvhdl-string-literal", "Editor.Language.VHDL.Color.string-literal");
	putColorKey("Editorverilog-Colors_M_Comments", "Editor.Language.Verilog.Color.Colors_M_Comments");
	putColorKey("Editorverilog-Colors_M_Keywords", "Editor.Language.Verilog.Color.Colors_M_Keywords");
	putColorKey("Editorverilog-operator", "Editor.Language.Verilog.Color.operator");
	putColorKey("Editorverilog-string-literal", "Editor.Language.Verilog.Color.string-literal");
	putColorKey("Editorxml-attribute", "Editor.Language.XML.Color.attribute");
	putColorKey("Editorxml-cdata-section", "Editor.Language.XML.Color.cdata-section");
	putColorKey("Editorxml-comment", "Editor.Language.XML.Color.comment");
	putColorKey("Editorxml-doctype", "Editor.Language.XML.Color.doctype");
	putColorKey("Editorxml-error", "Editor.Language.XML.Color.error");
	putColorKey("Editorxml-operator", "Editor.Language.XML.Color.operator");
	// Unlike its neighbours, this new key does not reuse the old key's suffix:
	// xml-processing-instruction-color becomes pi-content.
	putColorKey("Editorxml-xml-processing-instruction-color", "Editor.Language.XML.Color.pi-content");
	putColorKey("Editorxml-ref", "Editor.Language.XML.Color.ref");
	putColorKey("Editorxml-tag", "Editor.Language.XML.Color.tag");
	putColorKey("Editorxml-value", "Editor.Language.XML.Color.value");
	// Indent style
	putStringKey("EditorCIndentMode", "Editor.Language.C.Indenting");
	putStringKey("EditorJavaIndentMode", "Editor.Language.Java.Indenting");
	// The MATLAB indenting and syntax highlighting entries use old keys with no language name in
	// them, such as EditorIndentMode and EditorSyntaxHighlighting, while the other languages name
	// theirs.
	putStringKey("EditorIndentMode", "Editor.Language.MATLAB.Indenting");
	putStringKey("EditorXMLIndentMode", "Editor.Language.XML.Indenting");
	// File extensions and other string settings
	putStringKey("Editorc-Ext", "Editor.Language.C.Extensions");
	putStringKey("Editorjava-Ext", "Editor.Language.Java.Extensions");
	putStringKey("Editorm-Ext", "Editor.Language.MATLAB.Extensions");
	putStringKey("Editortlc-Ext", "Editor.Language.TLC.Extensions");
	putStringKey("Editorvhdl-Ext", "Editor.Language.VHDL.Extensions");
	putStringKey("Editorverilog-Ext", "Editor.Language.Verilog.Extensions");
	putStringKey("Editorxml-Ext", "Editor.Language.XML.Extensions");
	putStringKey("Editorjava-method", "Editor.Language.Java.method");
	// syntax highlighting state
	putBooleanKey("EditorCSyntaxHighlighting", "Editor.Language.C.SyntaxHighlighting");
	putBooleanKey("EditorJavaSyntaxHighlighting", "Editor.Language.Java.SyntaxHighlighting");
	putBooleanKey("EditorSyntaxHighlighting", "Editor.Language.MATLAB.SyntaxHighlighting");
	putBooleanKey("EditorTLCSyntaxHighlighting", "Editor.Language.TLC.SyntaxHighlighting");
	putBooleanKey("EditorVHDLSyntaxHighlighting", "Editor.Language.VHDL.SyntaxHighlighting");
	putBooleanKey("EditorVerilogSyntaxHighlighting", "Editor.Language.Verilog.SyntaxHighlighting");
	putBooleanKey("EditorXMLSyntaxHighlighting", "Editor.Language.XML.SyntaxHighlighting");
  }

  /**
   * Private constructor: the class has only static members and is never instantiated.
   */
  private OldPreferencesKeys() { }

  /** The new key of an old key, or the key itself when it has none. */
  public static String getNewKey(String oldKey) {
	// Maps are searched in the order color, string, boolean, and the first map holding the key
	// wins. For example, Editorxml-Ext is found in the string map and becomes
	// Editor.Language.XML.Extensions, while a key in no map, or null, is returned as given.
	for (Map<String, String> map : Arrays.asList(R2009B_COLOR_PREFERENCES_KEY_MAP, R2009B_STRING_PREFERENCES_KEY_MAP, R2009B_BOOLEAN_PREFERENCES_KEY_MAP)) {
		if (map.containsKey(oldKey)) {
			return map.get(oldKey);
		}
	}
	return oldKey;
  }

  /** The old key of a new key, or the key itself when it has none. */
  public static String getOldKey(String newKey) {
	// Reverse lookup by scanning every entry's value, so each call costs a pass over all mappings.
	// No new key appears twice among the entries, so the match is unique and HashMap iteration
	// order does not change the result; for example, Editor.Language.MATLAB.Indenting yields
	// EditorIndentMode.
	for (Map<String, String> map : Arrays.asList(R2009B_COLOR_PREFERENCES_KEY_MAP, R2009B_STRING_PREFERENCES_KEY_MAP, R2009B_BOOLEAN_PREFERENCES_KEY_MAP)) {
		for (Map.Entry<String, String> keys : map.entrySet()) {
			if (keys.getValue().equals(newKey)) {
				return keys.getKey();
			}
		}
	}
	return newKey;
  }

  /**
   * Each migrated old key is removed, so a second call finds nothing left and changes nothing. A
   * value already stored under a new key is overwritten by the old key's value.
   */
  public static void transferOldKeysToNewKeys() {
	for (Map.Entry<String, String> keys : R2009B_COLOR_PREFERENCES_KEY_MAP.entrySet()) {
		final String oldKey = keys.getKey();
		final String newKey = keys.getValue();
		// Only old keys that actually hold a stored value are moved, so new keys with no old
		// counterpart keep their own value or default.
		if (Prefs.exists(oldKey)) {
			Prefs.setColorPref(newKey, Prefs.getColorPref(oldKey));
			// The old key is removed only after its value has been read and written under the new
			// key, so the value is never lost in between.
			Prefs.remove(oldKey);
		}
	}
	
	for (Map.Entry<String, String> keys: R2009B_STRING_PREFERENCES_KEY_MAP.entrySet()) {
		final String oldKey = keys.getKey();
		final String newKey = keys.getValue();
		if (Prefs.exists(oldKey)) {
			Prefs.setStringPref(newKey, Prefs.getStringPref(oldKey));
			Prefs.remove(oldKey);
		}
	}

	for (Map.Entry<String, String> keys: R2009B_BOOLEAN_PREFERENCES_KEY_MAP.entrySet()) {
		final String oldKey = keys.getKey();
		final String newKey = keys.getValue();
		if (Prefs.exists(oldKey)) {
			Prefs.setBooleanPref(newKey, Boolean.valueOf(Prefs.getBooleanPref(oldKey)));
			Prefs.remove(oldKey);
		}
	}
  }
}
