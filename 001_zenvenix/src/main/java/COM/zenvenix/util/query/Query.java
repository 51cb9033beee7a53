package COM.zenvenix.util.query;

import COM.zenvenix.FatalApplicationException;
import COM.zenvenix.Session;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.Utilities;
import COM.zenvenix.util.Collection;
import COM.zenvenix.util.IndexDescriptorSet;
import COM.zenvenix.util.IndexedCollection;
import COM.zenvenix.util.Iterator;
import COM.zenvenix.util.Set;

import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * The <code>Query</code> object can be used to run a query on the
 * contents of an arbitrary {@link COM.zenvenix.util.Collection Collection}.
 */

public class Query {

  /**
   * The query parse tree.
   */
  private QPT qpt;
  private QPT.Expr node;

  /**
   * The query evaluation tree.
   */
  private QueryEvalTree tree;

  /**
   * True if the query evaluation tree was explicitly optimized.
   */
  private boolean optimized;

  /**
   * Cumulative count of index lookups for this instantiation. Reset
   * by <code>getCounters</code>.
   */
  private int indexLookups;

  /**
   * Cumulative count of non-index lookups for this instantiation. Reset
   * by <code>getCounters</code>.
   */
  private int nonIndexLookups;

  /**
   * True if the query implementation is not available (query disallowed).
   */
  private static boolean isPSE = true;

  static {
    // isPSE becomes true only if QPT cannot be loaded. initialize then refuses every constructor,
    // so no Query exists without QPT.
    isPSE = false;
    try {
      Class.forName("COM.zenvenix.util.query.QPT");
    } catch (ClassNotFoundException ex) {
      isPSE = true;
    }
  }

  /**
   * Instantiate a new query with the same element type, query expression
   * and free variables as an existing query.
   * @param query an existing query.
   */

  public Query (Query query) {
    // Only the element type, expression and free variables are copied. The new query has no
    // evaluation tree and is not optimized, whatever the state of the source.
    initialize(query.qpt.elementType, query.qpt.queryExpression, query.qpt.freeVariables);
  }

  /**
   * Instantiate a new query.
   * @param elementType the element type in the target collection.
   * @param queryExpression the query attribute expression. The <code>queryExpression</code>
   * must contain a boolean-valued query expression involving any of the attributes of
   * <code>elementType</code>.
   */

  public Query (Class elementType, String queryExpression) {
    initialize(elementType, queryExpression, null);
  }

  /**
   * Instantiate a new query.
   * @param elementType the element type in the target collection.
   * @param queryExpression the query attribute expression. The <code>queryExpression</code>
   * must contain a boolean-valued query expression involving any of the query attributes of
   * <code>elementType</code>.
   * @param freeVariables a free variables object initialized with one or more free variable expressions.
   */

  public Query (Class elementType, String queryExpression, FreeVariables freeVariables) {
    initialize(elementType, queryExpression, freeVariables);
  }

  /**
   * Insure that the query evaluation tree has been instantiated.
   * Creates the optimal query evaluation tree for the current set
   * of indexes and stores these in <code>this.tree</code>.
   */

