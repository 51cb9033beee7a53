/*
 * Moves a generic object's bytes between the object and the server's object table. fetch reads at
 * the reference's location and stores the returned type code, serverCreateFullObject allocates an
 * entry and then writes to it, and serverStore rewrites an existing entry. Every IOException goes
 * to the server's IOFailure.
 */
package COM.zenvenix.imp.pro;

import COM.zenvenix.imp.ObjectManager;

import java.io.IOException;

/** Generic Object Implementation, PSE Pro version.
 */

public final class GenericObject extends COM.zenvenix.imp.GenericObject {


/* Package-protected methods, implementing the serverXXX() methods in
   COM.zenvenix.imp.GenericObject */

GenericObject(ObjectManager om) { super(om); }


// Fetch the full object.
public void fetch() {
    Server sv = (Server)objectManager.sv;
    
    try {
        AVTypeCode = sv.objectTable.readObject(objRef.getLocation(), rep, length);
    } catch (IOException e) {
        sv.IOFailure(e);
    }
}


protected void serverCreateFullObject(int segmentNumber) {

    Server sv = (Server)objectManager.sv;
    try {
        // The new entry's index becomes the reference's object id before the write, so later fetch
        // and store calls reach this entry.
        int otIndex = sv.objectTable.createObject (length, AVTypeCode, segmentNumber);
        objRef.setObjectId(objRef.getDatabaseId(), 0, otIndex);
        sv.objectTable.writeObject (otIndex, AVTypeCode, rep, length, segmentNumber);
    } catch (IOException e) {
        sv.IOFailure(e);
    }
}


// Get the object's storage size.
public int serverStorageSize() {

    // Returned as 0 if IOFailure returns instead of throwing.
    int size = 0;
    Server sv = (Server)objectManager.sv;
    
    try {
        size = sv.objectTable.getObjectSize(objRef.getLocation());
    } catch (IOException e) {
        sv.IOFailure(e);
    }
    return size;
}


// Do a full store.
protected void serverStore (int segmentNumber) {

    Server sv = (Server)objectManager.sv;
    
    try {
        sv.objectTable.writeObject(objRef.getLocation(), AVTypeCode, rep, length, segmentNumber);
    } catch (IOException e) {
        sv.IOFailure(e);
    }

}

}
