package edu.kit.aifb.nlp;

/**
 * ISO 639-1 codes of the languages the collections carry.
 */
public enum Language {
	EN, DE, FR, ES, IT, NL, PT, RU, ZH, JA;

	/**
	 * Takes a code in any case; null for null or an unknown code.
	 */
	public static Language getLanguage(String code) {
		if (code == null)
			return null;
		for (Language l : values()) {
			// Surrounding whitespace is ignored, so " en " gives EN.
			if (l.name().equalsIgnoreCase(code.trim()))
				return l;
		}
		return null;
	}

	/**
	 * The lower-case code, as written to XML files and translated field ids.
	 */
	public String toString() {
		// String concatenation and XML attributes therefore carry "en", which getLanguage maps
		// back to EN.
		return name().toLowerCase();
	}
}
