/*
 * Loads a key=value translation table for a locale and looks up strings in it. The constructor
 * tries the full locale name first, then the part before the first underscore, so pt_BR tries
 * pt_BR.dat and then pt.dat. If neither loads, translate returns each key unchanged.
 */
package com.lorlezo.mathsquare.util;

import com.lorlezo.mathsquare.assets.AssetTextReader;
import com.lorlezo.mathsquare.crash.ReportException;

import java.util.HashMap;
import java.util.Map;

public class Localizer {
	private final Map<String, String> translations;
	private String language;
	
	public Localizer(String locale, AssetTextReader reader) {
		translations = new HashMap<String, String>();
		this.language = "";
		
		if (locale != null && locale.length() != 0) {
			if (!loadDictionary(locale, reader)) {
				String[] chunks = locale.split("_");
				loadDictionary(chunks[0], reader);
			}
		}
	}

	private boolean loadDictionary(String language, AssetTextReader reader) {
		boolean result = false;
		
		try {
			String data = reader.readAsset("data/i8ln/" + language + ".dat");
			String lines[] = data.split("\n");
			for (String line : lines) {
				// split on '=' unless it is escaped with a backslash, then unescape it
				String kv[] = line.split("(?<!\\\\)=");
				// A line is skipped if it has no unescaped '=', more than one, or an empty value,
				// since split drops the trailing empty part.
				if (kv.length == 2) {
					translations.put(kv[0].replace("\\=", "="), kv[1].replace("\\=", "="));
				}
			}
			this.language = language.equals("ms") ? "in" : language;
			
			result = true;
		} catch (ReportException re) {
			System.out.println("No dictionary for " + language);
		}
		
		return result;
	}

	public String getLanguage() {
		return language;
	}
	
	public String translate(String key) {
		String tr = translations.get(key);
		return tr != null ? tr : key;
	}
}
