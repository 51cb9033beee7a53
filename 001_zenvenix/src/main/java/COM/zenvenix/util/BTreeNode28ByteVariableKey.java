/*
 * A persistent B-tree node whose key slots are 28 bytes wide. It stores its keys, child or leaf
 * values and overflow keys as three embedded array fields next to the base node's fields. It reads
 * them back in the same field order.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;

/**
   Node for variable-size keys with a 28 byte key length.
*/
final class BTreeNode28ByteVariableKey extends BTreeNodeVariableKey {

   static final int MAX_ENTRIES = BTreeNodeVariableKey.computeMaxEntries(28, 4096);

   private static final ClassInfo classInfo = ClassInfo.register (new BTreeNode28ByteVariableKeyInfo()); 
   
   /**
    * The base node writes the links, count and flags first; indices 1 to 3 here must match those
    * read in initializeContents.
    */
   public void flushContents(GenericObject go) {
      super.flushContents(go);
      go.setEmbeddedArrayField( 1, getKeysInternal(), classInfo );
      go.setEmbeddedArrayField( 2, getValuesInternal(), classInfo );
      go.setEmbeddedArrayField( 3, getOverflowKeysInternal(), classInfo );
   }
   

   public void initializeContents(GenericObject go) {
      super.initializeContents(go);
      // The supplied arrays are sized from MAX_ENTRIES, giving 28 key bytes per entry.
      setKeysInternal( (byte[])go.getEmbeddedArrayField( 1, classInfo, new byte[ MAX_ENTRIES * 28 ] ) );
      setValuesInternal( (int[])go.getEmbeddedArrayField( 2, classInfo, new int[ MAX_ENTRIES ] ) );
      setOverflowKeysInternal( (int[])go.getEmbeddedArrayField( 3, classInfo, new int[ MAX_ENTRIES ] ) );
   }
   
   /**
    * The flag reaches init as the leaf flag, so the copy starts empty with every value set to
    * Integer.MIN_VALUE.
    */
   protected BTreeNode newCopy( BTreeImpl impl, boolean isLeaf ) {
      BTreeNode node = new BTreeNode28ByteVariableKey();
      node.init( impl, isLeaf );
      return( node );
   }
   
}
