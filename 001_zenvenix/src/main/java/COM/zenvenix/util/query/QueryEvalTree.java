package COM.zenvenix.util.query;

import COM.zenvenix.util.Collection;
import COM.zenvenix.util.Iterator;
import COM.zenvenix.util.Set;

import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A query evaluation tree: the root node the optimizer built for a query
 * and the evaluator of its expressions. Binding it to a collection and
 * free variable bindings gives a tree for one run, whose lookup counters
 * are filled in by <code>iterator</code>, <code>pick</code> and <code>getSet</code>.
 */

public class QueryEvalTree {

  private QPT qpt;
  private QueryEvalNode root;
  private Methods methods;

  /**
   * Lookups made by the last run.
   */
  public int indexLookups;
  public int nonIndexLookups;

  public QueryEvalTree (QPT qpt, QueryEvalNode root) {
    this.qpt = qpt;
    this.root = root;
    MethodsGenerator generator = new MethodsGenerator(qpt.freeVariables, qpt.elementType);
    root.computeMethods(generator);
    this.methods = generator.createInstance();
  }

  private QueryEvalTree (QPT qpt, QueryEvalNode root, Methods methods) {
    this.qpt = qpt;
    this.root = root;
    this.methods = methods;
  }

  /**
   * Returns a new tree bound to the given bindings and collection.
   */

  public QueryEvalTree bind (FreeVariableBindings bindings, Collection coll) {
    Methods bound = methods.bind(bindings);
    QueryEvalTree result = new QueryEvalTree(qpt, root.bind(bindings, coll, bound), bound);
    if (Query.debugLevel() >= 2) {
      PrintWriter out = new PrintWriter(System.err, true);
      out.println("\nQuery debugging -- evaluation tree for " + qpt.queryExpression + ":");
      result.root.print(out, 1);
    }
    return result;
  }

  /**
   * Returns an iterator over the qualifying elements. They are all found
   * at once, so that the counters are complete on return.
   */

  public Iterator iterator () {
    final Vector elements = new Vector();
    Iterator iter = root.iterator(true);
    while (iter.hasNext()) {
      elements.addElement(iter.next());
    }
    root.collectStatistics(this);
    return new Iterator() {
      private int next;

      public boolean hasNext () {
        return next < elements.size();
      }

      public Object next () {
        if (next >= elements.size()) {
          throw new NoSuchElementException("No next element");
        }
        return elements.elementAt(next++);
      }

      public void remove () {
        throw new COM.zenvenix.util.UnsupportedOperationException("The remove() method is not supported on this iterator.");
      }
    };
  }

  /**
   * Returns one qualifying element.
   * @exception NoSuchElementException no element qualifies.
   */

  public Object pick () {
    try {
      Iterator iter = root.iterator(false);
      if (!iter.hasNext()) {
        throw new NoSuchElementException("No element satisfies the query " + qpt.queryExpression);
      }
      return iter.next();
    } finally {
      root.collectStatistics(this);
    }
  }

  /**
   * Returns the set of qualifying elements.
   */

  public Set getSet () {
    Set result = root.getSet();
    root.collectStatistics(this);
    return result;
  }
}
