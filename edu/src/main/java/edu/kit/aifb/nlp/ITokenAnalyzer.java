package edu.kit.aifb.nlp;

/**
 * Turns a token stream into the analyzed tokens (stemmed, filtered, ...) that are searched.
 */
public interface ITokenAnalyzer {
	public ITokenStream getAnalyzedTokenStream(ITokenStream tokenStream);
}
