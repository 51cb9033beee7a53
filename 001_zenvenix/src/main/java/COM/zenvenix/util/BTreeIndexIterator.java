package COM.zenvenix.util;

import COM.zenvenix.FatalInternalException;

/**
 * This class can be used to iterate through B-tree indexes. It also maintains
 * a buffer to hold the keys, which is used to convert byte array
 * keys into <code>Java</code>-style keys.<p>
 */

class BTreeIndexIterator implements IndexIterator
{
    private BTreeIndex btreeIndex;
    private BTreeIterator treeIter;
    /**
     * One buffer shared by currentKey and compareKey. Each call overwrites it, and for byte-array
     * keys the returned key can be this same array.
     */
    private byte buffer[];
    private MapKeys.ByteToCharIterator stringKeyCharIterator;
    
    BTreeIndexIterator(BTreeIndex btreei, BTreeIterator treeIter, int keysize)
    {
	this.btreeIndex = btreei;
	this.treeIter = treeIter;
	buffer = new byte[keysize];
    }
    
    public void advance()
    {
	treeIter.advance();
    }
    
    public int compareKey(Object key)
    {
	return treeIter.compareKey(btreeIndex.keyToByteArray(key, buffer));
    }
    
    public Object currentKey()
    {
	byte[] bytekey = treeIter.currentKey(buffer);
	return btreeIndex.byteArrayToKey(bytekey);
    }
    
    public CharIterator currentStringKeyCharIterator()
    {
	// Created once and then reset on later calls, so a char iterator returned earlier is moved to
	// the new position. The String key check runs only on the first call.
	if ( stringKeyCharIterator==null ) {
	    // 7 is the String key type
	    if ( btreeIndex.keyType!=7 ) {
		throw new FatalInternalException("Index does not have String keys");
	    }
	    stringKeyCharIterator = new MapKeys.ByteToCharIterator(treeIter.currentKeyByteIterator());
	} else {
	    stringKeyCharIterator.reset(treeIter.currentKeyByteIterator());
	}
	return stringKeyCharIterator;
    }
    
    public Object currentValue()
    {
	return treeIter.currentValue();
    }
    
    public boolean hasMoreElements()
    {
	return treeIter.hasNext();
    }
    
    public boolean hasNext()
    {
	return treeIter.hasNext();
    }
    
    public Object next()
    {
	return treeIter.next();
    }
    
    public Object nextElement()
    {
	return treeIter.next();
    }
    
    public void remove()
    {
	treeIter.remove();
    }
}
