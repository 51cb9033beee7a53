package COM.zenvenix.imp;

public
class Version {
  /**
   * major and minor are compile-time constants inlined into callers. The other fields are read at
   * run time.
   */
  public static final int major = 3;
  public static final int minor = 0;
  public static String name = "Release 3.0";
  public static String build = "1998-10-15 12:45:15 on java";
  public static String copyright = "Copyright 1996-1998 Example Corp., All rights reserved.";
  public static long expires = Long.MAX_VALUE;
}
