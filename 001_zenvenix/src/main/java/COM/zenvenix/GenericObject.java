package COM.zenvenix;

/**
 * Enables Generic Java Access to read and write the fields of persistent objects.
 * For persistent capable objects themselves, see the <code>IPersistent</code> interface.
 */
public abstract class GenericObject {

    // Primitive fields -------------------------------------

    /**
     * Returns the boolean value of the field with the specified index. 
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The boolean value of the field.  
     *
     * @see #setBooleanField
     */
    public abstract boolean getBooleanField(int index, ClassInfo expectedType);

    /**
     * Returns the byte value of the field with the specified index. 
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The byte value of the field.  
     *
     * @see #setByteField
     */
    public abstract byte getByteField(int index, ClassInfo expectedType);

    /**
     * Returns the char value of the field with the specified index. 
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The char value of the field.  
     *
     * @see #setCharField
     */
    public abstract char getCharField(int index, ClassInfo expectedType);

    /**
     * Returns the double value of the field with the specified index. 
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The double value of the field.  
     *
     * @see #setDoubleField
     */
    public abstract double getDoubleField(int index, ClassInfo expectedType);	

    /**
     * Returns the float value of the field with the specified index. 
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The float value of the field.  
     *
     * @see #setFloatField
     */
    public abstract float getFloatField(int index, ClassInfo expectedType);

    /**
     * Returns the integer value of the field with the specified index. 
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The integer value of the field.  
     *
     * @see #setIntField
     */
    public abstract int getIntField(int index, ClassInfo expectedType);	

    /**
     * Returns the long integer value of the field with the specified index. 
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The long integer value of the field.  
     *
     * @see #setLongField
     */
    public abstract long getLongField(int index, ClassInfo expectedType);

    /**
     * Returns the short integer value of the field with the index specified. 
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The short integer value of the field.  
     *
     * @see #setShortField
     */
    public abstract short getShortField(int index, ClassInfo expectedType);

    // Primitive arrays -------------------------------------

    /**
     * Returns the array value of the field with the index specified.
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The array value of the field.  
     *
     * @see #setArrayField
     */
    public abstract Object getArrayField(int index, ClassInfo expectedType);

    // Strings ----------------------------------------------

    /**
     * Returns the string value of the field with the index specified.
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The string value of the field.  
     *
     * @see #setStringField
     */
    public abstract String getStringField(int index, ClassInfo expectedType);

    // Non-primitive fields ---------------------------------

    /**
     * Returns the object value of the class field with the index specified.
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The object value of the class field. 
     *
     * @see #setClassField
     */
    public abstract Object getClassField(int index, ClassInfo expectedType);

    /**
     * Returns the Object value of the interface field with the index specified.
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     *
     * @return The object value of the interface field.  
     *
     * @see #setInterfaceField
     */
    public abstract Object getInterfaceField(int index, ClassInfo expectedType);

    /**
     * Returns the object value of the embedded class field with the index specified.
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     * @param ipObj The persistent object of type IPersistent.
     *
     * @return The object value of the embedded class field.  
     *
     * @see #setEmbeddedClassField
     */
    public abstract Object getEmbeddedClassField(int index, ClassInfo expectedType, IPersistent ipObj);

    /**
     * Returns the object value of the embedded array field with the index specified.
     *
     * @param index The index of the field in its persistent object.
     * @param expectedType The type of field being accessed.
     * @param arrObj The array object.
     *
     * @return The object value of the embedded array field.  
     *
     * @see #setEmbeddedArrayField
     */
    public abstract Object getEmbeddedArrayField(int index, ClassInfo expectedType, Object arrObj);

    // Setters ----------------------------------------------

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param value The Boolean value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getBooleanField
     */
    public abstract void setBooleanField(int index, boolean value, ClassInfo expectedType);

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param value The binary value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getByteField
     */
    public abstract void setByteField(int index, byte value, ClassInfo expectedType);

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param value The character value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getCharField
     */
    public abstract void setCharField(int index, char value, ClassInfo expectedType);	

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param value The double value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getDoubleField
     */
    public abstract void setDoubleField(int index, double value, ClassInfo expectedType);

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param value The float value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getFloatField
     */
    public abstract void setFloatField(int index, float value, ClassInfo expectedType);

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param value The integer value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getIntField
     */
    public abstract void setIntField(int index, int value, ClassInfo expectedType);	

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param value The long integer value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getLongField
     */
    public abstract void setLongField(int index, long value, ClassInfo expectedType);

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param value The short integer value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getShortField
     */
    public abstract void setShortField(int index, short value, ClassInfo expectedType);

    // Primitive arrays -------------------------------------

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param array The array object.
     * @param expectedType The type of field being accessed.
     *
     * @see #getArrayField
     */
    public abstract void setArrayField(int index, Object array, ClassInfo expectedType);

    // Strings ----------------------------------------------

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param value The string value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getStringField
     */
    public abstract void setStringField(int index, String value, ClassInfo expectedType);

    // Non-primitive fields ---------------------------------

    /**
     * Sets the value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param obj The object value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getClassField
     */
    public abstract void setClassField(int index, Object obj, ClassInfo expectedType);

    /**
     * Sets the object value with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param obj The object value of the field.
     * @param expectedType The type of field being accessed.
     *
     * @see #getInterfaceField
     */
    public abstract void setInterfaceField(int index, Object obj, ClassInfo expectedType);

    /**
     * Sets the object value of the embedded class field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param ipObj The object value of type IPersistent.
     * @param expectedType The type of field being accessed.
     *
     * @see #getEmbeddedClassField
     */
    public abstract void setEmbeddedClassField(int index, IPersistent ipObj, ClassInfo expectedType);

    /**
     * Sets the array object value of the field with the specified index.
     *
     * @param index The index of the field in its persistent object.
     * @param arrObj The array object value.
     * @param expectedType The type of field being accessed.
     *
     * @see #getEmbeddedArrayField
     */
    public abstract void setEmbeddedArrayField(int index, Object arrObj, ClassInfo expectedType);

    /**
     * Returns the Java class representing GenericObject.  
     *
     *
     * @return The GenericObject Java class.  
     *
     * @exception ClassNotFoundException The Java class could not be found.
     */
    public abstract Class getGenericObjectClass() throws ClassNotFoundException;
}
