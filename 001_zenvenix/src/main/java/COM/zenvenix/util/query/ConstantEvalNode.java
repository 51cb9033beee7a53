/*
 * Stands in the evaluation tree for a query whose folded expression is a literal. With true, it
 * passes the bound collection's contains and iterator straight through. With false, it answers no
 * element without reading the collection. The unbound node holds only the flag, and bindInternal
 * makes a copy that also holds the collection.
 */
package COM.zenvenix.util.query;

import COM.zenvenix.util.Collection;
import COM.zenvenix.util.FastContains;
import COM.zenvenix.util.Iterator;
import COM.zenvenix.util.OSHashSet;

import java.io.PrintWriter;

/**
 * The node of a query whose expression is constant: every element of the
 * collection, or none.
 */

final class ConstantEvalNode extends QueryEvalNode {

  private boolean value;
  private Collection collection;

  ConstantEvalNode (boolean value) {
    this.value = value;
  }

  protected QueryEvalNode bindInternal (FreeVariableBindings bindings, Collection collection, Methods methods) {
    ConstantEvalNode result = new ConstantEvalNode(value);
    result.collection = collection;
    return result;
  }

  protected void collectStatisticsInternal (QueryEvalTree tree) {}

  protected void computeMethodsInternal (MethodsGenerator generator) {}

  protected boolean containsInternal (Object obj) {
    // A false constant returns before the collection is read, so even the unbound node, whose
    // collection is null, answers here.
    return value && collection.contains(obj);
  }

  protected void estimateSize () {}

  protected boolean hasFastContainsInternal () {
    // Answering false needs no lookup, so a false constant always counts as fast.
    return !value || collection instanceof FastContains;
  }

  protected Iterator iteratorInternal (boolean allElements) {
    return value ? collection.iterator() : new OSHashSet(1).iterator();
  }

  public void print (PrintWriter out, int indent) {
    out.println(indentedString(indent, toPrintString()));
  }

  String toPrintString () {
    return value ? "{all elements}" : "{no elements}";
  }
}
