package COM.zenvenix.util;

/*
 *	Set view onto TypedMap content for keys and entries
 */
class TypedMapSetView extends TypedMapCollectionView implements Set
{
	TypedMapSetView(TypedMap map, int forWhat)
	{
		super(map, forWhat);
	}
}
