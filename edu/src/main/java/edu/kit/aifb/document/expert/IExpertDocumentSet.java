package edu.kit.aifb.document.expert;

/**
 * The experts of an index with their ids.
 */
public interface IExpertDocumentSet {
	public int getNumberOfExperts();

	public String getExpertName(int expertId);

	/**
	 * Looks up the id of an expert name; getExpertName maps ids back to names.
	 */
	public int getExpertId(String expertName);
}
