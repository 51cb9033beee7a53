package COM.zenvenix.util.query;

import COM.zenvenix.FatalInternalException;
import COM.zenvenix.util.CharIterator;
import COM.zenvenix.util.Collection;
import COM.zenvenix.util.IndexIterator;
import COM.zenvenix.util.IndexMap;
import COM.zenvenix.util.IndexedCollection;
import COM.zenvenix.util.Iterator;
import COM.zenvenix.util.OSHashSet;
import COM.zenvenix.util.Set;
import COM.zenvenix.util.query.QPT.Expr;
import COM.zenvenix.util.query.QPT.MethodSelect;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Efficient support for nodes representing a filter expression over
 * an index in an indexed collection of persistent objects.
 */
public final class IndexFilterEvalNode extends QueryEvalNode {

  private Class elementType;
  private String indexPath;
  private QPT.Expr indexOperand;
  
  /**
   * Instances of UNBOUND_LOW and UNBOUND_HIGH, representing the unbound min and
   * max values, respectively, in a range.
   */
  static final String UNBOUND_LOW = new String("[UNBOUND_LOW]");
  /**
   * Both sentinels are built with new String so that identity, not text, marks an open end.
   * BoundRange and NodeIterator test them with ==, and compareKeys checks for them before
   * comparing any values.
   */
  static final String UNBOUND_HIGH = new String("[UNBOUND_HIGH]");

  // cached class objects, loaded on first use
  static Class stringClass;
  static Class patternMatcherClass;
  static Class indexFilterEvalNodeClass;
  
  /**
   * An (unbound) range.
   */
  final class UnboundRange extends PrintableNode implements Cloneable {
    private Expr low;
    private Expr high;
    private Expr lowInclusive;
    private Expr highInclusive;
    private Expr lowExclusive;
    private Expr highExclusive;
    Expr predicate;
    Expr pattern;
    int lowIndex;
    int highIndex;
    int lowInclusiveIndex;
    int highInclusiveIndex;
    int lowExclusiveIndex;
    int highExclusiveIndex;
    int predicateIndex;
    int patternIndex;
    
    UnboundRange(Expr o, byte op) {
      lowIndex = -1;
      highIndex = -1;
      lowInclusiveIndex = -1;
      highInclusiveIndex = -1;
      lowExclusiveIndex = -1;
      highExclusiveIndex = -1;
      patternIndex = -1;
      predicateIndex = -1;
      switch (op) {
	case 1:
	  high = o;
	  highExclusive = o;
	  break;
	case 2:
	  low = o;
	  lowExclusive = o;
	  break;
	case 3:
	  // The inclusive forms also set the exclusive field to the same expression. BoundRange reads
	  // the pair and includes the end only when both evaluate equal.
	  highInclusive = o;
	  high = o;
	  break;
	case 4:
	  lowInclusive = o;
	  low = o;
	  break;
	case 5:
	  // Both ends are the same expression, giving a range that holds only keys equal to o.
	  lowInclusive = o;
	  low = o;
	  highInclusive = o;
	  high = o;
	  break;
	case 23:
	  // A pattern keeps the match test and also narrows the scan to its constant prefix. Low is
	  // the prefix, inclusive, and high is getPatternUpperBound of the pattern, exclusive. For a
	  // prefix of "ab" the scan runs from "ab" up to but not including "ac"; for "&iab*", from
	  // "AB" up to but not including "ac".
	  pattern = o;
	  Vector args = new Vector();
	  args.addElement(o);
	  low = qpt.new MethodSelect(-1,
	    patternMatcherClass != null ? patternMatcherClass :
	      (patternMatcherClass = classNamed("COM.zenvenix.util.query.PatternMatcher")),
	    "constantPrefix",
	    args).getFoldedExpr();
	  lowInclusive = low;
	  high = qpt.new
	    MethodSelect(-1, indexFilterEvalNodeClass != null ? indexFilterEvalNodeClass :
                       (indexFilterEvalNodeClass = classNamed("COM.zenvenix.util.query.IndexFilterEvalNode")),
		    "getPatternUpperBound",
		    args).getFoldedExpr();
	  break;
	default:
	  throw new FatalInternalException("Bad operation: " + op);
      }
    }
    
    // Bind our min and max to a newly-created bound range
    BoundRange bind(IndexFilterEvalNode node) {
      return node.new BoundRange(this);
    }

