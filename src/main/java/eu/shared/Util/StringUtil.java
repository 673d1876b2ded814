package eu.shared.Util;

import java.text.Normalizer;

public class StringUtil {
	/**
	 * Removes diacritics, so that a search for "cesky" finds "Český" once both are lower case.
	 */
	public static String normalize(String text) {
		// NFD splits each letter from its accent marks, which \p{M} then removes; the case is left
		// unchanged.
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
