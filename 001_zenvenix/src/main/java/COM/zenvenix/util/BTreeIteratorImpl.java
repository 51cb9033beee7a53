package COM.zenvenix.util;

import COM.zenvenix.ExternalReference;
import COM.zenvenix.StaleEnumeratorException;
import COM.zenvenix.Transaction;
import COM.zenvenix.imp.ByteIterator;

import java.util.NoSuchElementException;

/**
* 
* This class is returned by iterator methods.  It implements the ordered
* iterator interface.
*
*/

public final class BTreeIteratorImpl extends BTreeIterator {

 private BTreeImpl btree;
 private BTreeNode node;
 private int index;
 private int modifications;
 private byte []keyBuffer1, keyBuffer2;
 // Support for stale iterators
 private Transaction lastTransaction;
 private ExternalReference btreeRef, nodeRef;
 private BTreeNode.KeyByteIterator currentKeyByteIterator;
 private boolean removed;
 // Create an iterator before the first entry of the leftmost leaf
 BTreeIteratorImpl(BTreeImpl btree) {
  btreeRef = new ExternalReference();
  nodeRef = new ExternalReference();
  
  // Starts before the first entry, so the first advance lands on index 0.
  index = -1;
  removed = false;
  init(btree);
  
  BTreeNode node = btree.getTop();
  setNode(node);
  while (!node.getIsLeaf()) {
   node = node.getChildNode(btree, 0);
   setNode(node);
  }
 }
 BTreeIteratorImpl(BTreeImpl btree, byte [] key) {
  btreeRef = new ExternalReference();
  nodeRef = new ExternalReference();
  
  index = -1;
  removed = false;
  init(btree);
  reset(key, false, 0);
 }
 // Advance to the next element
 public void advance() 
 {
  checkStale();
  if (node == null) {
   throw new NoSuchElementException("No next element in iterator.");
  }
  index++;
  removed = false;
  if (index < node.getNumEntries()) {
   return;
  }
  // Integer.MIN_VALUE as the next-leaf reference marks the last leaf.
  if (node.getNextLeafRef() == Integer.MIN_VALUE) {
   throw new NoSuchElementException("No next element in iterator.");
  }
  setNode(node.getNextLeaf(btree));
  index = 0;
 }
 // Refresh our data if the transaction is no longer active
 private void checkStale() {
  if (lastTransaction.isAborted()) {
   throw new StaleEnumeratorException();
  }
  // Once the transaction that fetched btree and node has ended, both are fetched again through the
  // external references in the current transaction.
  if (!lastTransaction.isActive()) {
   lastTransaction = Transaction.current();
   btree = (BTreeImpl)btreeRef.getObject();
   node = (BTreeNode)nodeRef.getObject();
  }
  // Any change other than this iterator's own remove invalidates the position.
  if (btree.getModifications() != modifications) {
   throw new ConcurrentModificationException("The associated collection was modified while iterating.");
  }
 }
 // Check if the present element is valid
 private void checkValid() {
  checkStale();
  // After remove, the deleted entry cannot be read again until advance moves on.
  if (removed || index < 0 || node == null) {
   throw new NoSuchElementException("No next element in iterator.");
  }
 }
 /* 
 * This method does not take into 
 * account whether other keys exist.
 * @param key A byte array containing the key to compare with
 * @return an integer < 0 if entry is greater, 0 if it is equal, > 0 if it is less.
 */
 public int compareKey(byte [] key) {
  checkValid();
  return node.compareKey(btree, key, index);
 }
 /* 
 * This returns the key value of this entry or a copy of the key if the entry
 * contains a primitive type. The caller
 * of this method should not modify the returned byte array as this
 * may modify the entry in the BTree. To make a copy of the returned
 * byte array, pass a non-null buffer into which the key value will be
 * copied.
 */
 public byte []currentKey(byte [] buffer) {
  checkValid();
  return node.getKey(btree, index, buffer);
 }
 /* 
 * Returns a byte array walker for the key - this may be byte array walker
 * that walks in the node's key byte arrays or a copy (if the key class of
 * the index is one of the primitive types).
 */
 public ByteIterator currentKeyByteIterator(){
  checkValid();
  // The walker is created once and repositioned on later calls, so a walker returned earlier moves
  // as well.
  if(currentKeyByteIterator == null) {
   currentKeyByteIterator = node.keyByteIterator(btree, index);
  }
  else {
   currentKeyByteIterator.reset(node, index);
  }
  return currentKeyByteIterator;
 }
 
