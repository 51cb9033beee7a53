package COM.zenvenix.util;

import COM.zenvenix.imp.SimpleHashtable;

import java.io.PrintStream;

/**
 * <code>BTreeCheckValidInfo</code> is used to keep track of the 
 * important parameters as a btree is traversed during a <code>checkValid</code>
 * operation.
 *
 *
 * @see BTree
 * 
 *
 */

class BTreeCheckValidInfo
{
	/**
	 * State carried from node to node through a single checkValid traversal.
	 */
	byte[]			lastKey;
	SimpleHashtable lastKeyValues;
	boolean			checkValue;
	BTreeNode 		prevLeaf;
	int				nItems;
	PrintStream		stream;
    boolean ok; // false once a failure has been reported
	
	
	BTreeCheckValidInfo (PrintStream stream) {
		super();
        this.lastKey = new byte[0];
		this.lastKeyValues = new SimpleHashtable ();
		this.checkValue = false;
        this.prevLeaf = null;
		this.nItems = 0;
		this.stream = stream;
        ok = true;
	}
    
	void assert_ (boolean c, String m)
	{
		if (!c)
			assertFailure (m);
	}

    void assertFailure (String m)
    {
        // The header is printed only before the first failure. Later failures print just their
        // message, and ok stays false.
        if (ok)
        {
            stream.println ("B-tree validity check failed:");
            ok = false;
        }            
        stream.println (m);
    }	
}