    // Clone an unbound range. A clone is used
    // to hold the results of intersecting two ranges.
    public synchronized Object clone() {
      try {
	// This is a shallow copy that shares the Expr fields. That is enough because retainAll only
	// reassigns fields and never edits an Expr in place, so the range it was cloned from is
	// unchanged.
	return super.clone();
      }
      catch (CloneNotSupportedException e) {
	throw new FatalInternalException("Attempt to clone Methods failed");
      }
    }
    
    /**
     * Each present part is registered with the generator and its slot kept. Absent parts keep -1,
     * which BoundRange tests with >= 0. This must run before binding, since BoundRange reads these
     * slots.
     */
    void computeMethods(MethodsGenerator gen) {
      if (predicate != null)
	predicateIndex = gen.addPredicate(predicate);
      if (pattern != null)
	patternIndex = gen.addExpression(pattern);
      if (low != null)
	lowIndex = gen.addExpression(low);
      if (lowInclusive != null)
	lowInclusiveIndex = gen.addExpression(lowInclusive);
      if (lowExclusive != null)
	lowExclusiveIndex = gen.addExpression(lowExclusive);
      if (high != null)
	highIndex = gen.addExpression(high);
      if (highInclusive != null)
	highInclusiveIndex = gen.addExpression(highInclusive);
      if (highExclusive != null)
	highExclusiveIndex = gen.addExpression(highExclusive);
    }
    
    /**
     * With no bound yet, the new expression is taken as it stands. Otherwise both are combined
     * into a folded MinOrMax node.
     */
    private Expr createMax(Expr expr1, Expr expr2) {
      Expr result;
      if (expr1 == null)
	result = expr2;
      else
	result = qpt.new
	  MinOrMax(-1, (byte) 22, expr1, expr2).getFoldedExpr();
      return result;
    }
    
    private Expr createMin(Expr expr1, Expr expr2) {
      Expr result;
      if (expr1 == null)
	result = expr2;
      else
	result = qpt.new
	  MinOrMax(-1, (byte) 21, expr1, expr2).getFoldedExpr();
      return result;
    }
    
    public void print(PrintWriter out, int indent) {
      String printString = indentedString(indent, toPrintString());
      // A rendering of up to 80 characters stays on one line. Longer ones print each part on its
      // own indented lines.
      if (printString.length() <= 80)
	out.println(printString);
      else {
	out.println(indentedString(indent, "{"));
	if (low != null) {
	  out.println(indentedString(indent, "> "));
	  low.print(out, indent + 1);
	}
	if (lowInclusive != null) {
	  out.println(indentedString(indent, ">= "));
	  lowInclusive.print(out, indent + 1);
	}
	if (high != null) {
	  out.println(indentedString(indent, "< "));
	  high.print(out, indent + 1);
	}
	if (highInclusive != null) {
	  out.println(indentedString(indent, "<= "));
	  highInclusive.print(out, indent + 1);
	}
	if (predicate != null) {
	  out.println(indentedString(indent, "where "));
	  predicate.print(out, indent + 1);
	}
	if (pattern != null) {
	  out.println(indentedString(indent, "matching "));
	  pattern.print(out, indent + 1);
	}
	out.println(indentedString(indent, "}"));
      }
    }
    
    /**
     * Modify this range by intersecting it with another.
     */
    void retainAll(UnboundRange range) {
      if (range.low != null)
	low = createMax(low, range.low);
      if (range.lowInclusive != null)
	lowInclusive = createMax(lowInclusive, range.lowInclusive);
      if (range.lowExclusive != null)
	lowExclusive = createMax(lowExclusive, range.lowExclusive);
      if (range.high != null)
	high = createMin(high, range.high);
      if (range.highInclusive != null)
	highInclusive = createMin(highInclusive, range.highInclusive);
      if (range.highExclusive != null)
	highExclusive = createMin(highExclusive, range.highExclusive);
      if (range.predicate != null)
	retainAll(range.predicate);
      if (range.pattern != null)
	retainAllPattern(range.pattern);
    }
    
    /**
     * Modify this range by restricting it to the qualified elements
     * of a given predicate.
     */
    void retainAll(Expr predicate) {
      // Later predicates are folded into one Relational node with the existing one, so a range
      // keeps a single predicate slot.
      if (this.predicate == null)
	this.predicate = predicate;
      else
	this.predicate = predicate.qpt().new
	  Relational(-1, (byte) 7, this.predicate, predicate);
    }
    
