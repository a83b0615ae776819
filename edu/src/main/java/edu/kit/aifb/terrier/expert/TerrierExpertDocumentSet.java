/*
 * Builds, stores and looks up which experts are linked to each document of a Terrier index.
 * readExperts walks the collection's expert-document pairs. It gives each new expert name the next
 * dense id in first-seen order, and appends that id to the list of the document whose docno the
 * meta index resolves. The name list, the name-to-id map and the per-document lists can be saved
 * to a binary file under cacheDir named after the index prefix, and restored from it by Java
 * serialization. setCacheDir must be called before saving or restoring. readExperts or
 * restoreCache must run before any lookup.
 */
package edu.kit.aifb.terrier.expert;

import edu.kit.aifb.document.expert.IExpertDocumentCollection;
import edu.kit.aifb.document.expert.IExpertDocumentSet;
import edu.kit.aifb.document.expert.IExpertIterator;

import gnu.trove.TIntArrayList;
import gnu.trove.TObjectIntHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;
import org.terrier.structures.Index;
import org.terrier.structures.MetaIndex;

public class TerrierExpertDocumentSet implements IExpertDocumentSet {
	private static Logger logger = Logger.getLogger(TerrierExpertDocumentSet.class);

	String cacheDir;
	List<String> experts; // for convenience
	TObjectIntHashMap<String> nameToId; // for convenience
	/**
	 * One list per Terrier docId. The same expert id is appended again each time the collection
	 * repeats a pair, so a list may hold duplicates.
	 */
	TIntArrayList[] docExpertIds; // docExpertIds[docId][j] -> expertId
	String indexId;
	
	public TerrierExpertDocumentSet() {
	}

	@Required
	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void readExperts(IExpertDocumentCollection collection, Index index) throws IOException {
		indexId = index.getPrefix();
		experts = new ArrayList<String>();
		nameToId = new TObjectIntHashMap<String>();
		// Sized by the index's document count so that every docId the meta index returns can be
		// used as an array index.
		docExpertIds = new TIntArrayList[index.getCollectionStatistics().getNumberOfDocuments()];
		for (int i = 0; i < docExpertIds.length; i ++)
			docExpertIds[i] = new TIntArrayList();

		MetaIndex metaIndex = index.getMetaIndex();
		IExpertIterator it = collection.expertIterator();
		while (it.next()) {
			int expertId;
			if (nameToId.containsKey(it.getExpertName())) {
				expertId = nameToId.get(it.getExpertName());
			}
			else {
				// Ids are dense and follow first appearance: the first distinct name gets 0, the
				// second gets 1, and so on, so an id is also the name's position in experts.
				expertId = experts.size();
				experts.add(it.getExpertName());
				nameToId.put(it.getExpertName(), expertId);
			}

			// A document that is not in the index (docId -1) links no expert.
			int docId = metaIndex.getDocument("docno", it.getDocumentName());
			if (docId >= 0)
				docExpertIds[docId].add(expertId);
		}
	}
	
	/**
	 * indexId is set before reading, so a later saveCache writes to this same file even when the
	 * restore fails.
	 */
	public boolean restoreCache(String indexId) {
		this.indexId = indexId;
		
		File cacheFile = new File(getCacheFileName(indexId));

		try (FileInputStream file = new FileInputStream(cacheFile)) {
			ObjectInputStream in = new ObjectInputStream(file);

			// The read order must match the write order in saveCache: experts, then nameToId, then
			// docExpertIds.
			experts = (List<String>) in.readObject();
			nameToId = (TObjectIntHashMap<String>) in.readObject();
			docExpertIds = (TIntArrayList[]) in.readObject();

			in.close();
			return true;
		}
		catch (Exception e) {
			logger.error("Exception while reading from cache file " + cacheFile.getName() + ": " + e);
			return false;
		}
	}

	public void saveCache() {
		File cacheFile = new File(getCacheFileName(indexId));

		try (FileOutputStream file = new FileOutputStream(cacheFile)) {
			ObjectOutputStream out = new ObjectOutputStream(file);

			out.writeObject(experts);
			out.writeObject(nameToId);
			out.writeObject(docExpertIds);

			out.close();
		} 
		catch (IOException e) {
			logger.error("Exception while writing to cache file " + cacheFile.getName() + ": " + e);
		}
	}
	
	/**
	 * For example, cacheDir "/idx" and prefix "data" give "/idx/terrier_eds_data.bin".
	 */
	private String getCacheFileName(String indexId) {
		return cacheDir + "/terrier_eds_" + indexId + ".bin";
	}
	
	public int getNumberOfExperts() {
		return experts.size();
	}
	
	/**
	 * Returns the stored list itself. A docId outside 0 to numberOfDocuments-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public TIntArrayList getDocExpertIds(int docId) {
		return docExpertIds[docId];
	}

	// interface IExpertDocumentSet

	public String getExpertName(int expertId) {
		return experts.get(expertId);
	}

	/**
	 * -1 for a name that is not an expert of this set.
	 */
	public int getExpertId(String expertName) {
		return nameToId.containsKey(expertName) ? nameToId.get(expertName) : -1;
	}
}
