/*
 * Expert index backed by Terrier that exposes its index, its weighting model and its
 * document-expert model.
 */
package edu.kit.aifb.terrier.expert;

import edu.kit.aifb.document.expert.IExpertIndex;

import org.terrier.matching.Model;
import org.terrier.structures.Index;

public interface ITerrierExpertIndex extends IExpertIndex {
	public Index getIndex();

	public Model getModel();

	public ITerrierDocumentExpertModel getDocumentExpertModel();
}
