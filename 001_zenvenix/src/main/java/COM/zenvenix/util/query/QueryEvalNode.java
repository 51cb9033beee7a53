package COM.zenvenix.util.query;

import COM.zenvenix.FatalInternalException;
import COM.zenvenix.util.Collection;
import COM.zenvenix.util.IndexDescriptorSet;
import COM.zenvenix.util.Iterator;
import COM.zenvenix.util.OSHashSet;
import COM.zenvenix.util.Set;

import java.util.Hashtable;

/**
 * A node of a query evaluation tree. An unbound node (state 1) is built
 * by the optimizer and may still be changed; binding it to a collection,
 * free variable bindings and an evaluator gives a bound node (state 2)
 * that yields the qualifying elements.
 */

public abstract class QueryEvalNode extends PrintableNode {

  /**
   * Estimated least and greatest number of qualifying elements.
   */
  int minSize;
  int maxSize;

  /**
   * 1 while unbound, 2 once bound.
   */
  private byte state = 1;

  /**
   * The qualifying elements, once computed.
   */
  private Set set;

  void assertState (byte expected) {
    if (state != expected) {
      throw new FatalInternalException("Query evaluation node is in state " + state + ", not " + expected);
    }
  }

  QueryEvalNode bind (FreeVariableBindings bindings, Collection collection, Methods methods) {
    assertState((byte)1);
    QueryEvalNode result = bindInternal(bindings, collection, methods);
    result.state = 2;
    result.estimateSize();
    return result;
  }

  void collectStatistics (QueryEvalTree tree) {
    assertState((byte)2);
    collectStatisticsInternal(tree);
  }

  void computeMethods (MethodsGenerator generator) {
    assertState((byte)1);
    computeMethodsInternal(generator);
  }

  boolean contains (Object obj) {
    assertState((byte)2);
    return containsInternal(obj);
  }

  Set getSet () {
    assertState((byte)2);
    if (set == null) {
      set = computeSet();
    }
    return set;
  }

  /**
   * Collects the qualifying elements from the iterator over them.
   */
  protected Set computeSet () {
    Set set = new OSHashSet(1);
    Iterator iter = iterator(true);
    while (iter.hasNext()) {
      set.add(iter.next());
    }
    return set;
  }

  boolean hasFastContains () {
    return hasFastContainsInternal();
  }

  Iterator iterator (boolean allElements) {
    assertState((byte)2);
    return iteratorInternal(allElements);
  }

  /**
   * Add the descriptors of the indexes this node uses, as the optimizer
   * noted them in <code>used</code>, to <code>indexes</code>.
   */

  void addRequiredIndexes (Hashtable used, IndexDescriptorSet indexes) {
    Object descriptor = used.get(this);
    if (descriptor != null) {
      indexes.add(descriptor);
    }
  }

  protected abstract QueryEvalNode bindInternal (FreeVariableBindings bindings, Collection collection, Methods methods);
  protected abstract void collectStatisticsInternal (QueryEvalTree tree);
  protected abstract void computeMethodsInternal (MethodsGenerator generator);
  protected abstract boolean containsInternal (Object obj);
  protected abstract void estimateSize ();
  protected abstract boolean hasFastContainsInternal ();
  protected abstract Iterator iteratorInternal (boolean allElements);
}
