package COM.zenvenix.odmg;

import COM.zenvenix.IPersistent;

import java.util.Enumeration;

/**
  Implementation of an ODI collection.

  @see COM.zenvenix.odmg.ListOfObject
*/

public interface Collection extends IPersistent, Cloneable
{
  /**
   * Adds the object to the collection.  An object can
   * simultaneously be a member of multiple collections.
   *
   * @param obj the object to be added to the collection.
   */
  void add(Object obj);

  /**
  Checks to see if the object is in the collection.
  
  @param obj The object whose presence in the collection is to
             be checked.
  @return True if obj is in the collection, false otherwise.
  */
  boolean contains(Object obj);

  /**
   * Returns an iterator over the elements of the collection.
   *
   * @return an iterator over the elements of the collection.
   */
  Enumeration elements();

  /**
  Checks if an element meets a predicate (Boolean function).
  @param expr A Boolean function describing properties that
              must be met for this to return true.
  @return True if at least one object in the collection meets
          the predicate, false otherwise.
  */
  boolean existsElement(String expr);

  /**
  Checks if the collection is empty.
  @return True if the collection is empty, false otherwise.
  */
  boolean isEmpty();

  /**
   * Returns a new collection whose elements are defined by the predicate
   * parameter.
   *
   * @param sPredicate the predicate for the new collection.
   * @return a collection containing all the elements for which predicate is true.
   */
  Collection query(String sPredicate);

  /**
   * Removes the given object from the collection.
   *
   * @param obj the object to be removed from the collection.
   */
  Object remove(Object obj);

  /**
  Selects objects from the collection that meet some predicate
  (Boolean function).
  @param pred A Boolean function describing properties that
              must be met for an object to be selected.
  @return An Enumeration ranging over all of the objects that
          meet the input predicate.
  */
  Enumeration select(String pred);

  /**
  Selects a single object from the collection that meets
  some predicate (Boolean function).
  @param pred A Boolean function describing properties that
              must be met for the input object to be selected.
  @return An object in the collection that meets pred.
  */
  Object selectElement(String pred);

  /**
  Queries the number of objects in the collection.
  @return The number of objects in the collection.
  */
  int size();
}