  private synchronized QueryEvalTree bind (Collection coll, FreeVariableBindings bindings) {
    //
    // Set default bindings
    //
    if (bindings == null) {
      // Null bindings are replaced by an empty FreeVariableBindings, so callers may omit them.
      bindings = new FreeVariableBindings();
    }
    //
    // Search for existing query evaluation tree
    //
    if (tree == null) {
      // The first bind optimizes for this collection's indexes, or for null when it is not an
      // IndexedCollection.
      tree = new QueryEvalTree(qpt, qpt.optimize(getIndexes(coll)));
    } else {
      //
      // If the query has been optimized, the collection must have
      // the required indexes.
      //
      IndexDescriptorSet required = qpt.getRequiredIndexes();
      IndexDescriptorSet indexes = getIndexes(coll);
      // A cached tree is reused whenever the collection has at least the required indexes. Extra
      // indexes on a later collection do not cause reoptimization. A collection with no indexes
      // counts as lacking any required ones.
      if (required != null &&
          required.size() > 0 &&
          (indexes == null || !indexes.isSupersetOf(required))) {
        // Only an explicitly optimized query throws here. Otherwise the tree is rebuilt, and it
        // replaces the cached one for later calls.
        if (optimized) {
          throw new QueryIndexMismatchException("This query was optimized for indexes that are not present on the specified collection.");
        }
        //
        // If the query has not been optimized, redo the optimization
        // for the indexes of this collection.
        //
        tree = new QueryEvalTree(qpt, qpt.optimize(indexes));
      }
    }
    //
    // Debugging
    //
    maybePrintIndexInfo();
    //
    // Rebind to Collection
    //
    return tree.bind(bindings, coll);
  }

  /**
   * Return the debug level.
   */

  static int debugLevel () {
    Session session = Session.getCurrent();
    //
    // Get query engine debug level
    //
    String levelString = null;
    // With a current session the level comes from its ObjectManager property, otherwise from the
    // system property; a SecurityException leaves the level at 0. A non-numeric value makes
    // parseInt throw NumberFormatException.
    if (session != null) {
      ObjectManager om = (ObjectManager)session;
      levelString = om.getProperty("COM.zenvenix.queryDebugLevel", null);
    } else {
      try {
        levelString = System.getProperty("COM.zenvenix.queryDebugLevel", null);
      } catch (SecurityException ex) {
      }
    }
    //
    // Return level
    //
    if (levelString == null) {
      return 0;
    } else {
      int result = Integer.parseInt(levelString);
      return result;
    }
  }

  /**
   * Return counters from the current query execution.
   * The values of the counters increase
   * as {@link #iterator iterator}, {@link #pick pick}, or
   * {@link #select select} is called.
   * @param reset whether to reset the counters to 0.
   * @return the values of the counters from the current query execution.  The
   * names of the counters and their purpose are:
   * <ul>
   * <li><code>COM.zenvenix.indexLookups</code> The number of index lookups
   * performed to evaluate the query.
   * <li><code>COM.zenvenix.nonIndexLookups</code> The number of non-index
   * lookups performed to evaluate the query.
   * </ul>
   */

  public synchronized Properties getCounters (boolean reset) {
    // The values are captured before any reset, so the returned counts are the pre-reset totals.
    Properties result = new Properties();
    result.put("COM.zenvenix.indexLookups", Integer.toString(indexLookups));
    result.put("COM.zenvenix.nonIndexLookups", Integer.toString(nonIndexLookups));
    if (reset) {
      indexLookups = 0;
      nonIndexLookups = 0;
    }
    return result;
  }

  /**
   * Get the indexes that would be beneficial to the efficient
   * execution of this query.
   *
   * @return the indexes that would be beneficial to the efficient
   * execution of this query.
   */

  public IndexDescriptorSet getDesirableIndexes () {
    return qpt.getDesirableIndexes();
  }

  /**
   * Get the element type referenced in the query expression.
   * @return the element type referenced in the query expression.
   */

  public Class getElementType () {
    return qpt.elementType;
  }

  /**
   * Returns the indexes of <code>coll</code> if <code>coll</code>
   * implements <code>COM.zenvenix.util.IndexedCollection</code> or
   * <code>null</code> if it does not.
   */

  private static IndexDescriptorSet getIndexes (Collection coll) {
    if (coll instanceof IndexedCollection) {
      IndexedCollection icoll = (IndexedCollection)coll;
      return icoll.getIndexes();
    } else {
      return null;
    }
  }

  /**
   * Get the query expression referenced in this query.
   * @return the query expression referenced in this query.
   */

  public String getQueryExpression () {
    return qpt.queryExpression;
  }

