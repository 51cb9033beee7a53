package COM.zenvenix.imp;

/**
 * Makes the elements of a Pool.
 */
public interface PoolElementFactory {
  /**
   * Return a new element; auxData is the pool user's data given to Pool.get.
   */
  public PoolElement createObject(Object auxData);
}
