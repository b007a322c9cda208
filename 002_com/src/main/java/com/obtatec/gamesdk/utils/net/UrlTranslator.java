package com.obtatec.gamesdk.utils.net;

import com.obtatec.gamesdk.utils.Util;

public class UrlTranslator {
	private UrlTranslator() {

	}

	private static final String TEST_FILE = "gamesdk1234567890test";
	private static final String KEY = ".gionee";
	private static final String TEST_PATH = ".3gtest";
	private static final String AMIGO = "amigo.";

	public static String translateUrl(String string) {
		return translate(string, TEST_FILE);
	}

	private static String translate(String string, String testFile) {
		// Rewrites only when the marker file exists, the URL has ".gionee" and has not already
		// been rewritten. The "amigo." removal, when it is there, relies on it appearing before
		// ".gionee".
		if (Util.isFileExisting(testFile) && string.contains(KEY)
				&& !string.contains(TEST_PATH)) {
			StringBuffer url = new StringBuffer(string);

			int startIndex = string.indexOf(KEY);
			url.insert(startIndex, TEST_PATH);

			int index = string.indexOf(AMIGO);
			if (index >= 0) {
				int endIndex = index + AMIGO.length();
				url.replace(index, endIndex, "");
			}
			return url.toString();
		}

		return string;
	}
}
