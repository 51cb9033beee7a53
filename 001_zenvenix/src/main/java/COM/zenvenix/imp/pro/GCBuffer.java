/*
 * A pool element whose byte array is allocated by initialize or replaced by setData, chained
 * through next; aux data is ignored.
 */
package COM.zenvenix.imp.pro;

import COM.zenvenix.imp.PoolElement;

class GCBuffer implements PoolElement {

    byte[] bytes;
    PoolElement next;
    
    public GCBuffer(Object auxData) { }
    
    public Object getAuxData() { return null; }
    public byte[] getData() { return bytes; }
    public PoolElement getNext() { return next; }
    public int getSize() { return bytes.length; }
    public void initialize(int size) { bytes = new byte[size]; }
    public void setAuxData(Object auxData) { }
    public void setData(byte[] data) { bytes = data; }
    public void setNext(PoolElement next) { this.next = next; }
    /**
     * Size cannot be set here; getSize always reports the current array length.
     */
    public void setSize(int size) { }
}
