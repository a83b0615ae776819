package edu.kit.aifb.nlp;

/**
 * A stream of tokens; call next() before reading the current token.
 */
public interface ITokenStream {
	public boolean next();

	public String getToken();

	public Language getLanguage();
}