    /**
     * Modify this range by trimming the top, bottom, or both, based
     * on the operation and the given expression.
     */
    void retainAll(Expr expr, byte op) {
      switch (op) {
	case 2:
	  low = createMax(low, expr);
	  lowExclusive = createMax(lowExclusive, expr);
	  break;
	case 4:
	  lowInclusive = createMax(lowInclusive, expr);
	  low = createMax(low, expr);
	  break;
	case 1:
	  high = createMin(high, expr);
	  highExclusive = createMin(highExclusive, expr);
	  break;
	case 3:
	  highInclusive = createMin(highInclusive, expr);
	  high = createMin(high, expr);
	  break;
	case 23: {
	  // The bounds are tightened with this pattern's prefix range too, so an extra pattern still
	  // narrows the scan even when it is checked as a predicate.
	  retainAllPattern(expr);
	  Vector args = new Vector();
	  args.addElement(expr);
	  MethodSelect methodSelect = qpt.new
	    MethodSelect(-1, patternMatcherClass != null ? patternMatcherClass :
                        (patternMatcherClass = classNamed("COM.zenvenix.util.query.PatternMatcher")),
		    "constantPrefix",
		    args);
	  lowInclusive = createMax(lowInclusive, methodSelect);
	  low = createMax(low, methodSelect);
	  high = createMin(high, qpt.new
	    MethodSelect(-1, indexFilterEvalNodeClass != null ? indexFilterEvalNodeClass :
			    (indexFilterEvalNodeClass = classNamed("COM.zenvenix.util.query.IndexFilterEvalNode")),
		      "getPatternUpperBound",
		      args));
	  break;
	}
	default:
	  throw new FatalInternalException("Bad operation: " + op);
      }
    }
    
    /**
     * Restrict this range by the "{@code matching} {@code pattern}" construct in a query.
     */
    void retainAllPattern(Expr pattern) {
      if (this.pattern == null)
   	this.pattern = pattern;
      else {
	// A BoundRange holds only one matcher, so a second pattern is checked instead as a
	// PatternMatch predicate on indexOperand.
	Expr matchNode = pattern.qpt().new PatternMatch(-1, pattern, indexOperand);
	retainAll(matchNode);
      }
    }
    
