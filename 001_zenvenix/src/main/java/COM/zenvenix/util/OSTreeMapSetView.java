package COM.zenvenix.util;

/*
 *	Set view onto OSTreeMap content for keys and entries
 */
class OSTreeMapSetView extends OSTreeMapCollectionView implements Set
{
	OSTreeMapSetView(OSTreeMap map, int forWhat)
	{
		super(map, forWhat);
	}
}
