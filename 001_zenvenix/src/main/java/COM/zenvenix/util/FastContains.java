package COM.zenvenix.util;

/**
 *  Marks a collection whose contains() is cheap (hashed or indexed), so a query
 *  may test membership in it rather than scan it.
 */
public interface FastContains
{
}
