package edu.kit.aifb.document;

import edu.kit.aifb.nlp.ITokenStream;
import edu.kit.aifb.nlp.Language;

/**
 * A named document made of text fields, each in its own language.
 */
public interface IDocument {
	/**
	 * The name under which ICollection.getDocument finds this document.
	 */
	public String getName();

	public Iterable<String> getFields();

	public String getText(String field);

	public Language getLanguage(String field);

	/**
	 * The field's word tokens, lower-cased, in the field's language.
	 */
	public ITokenStream getTokens(String field);
}