 /* 
 * This returns the value of the entry that is the target of the iteration.
 */
 public Object currentValue() {
  checkValid();
  int value;
  value = node.getValue(index);
  Object returnObject = btree.resolveLazyRef(value);
  return returnObject;
 }
 /* 
 * @return true if the iteration has more elements
 */
 public boolean hasNext() {
  checkStale();
  return hasNextInternal();
 }
 private boolean hasNextInternal() {
  if (node == null)
   return false;
  if (index+1 < node.getNumEntries()) {
   return true;
  }
  return (node.getNextLeafRef() != Integer.MIN_VALUE);
 }
 private void init(BTreeImpl btree) {
  setBtree(btree);
  modifications = btree.getModifications();
  lastTransaction = Transaction.current();
 }
 /*
 * @return the next element in the iteration
 */
 public Object next() {
  advance();
  return currentValue();
 }
 /*
 * An exception is thrown if no entry is currently
 * associated with this iterator.
 */
 public void remove() {
  checkValid();
  
  
  // Get this key
  if (keyBuffer1 == null) {
   // Two buffers, because the current key and the next key must both survive the removal; they are
   // allocated once and reused.
   keyBuffer1 = new byte[btree.getKeySize()];
   keyBuffer2 = new byte[btree.getKeySize()];
  }
  byte []key = node.getKey(btree, index, keyBuffer1);
  
  // The value is only needed when duplicates are allowed, to pick which of several equal keys to
  // remove.
  int value = Integer.MIN_VALUE;
  if (btree.getDuplicateKeys()) {
   value = node.getValue(index);
  }
  
  // Get the next key if there is one
  byte []nextKey = null;
  int nextValue = 0;
  // The successor is captured before removing, because the removal can reshape the nodes and
  // invalidate node and index.
  if (hasNextInternal()) {
   advance();
   nextKey = node.getKey(btree, index, keyBuffer2);
   if (btree.getDuplicateKeys()) {
    nextValue = node.getValue(index);
   }
  }
  
  // Now, remove the entry
  try {
   if (btree.getDuplicateKeys()) {
    btree.remove(key, value);
   }
   else {
    btree.removeNoResolve(key);
   }
  } catch (BTreeEntryNotFoundException e) {
   BTree.assert_(false, "Entry not found");
  }
  
  removed = true;
  // Adopts the count after this removal so the iterator's own change does not raise
  // ConcurrentModificationException.
  modifications = btree.getModifications();
  
  if (nextKey == null) {
   // With no successor the iterator is exhausted: hasNext returns false and advance throws.
   setNode(null);
   return;
  }
  
  // Set scan to point to the entry after the
  // removed entry.
  reset(nextKey, 
       btree.getDuplicateKeys(),
       nextValue);
 }
 // Reset the iterator to the specified key
 private void reset(byte []key, boolean duplicateKeys, int value) {
 
  BTreeNode node = btree.getTop();
  setNode(node);
  while (!node.getIsLeaf()) {
   // find hint 1: descend toward the child preceding the key
   int entry = node.find(btree, key, false, 0, 1);
   // A negative result is clamped to the leftmost child.
   if (entry < 0) entry = 0;
   node = node.getChildNode(btree, entry);
   setNode(node);
  }
  
  // find hint 3: first entry not less than the key
  index = node.find(btree, key, duplicateKeys, value, 3);
  
  // For duplicates, we must search back in pages to find the first entry
  if (!duplicateKeys && btree.getDuplicateKeys()) {
   // When searching by key alone in a tree that allows duplicate keys, this steps back, across
   // leaves if needed, to the first entry equal to the key.
   for (;;) {
    if (index != 0) {
     if (node.compareKey(btree, key, index-1) == 0) {
      index--;
     } else {
      break;
     }
    } else {
     BTreeNode prevLeaf = node.getPrevLeaf(btree);
     if (prevLeaf != null) {
      int newIndex = prevLeaf.getNumEntries()-1;
      int cmp = prevLeaf.compareKey(btree, key, newIndex);
      if (cmp == 0) {
       // The keys match in the previous page
       node = prevLeaf;
       setNode(node);
       index = newIndex;
       continue;
      }
     }
     break;
    }
   }
  }
  // Leaves the iterator one before the found entry, so the next advance returns that entry itself.
  index--;
 }
 private void setBtree(BTreeImpl btree) {
  this.btree = btree;
  this.btreeRef.setObject(btree);
 }
 private void setNode(BTreeNode node) {
  // The reference mirrors the field so checkStale can restore the position after the transaction
  // ends.
  this.node = node;
  this.nodeRef.setObject(node);
 }
}
