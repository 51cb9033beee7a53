package COM.zenvenix;

/**
    Base class for persistent objects whose type is not registered
    in the current process.
*/

 public abstract class UnregisteredType extends Persistent {

    /**
     * Only subclasses construct these. They stand for stored objects whose class is not
     * registered, so both name getters may return null.
     */
    protected UnregisteredType () {}

    /**
     Provides the name of the base class that represents
     the instance in the current address space.
	@return attempt to return useful type name,
	null if cannot be determined
     */
    public abstract String getBasicTypeName();

    /**
     Provides the name of the unregistered type.
	@return attempt to return original type name,
	null if cannot be determined
     */
    public abstract String getTypeName();

} // end UnregisteredType
