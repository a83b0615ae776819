package edu.kit.aifb.document.expert;

/**
 * Several expert indexes with their weights, sharing one expert id space.
 */
public interface IExpertIndexContainer {
	/**
	 * The number of experts over all indexes.
	 */
	public int size();

	public int getIndexCount();

	public IExpertIndex getIndex(int indexId);

	public double getIndexWeight(int indexId);

	/**
	 * docId is a document id within the index chosen by indexId, not across all indexes.
	 */
	public IDocumentExpertIterator getDocumentExpertIterator(int indexId, int docId);

	public String getExpertName(int expertId);
}