  /**
   * Get the indexes that are required for the execution of this query.
   * Once the query has been explicitly optimized with
   * {@link #optimize optimize}, these indexes must exist on any
   * collection the query is run on.
   *
   * @return the indexes that are required for the execution of this query.
   */

  public IndexDescriptorSet getRequiredIndexes () {
    return qpt.getRequiredIndexes();
  }

  /*
   * Create query parse tree; throw exception if invalid query expression.
   */

  private void initialize (Class elementType,
                           String queryExpression,
                           FreeVariables freeVariables) {
    //
    // Disallow if the query implementation is missing
    //
    if (isPSE) {
      // Checked before the arguments, so nothing is validated or built when QPT is absent.
      throw new FatalApplicationException("\nCOM.odi.util.query.Query not available.");
    }
    //
    // Check args
    //
    if (elementType == null) {
      Utilities.throwNullArgumentException("Query", "Query", "elementType");
    }
    if (queryExpression == null) {
      Utilities.throwNullArgumentException("Query", "Query", "queryExpression");
    }
    //
    // Initialize query parse tree
    //
    this.tree = null;
    // A new tree is built lazily by bind, and optimized starts false, so the first run optimizes
    // for that run's collection.
    this.qpt = new QPT(elementType, queryExpression, freeVariables, 1);
    this.optimized = false;
  }

  /**
   * Returns true if the query evaluation tree was explicitly optimized.
   * Once a query has been optimized, all calls to {@link #select
   * select}, {@link #pick pick}, and {@link #iterator iterator} must
   * specify an <code>IndexedCollection</code> with the required
   * indexes.
   * @see #optimize optimize
   */

  public boolean isOptimized () {
    return this.optimized;
  }

  /**
   * Get a new Iterator over the elements in a collection that
   * satisfy the query.
   *
   * @param coll the collection over which to execute the query.
   * @return a new iterator of elements satisfying the query.
   * @exception QueryIndexMismatchException the query was optimized
   * for indexes that are not present on the specified collection.
   */

  public Iterator iterator (Collection coll) {
    return iterator(coll, null);
  }

  /**
   * Get a new Iterator over the elements in a collection that
   * satisfy the query.  The iterator will have
   * the bindings specified by <code>bindings</code> for its free variables.
   *
   * @param coll the collection over which to execute the query.
   * @param bindings the binding values for the iterator's free variables.
   * @return a new iterator of elements satisfying the query.
   * @exception QueryIndexMismatchException the query was optimized
   * for indexes that are not present on the specified collection.
   */

  public Iterator iterator (Collection coll, FreeVariableBindings bindings) {
    if (coll == null) {
      Utilities.throwNullArgumentException("Query", "iterator", "coll");
    }
    QueryEvalTree tree = bind(coll, bindings);
    Iterator result = tree.iterator();
    // The counts are read after iterator(), so any lookups it made are included.
    synchronized (this) {
      this.indexLookups += tree.indexLookups;
      this.nonIndexLookups += tree.nonIndexLookups;
    }
    return result;
  }

  /**
   * Print information about required and desirable indexes if debugging is enabled.
   */

  private void maybePrintIndexInfo () {
    //
    // Return if debug level < 1
    //
    if (debugLevel() < 1) {
      return;
    }
    //
    // Print required indexes
    //
    System.err.println("\nQuery debugging -- required indexes:");
    IndexDescriptorSet required = qpt.getRequiredIndexes();
    if (!required.isEmpty()) {
      Iterator required2 = required.iterator();
      while (required2.hasNext()) {
        System.err.println(new StringBuffer("  ").append(required2.next()).toString());
      }
    } else {
      System.err.println("  None");
    }
    //
    // Print desirable indexes
    //
    System.err.println("\nQuery debugging -- desirable indexes:");
    IndexDescriptorSet desirable = qpt.getDesirableIndexes();
    if (desirable.isEmpty()) {
      System.err.println("  None");
    } else {
      Iterator desirable2 = desirable.iterator();
      while (desirable2.hasNext()) {
        System.err.println(new StringBuffer("  ").append(desirable2.next()).toString());
      }
    }
  }

