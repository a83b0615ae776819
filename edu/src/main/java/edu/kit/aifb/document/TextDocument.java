/*
 * Keeps each field's text and language in two maps keyed by field name and splits a field into
 * lower-cased word tokens on demand; setting a field again replaces its text and language but
 * keeps its first position.
 */
package edu.kit.aifb.document;

import edu.kit.aifb.nlp.ITokenStream;
import edu.kit.aifb.nlp.Language;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory document; fields keep the order in which they were set.
 */
public class TextDocument implements IDocument {
	/**
	 * Runs of Unicode letters and digits; anything else separates tokens, so "Hello, World-42!"
	 * gives hello, world and 42.
	 */
	static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

	private String name;
	private Map<String, String> texts = new LinkedHashMap<String, String>();
	private Map<String, Language> languages = new LinkedHashMap<String, Language>();

	public TextDocument(String name) {
		this.name = name;
	}

	public void setText(String field, Language language, String text) {
		texts.put(field, text);
		languages.put(field, language);
	}

	public String getName() {
		return name;
	}

	public Iterable<String> getFields() {
		return texts.keySet();
	}

	public String getText(String field) {
		return texts.get(field);
	}

	public Language getLanguage(String field) {
		return languages.get(field);
	}

	public ITokenStream getTokens(String field) {
		// A field that was never set gives an empty stream whose language is null.
		String text = texts.containsKey(field) ? texts.get(field) : "";
		// Locale.ROOT keeps lower-casing the same whatever the default locale is.
		final Matcher matcher = WORD.matcher(text.toLowerCase(Locale.ROOT));
		final Language language = languages.get(field);
		return new ITokenStream() {
			String token;

			public boolean next() {
				token = matcher.find() ? matcher.group() : null;
				return token != null;
			}

			public String getToken() {
				return token;
			}

			public Language getLanguage() {
				return language;
			}
		};
	}
}
