/*
 * Yields the elements of a source that satisfy one predicate, both for membership tests and for
 * iteration. computeMethods must run on the unbound node first: it registers the predicate with
 * the generator and stores its number. bindInternal then copies that number into the bound node,
 * together with the collection and the Methods that evaluate it. With no source node, each element
 * read from the collection, and each contains() passed to it, adds one to lookups.
 * collectStatistics adds that count to the tree's nonIndexLookups.
 */
package COM.zenvenix.util.query;

import COM.zenvenix.util.Collection;
import COM.zenvenix.util.FastContains;
import COM.zenvenix.util.IndexDescriptorSet;
import COM.zenvenix.util.Iterator;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * The elements of a source that satisfy a predicate. Without a source
 * node the source is the collection itself, which is scanned; every
 * element read counts as a non-index lookup.
 */

final class FilterEvalNode extends QueryEvalNode {

  private QueryEvalNode source;
  private QPT.Expr predicate;
  /**
   * Stays -1 until computeMethodsInternal runs, so a bound copy made before that would pass -1 to
   * Methods.predicate.
   */
  private int predicateIndex = -1;

  // bound state
  private Collection collection;
  private Methods methods;
  private int lookups;

  FilterEvalNode (QueryEvalNode source, QPT.Expr predicate) {
    this.source = source;
    this.predicate = predicate;
  }

  protected QueryEvalNode bindInternal (FreeVariableBindings bindings, Collection collection, Methods methods) {
    // The unbound node itself is left unchanged, so it can be bound again for another run.
    FilterEvalNode result = new FilterEvalNode(source == null ? null : source.bind(bindings, collection, methods), predicate);
    result.predicateIndex = predicateIndex;
    result.collection = collection;
    result.methods = methods;
    return result;
  }

  protected void collectStatisticsInternal (QueryEvalTree tree) {
    tree.nonIndexLookups += lookups;
    if (source != null) {
      source.collectStatistics(tree);
    }
  }

  protected void computeMethodsInternal (MethodsGenerator generator) {
    if (source != null) {
      source.computeMethods(generator);
    }
    predicateIndex = generator.addPredicate(predicate);
  }

  protected boolean containsInternal (Object obj) {
    if (source == null) {
      // Only a scan of the collection itself is counted here; a source node keeps its own
      // statistics.
      lookups++;
      if (!collection.contains(obj)) {
        return false;
      }
    } else if (!source.contains(obj)) {
      return false;
    }
    return methods.predicate(predicateIndex, obj);
  }

  protected void estimateSize () {}

  protected boolean hasFastContainsInternal () {
    // Membership costs what the source's, or the collection's, contains() costs, because the
    // predicate is then evaluated on just the one element.
    return source == null ? collection instanceof FastContains : source.hasFastContains();
  }

  protected Iterator iteratorInternal (boolean allElements) {
    final Iterator elements = source == null ? collection.iterator() : source.iterator(allElements);
    return new Iterator() {
      // this stands for no element buffered, since an element may be null
      private Object next = this;

      public boolean hasNext () {
        // Skips the elements that fail the predicate and buffers the first one that passes, so
        // repeated hasNext() calls read nothing more.
        while (next == this && elements.hasNext()) {
          Object element = elements.next();
          if (source == null) {
            lookups++;
          }
          if (methods.predicate(predicateIndex, element)) {
            next = element;
          }
        }
        return next != this;
      }

      public Object next () {
        if (!hasNext()) {
          throw new NoSuchElementException("No next element");
        }
        Object result = next;
        next = this;
        return result;
      }

      public void remove () {
        throw new COM.zenvenix.util.UnsupportedOperationException("The remove() method is not supported on this iterator.");
      }
    };
  }

  void addRequiredIndexes (Hashtable used, IndexDescriptorSet indexes) {
    if (source != null) {
      source.addRequiredIndexes(used, indexes);
    }
  }

  public void print (PrintWriter out, int indent) {
    out.println(indentedString(indent, "{filter where " + predicate));
    if (source != null) {
      source.print(out, indent + 1);
    }
    if (lookups != 0) {
      out.println(indentedString(indent, "lookups=" + lookups));
    }
    out.println(indentedString(indent, "}"));
  }

  String toPrintString () {
    return "{filter " + (source == null ? "collection" : source.toPrintString()) + " where " + predicate +
      (lookups != 0 ? ", lookups=" + lookups : "") + "}";
  }
}