  /**
   * Explicitly optimize the query expression evaluation tree for the
   * given indexes.  An optimized query can only be
   * executed on an <code>IndexedCollection</code> if the collection
   * contains the query's required indexes.  An unoptimized query is
   * reoptimized for the indexes of the collection it is run on.
   * @param indexes The set of indexes on which to optimize the query.
   * @see #isOptimized isOptimized
   * @see #getRequiredIndexes getRequiredIndexes
   */

  public synchronized void optimize (IndexDescriptorSet indexes) {
    //
    // Reset query evaluation tree
    //
    this.tree = new QueryEvalTree(qpt, qpt.optimize(indexes));
    // optimized is cleared only in initialize, which only constructors call. After this, every
    // bind needs a collection with the required indexes or throws QueryIndexMismatchException.
    this.optimized = true;
  }

  /**
   * Finds an object in a collection that satisfies the query.
   * Unlike the <code>iterator</code> method, <code>pick</code>
   * returns only one object.
   * @param coll the collection over which to execute the query.
   * @return a single object from the collection that satisfies the
   * query.
   * @exception QueryIndexMismatchException the query was optimized
   * for indexes that are not present on the specified collection.
   * @exception NoSuchElementException no object found.
   */

  public Object pick (Collection coll) {
    return pick(coll, null);
  }

  /**
   * Finds an object in a collection that satisfies the query.
   * Unlike the <code>iterator</code> method, <code>pick</code>
   * returns only one object.
   * The free query variables have the values specified by <code>bindings</code>.
   * @param coll the collection over which to execute the query.
   * @param bindings the binding values for the free variables.
   * @return a single object from the collection that satisfies the
   * query.
   * @exception QueryIndexMismatchException the query was optimized
   * for indexes that are not present on the specified collection.
   * @exception NoSuchElementException no object found.
   */

  public Object pick (Collection coll, FreeVariableBindings bindings) {
    if (coll == null) {
      Utilities.throwNullArgumentException("Query", "pick", "coll");
    }
    QueryEvalTree tree = bind(coll, bindings);
    Object result = null;
    NoSuchElementException ex = null;
    // The exception is caught so the lookup counts are still added when nothing matches; the same
    // exception is then rethrown.
    try {
      result = tree.pick();
    } catch (NoSuchElementException ex2) {
      ex = ex2;
    }
    synchronized (this) {
      this.indexLookups += tree.indexLookups;
      this.nonIndexLookups += tree.nonIndexLookups;
    }
    if (ex == null) {
      return result;
    } else {
      throw ex;
    }
  }

  /**
   * Select the members of a collection that satisfy the query.
   *
   * @param coll a collection of objects.
   * @return the set of elements that satisfy the query.
   * @exception QueryIndexMismatchException the query was optimized
   * for indexes that are not present on the specified collection.
   */

  public Set select (Collection coll) {
    return select(coll, null);
  }

  /**
   * Select the members of a collection that satisfy the query expression.
   * @param coll a collection of objects.
   * @param bindings bindings for free variables in query.
   * @return the set of elements that satisfy the query.
   * @exception QueryIndexMismatchException the query was optimized
   * for indexes that are not present on the specified collection.
   */

  public Set select (Collection coll, FreeVariableBindings bindings) {
    if (coll == null) {
      Utilities.throwNullArgumentException("Query", "select", "coll");
    }
    QueryEvalTree tree = bind(coll, bindings);
    // The counters are read after getSet, so its lookups are counted.
    Set result = tree.getSet();
    synchronized (this) {
      this.indexLookups += tree.indexLookups;
      this.nonIndexLookups += tree.nonIndexLookups;
    }
    return result;
  }
}
