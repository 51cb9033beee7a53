package COM.zenvenix.imp;

/**
 * Makes the pooled generic objects of an object manager through its server, so each back end
 * gets its own kind.
 */
public class GenericObjectFactory implements PoolElementFactory {

  /**
   * @param auxData the ObjectManager the generic object is for
   */
  public PoolElement createObject(Object auxData) {
    return ((ObjectManager) auxData).sv.makeGenericObject();
  }
}
