package edu.teltadex.aifb.expert;

import edu.kit.aifb.terrier.expert.ITerrierDocumentExpertModel;
import edu.kit.aifb.terrier.expert.ITerrierExpertIndex;

/**
 * Assigns the same association of document d with expert e to every pair:
 * number of experts divided by number of documents.
 */
public class UniformDocumentExpertModel implements ITerrierDocumentExpertModel {

	ITerrierExpertIndex expertIndex;
	double documentGivenExpertProb;
	
	public void initialize(ITerrierExpertIndex index) {
		expertIndex = index;
		// Cast to double so the ratio is not truncated, e.g. 5 experts over 20 documents gives
		// 0.25 rather than 0.
		documentGivenExpertProb = (double) index.getExpertDocumentSet().getNumberOfExperts() /
			index.getIndex().getCollectionStatistics().getNumberOfDocuments();
	}
	
	/**
	 * The same value is returned for every pair; both ids are ignored.
	 */
	public double getDocumentGivenExpertProb(int documentId, int expertId) {
		return documentGivenExpertProb;
	}


}
