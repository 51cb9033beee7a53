/*
 * Declares a pool entry with a list link, a size, a byte array, auxiliary data and size-based
 * initialization.
 */
package COM.zenvenix.imp;

public interface PoolElement
{
  public void setNext(PoolElement next);
  public PoolElement getNext();

  public void setSize(int size);
  public int getSize();

  public byte[] getData();
  public void setData(byte[] data);

  public void setAuxData(Object auxData);
  public Object getAuxData();

  public void initialize(int size);
}
