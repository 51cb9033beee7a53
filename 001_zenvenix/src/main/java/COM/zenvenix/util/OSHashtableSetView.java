package COM.zenvenix.util;

/*
 *	Set view onto OSHashtable content for keys and entries
 */
class OSHashtableSetView extends OSHashtableCollectionView implements Set
{
	OSHashtableSetView(OSHashtable map, int forWhat)
	{
		super(map, forWhat);
	}
}