    String toPrintString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("{");
      String separator = "";
      if (low != null) {
	buffer.append("> ").append(low);
	separator = ", ";
      }
      if (lowInclusive != null) {
	buffer.append(separator).append(">= ").append(lowInclusive);
	separator = ", ";
      }
      if (high != null) {
	buffer.append(separator).append("< ").append(high);
	separator = ", ";
      }
      if (highInclusive != null) {
	buffer.append(separator).append("<= ").append(highInclusive);
	separator = ", ";
      }
      if (predicate != null)
	buffer.append(separator).append("where ").append(predicate);
      if (pattern != null) 
	buffer.append(separator).append("matching ").append(pattern);
      buffer.append("}");
      return buffer.toString();
    }
  }
  
  /**
   * A (bound) range, containing an (unbound) range and
   * an evaluate context.
   */
  class BoundRange extends PrintableNode {
    
    // low and high are UNBOUND_LOW and UNBOUND_HIGH for unbound
    Object low;
    private Object high;
    
    // whether range includes the low and high values
    private boolean includeLow;
    private boolean includeHigh;
    
    // predicate to filter through this range
    private Expr predicate;
    int predicateIndex;
    
    // pattern to filter through this range
    private Expr pattern;
    private PatternMatcher matcher;
    
    BoundRange(UnboundRange unboundRange) {
      low = UNBOUND_LOW;
      high = UNBOUND_HIGH;
      if (unboundRange.lowIndex >= 0) {
	low = methods.expression(unboundRange.lowIndex);
	// The inclusive fields are only ever set together with the exclusive ones. After
	// intersections, low is the max of all lower bounds and lowInclusive the max of the inclusive
	// ones, and the end is included only when the two agree. For example, x >= 5 and x > 7 give
	// low 7 and lowInclusive 5, so 7 is excluded. x >= 5 and x > 3 give 5 and 5, so 5 is included.
	if (unboundRange.lowInclusiveIndex >= 0) {
	  // the low key is included only if the inclusive bound equals it
	  Object lowInclusive  =
	    methods.expression(unboundRange.lowInclusiveIndex);
	  boolean equal;
	  if (low == null)
	    equal = (low == lowInclusive);
	  else
	    equal = low.equals(lowInclusive);
	  // a strict bound equal to the low key excludes it
	  if (equal && unboundRange.lowExclusiveIndex >= 0) {
	    Object lowExclusive =
	      methods.expression(unboundRange.lowExclusiveIndex);
	    if (low == null)
	      equal = (lowExclusive != null);
	    else
	      equal = !low.equals(lowExclusive);
	  }
	  if (equal)
	    includeLow = true;
	}
      }
      if (unboundRange.highIndex >= 0) {
	high = methods.expression(unboundRange.highIndex);
	// The top follows the same rule: high is the min of all upper bounds, highInclusive the min of
	// the inclusive ones, and the top is included only when they agree.
	if (unboundRange.highInclusiveIndex >= 0) {
	  Object highInclusive  =
	    methods.expression(unboundRange.highInclusiveIndex);
	  boolean equal;
	  if (high == null)
	    equal = (high == highInclusive);
	  else
	    equal = high.equals(highInclusive);
	  if (equal && unboundRange.highExclusiveIndex >= 0) {
	    Object highExclusive =
	      methods.expression(unboundRange.highExclusiveIndex);
	    if (high == null)
	      equal = (highExclusive != null);
	    else
	      equal = !high.equals(highExclusive);
	  }
	  if (equal)
	    includeHigh = true;
	}
      }
      predicate = unboundRange.predicate;
      predicateIndex = unboundRange.predicateIndex;
      if (unboundRange.patternIndex >= 0) {
	pattern = unboundRange.pattern;
	matcher = new PatternMatcher((String)
	  methods.expression(unboundRange.patternIndex));
      }
    }
    
    /**
     * Compare a key against the endpoints of the range.
     * Return -1, 0, or 1 according as the key falls below, within,
     * or above the range.
     */
    int compareKey(IndexIterator iterator) {
      // Open ends are skipped rather than handed to the iterator. A positive result from
      // iterator.compareKey means the current key lies below the bound, the reverse sign of
      // compareKeys(key, bound).
      if (low != UNBOUND_LOW) {
	int res = iterator.compareKey(low);
	if (res > 0)
	  return -1;
	if (res == 0) {
	  if (includeLow)
	    return 0;
	  else
	    return -1;
	}
      }
      if (high != UNBOUND_HIGH) {
	int res = iterator.compareKey(high);
	if (res < 0)
	  return 1;
	if (res == 0) {
	  if (includeHigh)
	    return 0;
	  else
	    return 1;
	}
      }
      return 0;
    }
    
    /**
     * Compare an arbitrary key against the endpoints of this range.
     * Return -1, 0, or 1 according as key falls below, within,
     * or above the range.
     */
    int compareKey(Object key) {
      int res;
      // The sentinels need no special case here, because compareKeys ranks an open low below and
      // an open high above every key. Such a key therefore falls through as within.
      res = compareKeys(key, low);
      if (res < 0)
	return -1;
      if (res == 0) {
	if (includeLow)
	  return 0;
	else
	  return -1;
      }
      res = compareKeys(key, high);
      if (res > 0)
	return 1;
      if (res == 0) {
	if (includeHigh)
	  return 0;
	else
	  return 1;
      }
      return 0;
    }
    
    /** 
     * Compare this range against another, in order of increasing
     * minimum, and for equal minimums, by includeMin.
     */
    int compareTo(BoundRange range) {
      // At equal lows an inclusive range sorts first, since it admits the low key itself.
      int res = compareKeys(low, range.low);
      if (res != 0)
	return res;
      if (includeLow == range.includeLow)
	return 0;
      if (includeLow)
	return -1;
      return 1;
    }
    
    /**
     * Does this range contain the object with the given index key?
     */
    boolean contains(Object key, Object obj) {
      if (compareKey(key) != 0)
	return false;
      if (!matchesPattern(key))
	return false;
      if (!containsValue(obj))
	return false;
      return true;
    }
    
    /**
     * Does this range include the given value, that is, does the
     * predicate evaluate to true for the given value?
     */
    boolean containsValue(Object value) {
      if (predicateIndex == -1)
	return true;
      else
	return methods.predicate(predicateIndex, value);
    }
    
    /**
     * Is the current key of the iterator equal to the low limit of this range?
     */
    boolean equalsLowKey(IndexIterator iterator) {
      if (low == UNBOUND_LOW)
	return false;
      int res = iterator.compareKey(low);
      if (res != 0)
	return false;
      return true;
    }
    
    /**
     * Does the key of the current index iterator element satisfy any
     * {@code matching} pattern for this range?
     */
    boolean matchesPattern(IndexIterator iterator) {
      if (matcher == null)
	return true;
      CharIterator charIter = iterator.currentStringKeyCharIterator();
      if (charIter.isNull())
	return false;
      return matcher.match(charIter);
    }
    
    /**
     * Does the given key satisfy any
     * {@code matching} pattern for this range?
     */
    boolean matchesPattern(Object key) {
      if (matcher == null)
	return true;
      return matcher.match((String) key);
    }
    
    public void print(PrintWriter out, int indent) {
      String printString = indentedString(indent, toPrintString());
      if (printString.length() <= 80)
	out.println(printString);
      else {
        out.println(indentedString(indent, "{"));
        if (low != UNBOUND_LOW)
          out.println(indentedString(indent, (includeLow ? ">= " : "> ") + low));
        if (high != UNBOUND_HIGH)
          out.println(indentedString(indent, (includeHigh ? "<= " : "< ") + high));
        if (predicate != null) {
	  out.println(indentedString(indent, "where"));
	  predicate.print(out, indent+1);
	}
	if (pattern != null) {
	  out.println(indentedString(indent, "matching"));
	  pattern.print(out, indent+1);
	}
        out.println(indentedString(indent, "}"));
      }
    }
    
    String toPrintString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("{");
      String separator = "";
      if (low != UNBOUND_LOW) {
	buffer.append(includeLow ? ">= " : "> ").append(low);
	separator = ", ";
      }
      if (high != UNBOUND_HIGH) {
	buffer.append(separator).append(includeHigh ? "<= " : "< ");
        buffer.append(high);
	separator = ", ";
      }
      if (predicate != null)
	buffer.append(separator).append("where ").append(predicate);
      if (pattern != null) 
	buffer.append(separator).append("matching ").append(pattern);
      buffer.append("}");
      return buffer.toString();
    }
  }
  
  /**
   * The ranges: unbound ranges before binding, and bound ranges,
   * in order of increasing minimum, after binding.
   */
  Vector ranges;
  
  /**
   * An iterator of an (bound) index, consisting of all range
   * elements at once.
   */
  public final class NodeIterator implements Iterator {
    private IndexIterator indexIterator;
    private Vector ranges;
    private Object next;
    
    NodeIterator() {
      // next == this means no element is buffered. The iterator itself is the marker because a
      // stored value may be null.
      next = this;
      // This is a private copy because hasNext removes used-up ranges, and the node's own list
      // must stay whole for later iterators.
      ranges = (Vector) IndexFilterEvalNode.this.ranges.clone();
      // Start the index iterator on the first range's low bound
      Object firstLow = ((BoundRange) ranges.elementAt(0)).low;
      if (firstLow == UNBOUND_LOW)
	indexIterator = index.iterator();
      else
	indexIterator = index.iterator(firstLow);
    }
     
    public boolean hasNext() {
      if (next != this)
	return true;
      // Each pass steps one key and tests it against the ranges, which stay sorted by low. Ranges
      // the key has passed are dropped, so the loop ends once the index or the ranges run out.
      while (indexIterator.hasNext() && !ranges.isEmpty()) {
        indexIterator.advance();
        lookups++;
        boolean foundLowKey = false;
        // try successive ranges until current key is found to be within one
        int n = 0;
        BoundRange range;
        while (n < ranges.size()) {
          range = (BoundRange) ranges.elementAt(n);
          int result = range.compareKey(indexIterator);
          // advance to next range if current key is greater than this range's
          // upper bound (or equal to it but range upper bound isn't inclusive)
          if (result > 0) {
            ranges.removeElementAt(n); // remove the range
            n--;
          }
          else if (result < 0) {
            // current key is less than lower bound of range,
            // so none will match
            if (range.equalsLowKey(indexIterator))
              foundLowKey = true;
            // Ranges are sorted by low, so a key below this range is below every later range too.
            break;
          }
          else if (range.matchesPattern(indexIterator)) {
            Object value = indexIterator.currentValue();
            if (range.containsValue(value)) {
              next = value;
              return true;
            }
            else
              foundLowKey = true;
          }
	  else
	    foundLowKey = true;
          n++;
        }
        if (ranges.size() == 0)
          break;
        // if no range contains the current key, restart the index
        // iterator at the low bound of the first remaining range
        if (!foundLowKey) {
	  // The key fell in a gap before the first remaining range, so reseek to its low rather than
	  // stepping through the gap key by key. A key equal to a low, or one inside a range but
	  // rejected by pattern or predicate, is not a gap, so the scan just continues.
	  range = (BoundRange) ranges.elementAt(0);
          indexIterator = index.iterator(range.low);
        }
      }
      return false;
    }
    
    public Object next() {
      if (!hasNext())
	throw new NoSuchElementException("No next element");
      Object result = next;
      next = this;
      return result;
    }
    
    public void remove() {
      throw new COM.zenvenix.util.UnsupportedOperationException("The remove() method is not supported on this iterator.");
    }
  }
    
  IndexMap index;
  private int fieldIndex;
  Methods methods;
  QPT qpt;
  
  // statistics
  int lookups;
  
  // private constructor for use by bind method
  private IndexFilterEvalNode(IndexFilterEvalNode node,
			      FreeVariableBindings bindings,
                              Collection collection,
			      Methods oldMethods) {
    fieldIndex = -1;
    ranges = new Vector();
    // The size is only bounded: from none to every element of the collection.
    minSize = 0;
    maxSize = collection.size();
    elementType = node.elementType;
    indexPath = node.indexPath;
    if (!(collection instanceof IndexedCollection))
      throw new FatalInternalException("Collection is not indexed");
    boolean isString = (elementType.isPrimitive()) ||
                       (elementType == (stringClass != null ?
                                        stringClass :
                                       (stringClass = classNamed("java.lang.String"))));
    index = ((IndexedCollection) collection).getSuperIndex(
      elementType, indexPath, isString);
    if (index == null)
      throw new FatalInternalException("Index not found");
    fieldIndex = node.fieldIndex;
    methods = oldMethods;
    qpt = node.qpt;
    // initialize ranges
    Enumeration unboundRanges = node.ranges.elements();
    while (unboundRanges.hasMoreElements()) {
      UnboundRange unboundRange = (UnboundRange)
	unboundRanges.nextElement();
      // Each range's expressions are evaluated now through methods, so the bounds are fixed for
      // this bound node.
      ranges.addElement(unboundRange.bind(this));
    }
    
    // Sort the ranges in order of increasing minimum
    int count = ranges.size();
    // This is a simple exchange sort by compareTo. The iterator depends on ascending low order,
    // both to start at the first range and to stop at the first range above the key.
    for (int i=0; i<count-1; i++)
      for (int j=count-1; j>i; j--) {
        BoundRange bound1 = (BoundRange) ranges.elementAt(j);
        BoundRange bound2 = (BoundRange) ranges.elementAt(j-1);
        if (bound1.compareTo(bound2) < 0) {
          ranges.setElementAt(bound1, j-1);
          ranges.setElementAt(bound2, j);
        }
      }
  }
  
  /**
   * Create an index filter node over the an index of a given collection.
   * @param instanceType  the type of instances contained in collection
   * @param indexType  the key type of the index
   * @param indexPath  the path of the indexed field
   * @param indexOperand  the operand on which the index is used
   * @param o  the operand of the filter expression
   * @param op  the operator
   */
  public IndexFilterEvalNode(Class instanceType,
                             Class indexType,
                             String indexPath,
                             Expr indexOperand,
                             Expr o,
                             byte op) {
    fieldIndex = -1;
    ranges = new Vector();
    this.elementType = indexType;
    this.indexPath = indexPath;
    this.indexOperand = indexOperand;
    qpt = o.qpt();
    // op 6 has no single interval, so it becomes the union of two ranges, keys below o and keys
    // above o.
    if (op == 6) {
      // split into the ranges below and above the operand
      ranges.addElement(new UnboundRange(o, (byte) 1));
      ranges.addElement(new UnboundRange(o, (byte) 2));
    }
    else
      ranges.addElement(new UnboundRange(o, op));
    // When the index key type differs from the instance type, every range gets an InstanceOf
    // predicate so that only instanceType elements pass.
    if (!indexType.equals(instanceType)) {
      retainAll(qpt.new
        InstanceOf(indexOperand.pos,
	qpt.new ThisRef(indexOperand.pos),
	instanceType));
    }
  }
  
  /**
   * Merge the ranges of another index filter evaluation node
   * into this one.
   */
  public void addAll(IndexFilterEvalNode node) {
    assertState((byte) 1);
    node.assertState((byte) 1);
    // The key type is compared by identity and the path by text. Both must match because all
    // ranges scan one index.
    if (node.elementType != elementType ||
	!node.indexPath.equals(indexPath))
      throw new FatalInternalException("Node uses different index");
    // For a union the ranges are simply appended, and binding sorts them later. The UnboundRange
    // objects are then shared by both nodes.
    Enumeration ranges2 = node.ranges.elements();
    while (ranges2.hasMoreElements()) {
      ranges.addElement(ranges2.nextElement());
    }
  }
  
  protected QueryEvalNode bindInternal(FreeVariableBindings bindings,
                                       Collection collection,
                                       Methods oldMethods) {
    return new IndexFilterEvalNode(this, bindings, collection, oldMethods);
  }
  
  /**
   * Load and return a class, given its name.
   */
  static Class classNamed(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // A missing class is rethrown as an Error, so callers need not handle the checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  protected void collectStatisticsInternal(QueryEvalTree tree) {
    tree.indexLookups += lookups;
  }
  
  // Compare the given keys, accounting for Strings, unbounded min, and unbounded
  // max.  Either key may be null for strings, but not both.
  static int compareKeys(Object key1, Object key2) {
    // Identity and equals come first, so a sentinel compared with itself gives 0. The sentinels
    // are checked before null, so null only ever meets a real bound. Null is accepted only against
    // a String and sorts below every string.
    if (key1 == key2 || (key1 != null && key1.equals(key2)))
      return 0;
    else if (key1 == UNBOUND_LOW || key2 == UNBOUND_HIGH)
      return -1;
    else if (key1 == UNBOUND_HIGH || key2 == UNBOUND_LOW)
      return 1;
    else if (key1 == null) {
      if (!(key2 instanceof String))
        throw new FatalInternalException("Null in non-string query node");
      return -1;
    }
    else if (key2 == null) {
      if (!(key1 instanceof String))
        throw new FatalInternalException("Null in non-string query node");
      return 1;
    }
    else if (key1 instanceof String)
      return ((String) key1).compareTo((String) key2);
    else if (key1 instanceof Integer) {  // compare rather than subtract to avoid overflow
      int int1 = ((Integer) key1).intValue();
      int int2 = ((Integer) key2).intValue();
      if (int1 < int2)
        return -1;
      else if (int1 > int2)
        return 1;
      else
        return 0;
    }
    else if (key1 instanceof Long) {
      long long1 = ((Long) key1).longValue();
      long long2 = ((Long) key2).longValue();
      if (long1 < long2)
        return -1;
      else if (long1 > long2)
        return 1;
      else
        return 0;
    }
    else if (key1 instanceof Float) {
      float flt1 = ((Float) key1).floatValue();
      float flt2 = ((Float) key2).floatValue();
      if (flt1 < flt2)
        return -1;
      else if (flt1 > flt2)
        return 1;
      else
        return 0;
    }
    else if (key1 instanceof Double) {
      double dbl1 = ((Double) key1).doubleValue();
      double dbl2 = ((Double) key2).doubleValue();
      if (dbl1 < dbl2)
        return -1;
      else if (dbl1 > dbl2)
        return 1;
      else
        return 0;
    }
    else
      return 1;
  }
  
  protected void computeMethodsInternal(MethodsGenerator generator) {
    Expr indexField;
    try {
      indexField = new QPT(elementType, indexPath, null, 2).getRoot();
    }
    catch (QueryException e) {
      throw new FatalInternalException(e.toString());
    }
    fieldIndex = generator.addGetField(indexField);
    Enumeration unboundRanges = ranges.elements();
    while (unboundRanges.hasMoreElements()) {
      UnboundRange unboundRange = (UnboundRange)
        unboundRanges.nextElement();
      unboundRange.computeMethods(generator);
    }
  }
  
  protected Set computeSet() {
    Set set =
      new OSHashSet(1);
    Iterator iter = iterator(true);
    while (iter.hasNext())
      set.add(iter.next());
    return set;
  }
  
  protected boolean containsInternal(Object obj) {
    // elementType holds the index key type, and an object not of that type cannot be found in this
    // index.
    if (!elementType.isInstance(obj))
      return false;
    // Obtain the key from the object
    Object key = getKey(obj);
    // Find the bound range specified by the key and
    // see whether it contains the object
    lookups += 1;
    // A key absent from the index can be in no range, so the ranges need not be scanned.
    if (!index.containsKey(key))
      return false;
    Enumeration elements = ranges.elements();
    while (elements.hasMoreElements()) {
      BoundRange range = (BoundRange) elements.nextElement();
      // The ranges form a union, so one matching range is enough.
      if (range.contains(key, obj))
        return true;
    }
    return false;
  }
  
  protected void estimateSize() {}
  
  String getIndexPath() {
    return indexPath;
  }
  
  private Object getKey(Object obj) {
    return methods.getField(fieldIndex, obj);
  }
  
  /**
   * Returns the least String that lexicographically follows all
   * strings with the constant prefix of the given pattern, in any case
   * for a case-insensitive pattern. Returns the
   * empty string if the pattern is null, and returns UNBOUND_HIGH if
   * the prefix is empty or all its characters are the highest
   * possible Unicode value
   * ({@code Character.MAX_VALUE}),
   * in which case the upper bound is considered unbounded.
   * @param pattern string with wildcard constant prefix (if any).
   * 
   * @return the successor of the constant prefix of the given pattern.
   */
  public static String getPatternUpperBound(String pattern) {
    if (pattern == null)
      return "";
    String constPattern = PatternMatcher.constantPrefix(pattern);
    StringBuffer upperString = new StringBuffer(constPattern);
    int length = upperString.length();
    // The prefix of a case-insensitive pattern holds the smaller code of each character; the
    // bound follows the larger one, so "&iab*" gives "ac".
    if (PatternMatcher.isCaseInsensitive(pattern))
      for (int n=0; n<length; n++)
        upperString.setCharAt(n, (char) Math.max(Character.toLowerCase(upperString.charAt(n)),
                                                 Character.toUpperCase(upperString.charAt(n))));
    for (int n=length-1; n>=0; n--) {
      char ch = upperString.charAt(n);
      if (ch != Character.MAX_VALUE) {
        upperString.setCharAt(n, (char) (ch + 1));
        return upperString.toString();
      }
      else
        upperString.setLength(n);
    }
    // The UNBOUND_HIGH instance itself is returned, so the bound reads as open.
    return UNBOUND_HIGH;
  }
  
  protected boolean hasFastContainsInternal() {
    return true;
  }
  
  protected Iterator iteratorInternal(boolean allElements) {
    return new NodeIterator();
  }
  
  public void print(PrintWriter out, int indent) {
    String printString = indentedString(indent, toPrintString());
    if (printString.length() <= 80)
      out.println(printString);
    else {
      out.println(indentedString(indent, "{index filter on "
        + elementType.getName() + "." + indexPath));
      out.println(indentedString(indent, "for"));
      Enumeration e = ranges.elements();
      while (e.hasMoreElements()) {
        PrintableNode node = (PrintableNode) e.nextElement();
        node.print(out, indent + 1);
      }
      if (lookups != 0)
	out.println(indentedString(indent, "lookups=" + lookups));
      out.println(indentedString(indent, "}"));
    }
  }
  
  /**
   * Modify this node by intersecting its ranges with those
   * of another node.
   * @param node index filter node.
   */
  public void retainAll(IndexFilterEvalNode node) {
    assertState((byte) 1);
    node.assertState((byte) 1);
    if (node.elementType != elementType ||
	!node.indexPath.equals(indexPath))
      throw new FatalInternalException("Node uses different index");
    
    // This intersects two unions by intersecting every pair of ranges. For example, 2 ranges here
    // and 3 in node give 6. If either side has no ranges, the result has none.
    Vector result = new Vector();
    Enumeration ranges2 = node.ranges.elements();
    while (ranges2.hasMoreElements()) {
      UnboundRange range2 = (UnboundRange) ranges2.nextElement();
      Enumeration ranges = this.ranges.elements();
      while (ranges.hasMoreElements()) {
	UnboundRange range =
	  (UnboundRange) ((UnboundRange) ranges.nextElement()).clone();
	range.retainAll(range2);
	result.addElement(range);
      }
    }
    
    ranges = result;
  }
  
  /**
   * Modify this node's range by restricting it to the qualified elements
   * of a given predicate.
   * @param predicate the qualifying criterion.
   */
  public void retainAll(Expr predicate) {
    assertState((byte) 1);
    Enumeration ranges = this.ranges.elements();
    while (ranges.hasMoreElements()) {
      UnboundRange range = (UnboundRange) ranges.nextElement();
      range.retainAll(predicate);
    }
  }
  
  /**
   * Modify this node's ranges by trimming them with a filter expression.
   * @param expr rhs expression of the filter expression.
   * @param op operator of the filter expression.
   */
  public void retainAll(Expr expr, byte op) {
    assertState((byte) 1);
    Enumeration ranges = this.ranges.elements();
    while (ranges.hasMoreElements()) {
      UnboundRange range = (UnboundRange) ranges.nextElement();
      range.retainAll(expr, op);
    }
  }
  
  String toPrintString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{index filter on ");
    buffer.append(elementType.getName()).append(".").append(indexPath);
    buffer.append(" for ");
    String separator = "";
    Enumeration e = ranges.elements();
    while (e.hasMoreElements()) {
      PrintableNode node = (PrintableNode) e.nextElement();
      buffer.append(separator).append(node.toPrintString());
      separator = ", ";
    }
    if (lookups != 0)
      buffer.append(", lookups=").append(lookups);
    buffer.append("}");
    return buffer.toString();
  }
}
