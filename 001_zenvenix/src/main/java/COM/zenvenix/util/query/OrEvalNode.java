/*
 * Built by QPT.plan when both sides of an || are served but cannot be merged into one index node.
 * An element belongs if either child contains it. Iteration walks a hash set filled with both
 * children's sets, so an element that both sides hold appears once. The other calls go to both
 * children, left first.
 */
package COM.zenvenix.util.query;

import COM.zenvenix.util.Collection;
import COM.zenvenix.util.IndexDescriptorSet;
import COM.zenvenix.util.Iterator;
import COM.zenvenix.util.OSHashSet;
import COM.zenvenix.util.Set;

import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * The union of the elements of two nodes.
 */

final class OrEvalNode extends QueryEvalNode {

  private QueryEvalNode left;
  private QueryEvalNode right;

  OrEvalNode (QueryEvalNode left, QueryEvalNode right) {
    this.left = left;
    this.right = right;
  }

  protected QueryEvalNode bindInternal (FreeVariableBindings bindings, Collection collection, Methods methods) {
    return new OrEvalNode(left.bind(bindings, collection, methods), right.bind(bindings, collection, methods));
  }

  protected void collectStatisticsInternal (QueryEvalTree tree) {
    left.collectStatistics(tree);
    right.collectStatistics(tree);
  }

  protected void computeMethodsInternal (MethodsGenerator generator) {
    left.computeMethods(generator);
    right.computeMethods(generator);
  }

  protected Set computeSet () {
    Set set = new OSHashSet(1);
    set.addAll(left.getSet());
    set.addAll(right.getSet());
    return set;
  }

  protected boolean containsInternal (Object obj) {
    // The right child is asked only when the left one answers false.
    return left.contains(obj) || right.contains(obj);
  }

  protected void estimateSize () {}

  protected boolean hasFastContainsInternal () {
    // One slow side makes the union slow, because a miss on the left falls through to the right.
    return left.hasFastContains() && right.hasFastContains();
  }

  protected Iterator iteratorInternal (boolean allElements) {
    // Iteration goes through getSet() rather than through the children's iterators, so allElements
    // is not passed on.
    return getSet().iterator();
  }

  void addRequiredIndexes (Hashtable used, IndexDescriptorSet indexes) {
    left.addRequiredIndexes(used, indexes);
    right.addRequiredIndexes(used, indexes);
  }

  public void print (PrintWriter out, int indent) {
    out.println(indentedString(indent, "{union of"));
    left.print(out, indent + 1);
    right.print(out, indent + 1);
    out.println(indentedString(indent, "}"));
  }

  String toPrintString () {
    return "{union of " + left.toPrintString() + ", " + right.toPrintString() + "}";
  }
}
