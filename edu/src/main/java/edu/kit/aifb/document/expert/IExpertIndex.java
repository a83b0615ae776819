package edu.kit.aifb.document.expert;

import edu.kit.aifb.nlp.Language;

import org.terrier.matching.ResultSet;

/**
 * An index of documents linked to experts.
 */
public interface IExpertIndex {
	public String getId();

	public IExpertDocumentSet getExpertDocumentSet();

	public IDocumentExpertIterator getDocumentExpertIterator(int docId);

	/**
	 * Matches a single query token in the given language and gives a Terrier result set.
	 */
	public ResultSet match(String token, Language language);

	public boolean isSupportedLanguage(Language language);

	/**
	 * Whether translated query terms are searched in this index.
	 */
	public boolean useTranslations();
}
