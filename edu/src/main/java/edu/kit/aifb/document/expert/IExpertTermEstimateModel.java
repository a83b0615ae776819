package edu.kit.aifb.document.expert;

import edu.kit.aifb.terrier.tem.ITermEstimateModel;

/**
 * A term estimate model whose smoothing weights depend on the experts of an expert index.
 */
public interface IExpertTermEstimateModel extends ITermEstimateModel {
	/**
	 * In the example this is set together with setIndex, on the same index.
	 */
	public void setExpertIndex(IExpertIndex expertIndex);
}
