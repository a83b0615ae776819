/*
 * Merges several expert indexes into one global expert id space. addIndex stores an index and its
 * weight, and gives each new expert name the next global id. For every index it also keeps an
 * array that maps the index's local expert ids to global ids. Iterators built per index and
 * document wrap the index's own iterator and translate expert ids through that array, so callers
 * only ever see global ids. Index ids are positions in insertion order; the three per-index lists
 * stay aligned because addIndex appends to each of them once.
 */
package edu.teltadex.aifb.expert;

import edu.kit.aifb.document.expert.IDocumentExpertIterator;
import edu.kit.aifb.document.expert.IExpertDocumentSet;
import edu.kit.aifb.document.expert.IExpertIndex;
import edu.kit.aifb.document.expert.IExpertIndexContainer;

import gnu.trove.TDoubleArrayList;
import gnu.trove.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExpertIndexContainer
    implements IExpertIndexContainer
{
    static Logger         logger           = Logger.getLogger( ExpertIndexContainer.class );

    /**
     * A global expert id is its position in this list. The map below is the inverse, and both grow
     * together, so ids are dense from 0.
     */
    List<String>          expertNames      = new ArrayList<String>();
    TObjectIntHashMap<String> expertNameToId   = new TObjectIntHashMap<String>();

    /**
     * One entry per index, aligned with indexes and indexWeights: element i maps that index's
     * local expert id i to its global id.
     */
    List<int[]>           indexExpertIdMaps = new ArrayList<int[]>();
    List<IExpertIndex>    indexes          = new ArrayList<IExpertIndex>();
    TDoubleArrayList                    indexWeights     = new TDoubleArrayList();

    public IDocumentExpertIterator getDocumentExpertIterator( int indexId,
        int docId )
    {
        return new MappedDocumentExpertIterator( indexId, docId );
    }

    /**
     * Delegates stepping and probabilities to the wrapped index iterator, and rewrites only the
     * expert ids.
     */
    class MappedDocumentExpertIterator
        implements
        IDocumentExpertIterator
    {
        int[]           indexExpertIdMap;
        IDocumentExpertIterator docExpertIt;

        public MappedDocumentExpertIterator( int indexId, int docId )
        {
            indexExpertIdMap = indexExpertIdMaps.get( indexId );
            IExpertIndex index = indexes.get( indexId );
            docExpertIt = index.getDocumentExpertIterator( docId );
        }

        public double getDocumentGivenExpertProb()
        {
            return docExpertIt.getDocumentGivenExpertProb();
        }

        public int getExpertId()
        {
            // For example, local id 3 from an index whose map is {0, 5, 2, 7} becomes global id 7.
            return indexExpertIdMap[ docExpertIt.getExpertId() ];
        }

        public boolean next()
        {
            return docExpertIt.next();
        }

    }

    public String getExpertName( int expertId )
    {
        return expertNames.get( expertId );
    }

    public int size()
    {
        return expertNames.size();
    }

    public int addIndex( IExpertIndex index, double indexWeight )
    {
        logger.info( "Adding index, id=" + index.getId() + ", weight=" +
            indexWeight );
        
        indexes.add( index );
        indexWeights.add( indexWeight );

        IExpertDocumentSet eds = index.getExpertDocumentSet();
        // Each local id from 0 up to the expert count minus 1 gets one slot.
        int[] indexExpertIdMap = new int[eds.getNumberOfExperts()];
        for ( int i = 0; i < eds.getNumberOfExperts(); i++ ) {
            String expertName = eds.getExpertName( i );
            int expertId;
            // A name already seen reuses its global id, so one expert shared by several indexes
            // collects under a single id. For example, a first index with experts [A, B] gets ids
            // 0 and 1; a second index with [B, C] gets the map {1, 2}.
            if ( expertNameToId.containsKey( expertName ) ) {
                expertId = expertNameToId.get( expertName );
            }
            else {
                expertId = expertNames.size();
                expertNames.add( expertName );
                expertNameToId.put( expertName, expertId );
            }
            indexExpertIdMap[i] = expertId;
        }
        indexExpertIdMaps.add( indexExpertIdMap );

        // The returned id is the new index's position, which getIndex, getIndexWeight and
        // getDocumentExpertIterator take later.
        return indexes.size() - 1;
    }

    public IExpertIndex getIndex( int indexId )
    {
        return indexes.get( indexId );
    }

	public int getIndexCount()
	{
		return indexes.size();
	}

	public double getIndexWeight( int indexId )
	{
		return indexWeights.get(indexId);
	}
	
	public int getExpertId(String expertName)
	{
		// Trove returns 0 for an absent key, which is expert id 0, so an unknown name gives -1.
		return expertNameToId.containsKey(expertName) ? expertNameToId.get(expertName) : -1;
	}
}
