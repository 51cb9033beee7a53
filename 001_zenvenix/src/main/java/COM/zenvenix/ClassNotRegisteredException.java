package COM.zenvenix;

/**
 * This exception is thrown when no ClassInfo is registered for a class and
 * none can be found or built for it.
 *
 * <p>Sometimes the ClassNotRegisteredException will be thrown because the Java
 * class loader couldn't find the class. In this case, check to see that the file
 * defining the class is in your classpath and that the class name is specified
 * correctly. If the class is in a Jar file (or Zip file), ensure that the Jar
 * file is in your classpath.
 *
 * @see COM.zenvenix.ClassInfo
 */
public final class ClassNotRegisteredException extends SchemaException {

  /**
   * @param clazz the class that could not be registered
   * @param explanation an explanation of why the class could not be registered
   */
  public ClassNotRegisteredException(Class clazz, String explanation) {
    // clazz must not be null. The explanation is appended directly after the fixed text.
    super("The class " + clazz.getName() + " was not registered with ObjectStore. " +
          explanation);
    className = clazz.getName();
  }

  /**
   * @param clazz the name of the class that could not be registered
   */
  public ClassNotRegisteredException(String clazz) {
    super("The class " + clazz + " was not registered with ObjectStore.");
    // The name is kept exactly as given, even if no such class exists.
    className = clazz;
  }

  /**
   * @return the name of the class which could not be registered
   */
  public String getClassName() {
    return className;
  }

  private String className;
}
