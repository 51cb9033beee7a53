/*
 * Turns a query string or an index-path string into a tree of Expr nodes in one pass. A
 * hand-written scanner (next, scanNumber) feeds a recursive-descent parser whose levels, from
 * orExpr down to primary, resolve names by reflection on the element class and type-check as they
 * build. Constructing in mode 1 also folds the tree and runs plan with no indexes, which only
 * fills desirableIndexes. optimize later folds again and maps conjunctions, disjunctions and
 * comparisons onto the given indexes through plan and indexNode, falling back to a FilterEvalNode
 * scan. The Expr nodes then evaluate themselves on each element through Methods.
 */
package COM.zenvenix.util.query;

import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.util.IndexDescriptor;
import COM.zenvenix.util.IndexDescriptorSet;
import COM.zenvenix.util.Iterator;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The query parse tree. Parses and type-checks a query expression
 * (mode 1), a Java-like boolean expression over the fields, paths and
 * methods of the element type and the free variables, or an index key
 * path (mode 2), such as <code>name</code> or <code>address.city</code>.
 * <p>
 * A query expression may use the comparison operators
 * <code>&lt; &gt; &lt;= &gt;= == !=</code>, <code>&amp;&amp;</code>,
 * <code>||</code>, <code>!</code>, <code>instanceof</code>, and
 * <code>s matching "pattern"</code> with a {@link PatternMatcher} pattern;
 * literals are numbers, strings, characters, <code>true</code>,
 * <code>false</code> and <code>null</code>. Strings compare by value,
 * other objects by identity.
 */

public class QPT {

  /**
   * Operator codes, shared with IndexFilterEvalNode.
   */
  static final byte LT = 1, GT = 2, LE = 3, GE = 4, EQ = 5, NE = 6, AND = 7, OR = 8,
    MIN = 21, MAX = 22, MATCHING = 23;

  /**
   * Indexed by the operator codes 1 to 8 for messages and printing; slot 0 is unused, and the
   * codes from 21 up have no entry.
   */
  private static final String[] OP_NAMES =
    {null, "<", ">", "<=", ">=", "==", "!=", "&&", "||"};

  /**
   * The type of the <code>null</code> literal.
   */
  private static final Class NULL_TYPE = Void.class;

  public Class elementType;
  public String queryExpression;
  public FreeVariables freeVariables;

  private Expr root;
  /**
   * Replaced by every optimize call with the indexes that the returned tree uses.
   */
  private IndexDescriptorSet requiredIndexes = new IndexDescriptorSet();
  /**
   * Filled by the constructor's planning pass and added to by every later plan call; nothing here
   * clears it.
   */
  private IndexDescriptorSet desirableIndexes = new IndexDescriptorSet();

  /**
   * The index each index filter node of the last optimization uses.
   */
  private Hashtable usedIndexes;

  // Scanner state: the current token, its kind, position, text and value
  private static final int EOF = 0, IDENT = 1, LITERAL = 2, OPERATOR = 3;
  /**
   * scanPos is where reading of the next token starts; tokPos is where the current token begins
   * and is the position quoted in error messages.
   */
  private int scanPos;
  private int tokKind;
  private int tokPos;
  private String tokText;
  private Object tokValue;

  /**
   * Parse and type-check an expression.
   * @param elementType the class of the elements.
   * @param expression the text.
   * @param freeVariables the free variables, or <code>null</code>.
   * @param mode 1 for a boolean query expression, 2 for an index key path.
   * @exception QueryException the expression is not valid.
   */

  public QPT (Class elementType, String expression, FreeVariables freeVariables, int mode) {
    this.elementType = elementType;
    this.queryExpression = expression;
    this.freeVariables = freeVariables;
    // Loads the first token, because each parser level expects the current token to be read
    // already.
    next();
    root = orExpr();
    if (tokKind != EOF) {
      throw error("unexpected " + tokText);
    }
    if (mode == 2) {
      // A key path must reach at least one field or method from the element, since a bare this has
      // nothing to index.
      if (!root.isPath() || root instanceof ThisRef) {
        throw new QueryException("Not a path of " + elementType.getName() + ": \"" + expression + "\"");
      }
    } else {
      // A lone operand reaches this point unchecked, because the parser checks only the operands
      // of ||, && and !.
      checkBoolean(root);
      // Note the indexes that would serve the query
      plan(root.getFoldedExpr(), null);
    }
  }

  public Expr getRoot () {
    return root;
  }

  public IndexDescriptorSet getRequiredIndexes () {
    return requiredIndexes;
  }

  public IndexDescriptorSet getDesirableIndexes () {
    return desirableIndexes;
  }

  /**
   * Build the unbound evaluation tree for a collection with the given indexes.
   * @param indexes the indexes of the collection, or <code>null</code>.
   */

  public QueryEvalNode optimize (IndexDescriptorSet indexes) {
    // Nodes are the keys here, so the map starts empty on each call. plan records the descriptor
    // behind each index filter node in it, and the map is then handed to addRequiredIndexes below.
    usedIndexes = new Hashtable();
    Expr folded = root.getFoldedExpr();
    QueryEvalNode result;
    if (folded instanceof Literal) {
      // Folding can reduce the whole expression to true or false, as with age > 3 || true, and
      // then neither an index nor a scan is needed.
      result = new ConstantEvalNode(Boolean.TRUE.equals(((Literal)folded).value));
    } else {
      // plan returns null when no index serves the expression, and every element is then scanned
      // against the folded expression.
      result = indexes == null ? null : plan(folded, indexes);
      if (result == null) {
        result = new FilterEvalNode(null, folded);
      }
    }
    requiredIndexes = new IndexDescriptorSet();
    result.addRequiredIndexes(usedIndexes, requiredIndexes);
    return result;
  }

  /**
   * Returns a node that yields the elements satisfying the expression
   * through the indexes, or null if the indexes do not serve it. With
   * null indexes, only notes the desirable indexes.
   */

  private QueryEvalNode plan (Expr expr, IndexDescriptorSet indexes) {
    if (expr instanceof Relational) {
      Relational rel = (Relational)expr;
      if (rel.op == AND) {
        // A && B && C nests as ((A && B) && C); flattening it lets each conjunct be planned on its
        // own.
        Vector conjuncts = new Vector();
        conjuncts(rel, conjuncts);
        QueryEvalNode best = null;
        Expr rest = null;
        for (int i = 0; i < conjuncts.size(); i++) {
          Expr conjunct = (Expr)conjuncts.elementAt(i);
          QueryEvalNode node = plan(conjunct, indexes);
          // The first served conjunct becomes the base node, and a later one on the same index is
          // merged into it. Every other conjunct, served or not, joins rest and is tested on what
          // the base yields. Example: with an ordered index on age only, age > 3 && age < 9 &&
          // name == "x" gives one index node for both age bounds, with the name test as rest.
          if (node != null && best == null) {
            best = node;
          } else if (node instanceof IndexFilterEvalNode && best instanceof IndexFilterEvalNode &&
                     usedIndexes.get(node).equals(usedIndexes.get(best))) {
            ((IndexFilterEvalNode)best).retainAll((IndexFilterEvalNode)node);
          } else {
            rest = rest == null ? conjunct : new Relational(-1, AND, rest, conjunct);
          }
        }
        // With null indexes best is always null, but the loop above has still planned every
        // conjunct, so each one records its desirable index.
        if (best == null || rest == null) {
          return best;
        }
        if (best instanceof IndexFilterEvalNode) {
          ((IndexFilterEvalNode)best).retainAll(rest);
          return best;
        }
        // A base that is not an index filter node, such as an OrEvalNode, gets the rest as a
        // FilterEvalNode on top.
        return new FilterEvalNode(best, rest);
      }
      if (rel.op == OR) {
        // Both sides are planned before the null test, so in the constructor's pass each side
        // records its desirable indexes.
        QueryEvalNode left = plan(rel.a, indexes);
        QueryEvalNode right = plan(rel.b, indexes);
        // A disjunction is served only if both of its sides are served; otherwise plan returns
        // null and the caller scans.
        if (left == null || right == null) {
          return null;
        }
        // Two sides on the same index are merged into the left node by addAll instead of building
        // a union node.
        if (left instanceof IndexFilterEvalNode && right instanceof IndexFilterEvalNode &&
            usedIndexes.get(left).equals(usedIndexes.get(right))) {
          ((IndexFilterEvalNode)left).addAll((IndexFilterEvalNode)right);
          return left;
        }
        return new OrEvalNode(left, right);
      }
      // Any other Relational op is a comparison, with codes 1 to 6.
      return indexNode(rel.op, rel.a, rel.b, indexes);
    }
    if (expr instanceof PatternMatch) {
      PatternMatch match = (PatternMatch)expr;
      return indexNode(MATCHING, match.operand, match.pattern, indexes);
    }
    // Not, instanceof, method results and bare paths are never served by an index.
    return null;
  }

  private static void conjuncts (Expr expr, Vector result) {
    if (expr instanceof Relational && ((Relational)expr).op == AND) {
      conjuncts(((Relational)expr).a, result);
      conjuncts(((Relational)expr).b, result);
    } else {
      result.addElement(expr);
    }
  }

  /**
   * Returns an index filter node for <code>a op b</code>, where one side
   * is a path of the element and the other does not depend on the element.
   */

  private QueryEvalNode indexNode (byte op, Expr a, Expr b, IndexDescriptorSet indexes) {
    Expr path = a;
    Expr other = b;
    // The usual form is path op value. If that fails, the sides are swapped, which matching cannot
    // allow because its pattern and operand play different roles.
    if (!(a.isPath() && !b.usesThis())) {
      if (op == MATCHING || !(b.isPath() && !a.usesThis())) {
        return null;
      }
      path = b;
      other = a;
      // 5 < x is x > 5
      if (op <= GE) {
        // Mirrors the operator for the swapped sides: LT 1 and GT 2 trade places, as do LE 3 and
        // GE 4, so 5 <= x becomes x >= 5, while == and != stay as they are.
        op = (byte)(op % 2 == 1 ? op + 1 : op - 1);
      }
    }
    if (path instanceof ThisRef) {
      return null;
    }
    Class keyType = box(path.getResultType());
    // Only String keys and boxed int, long, float or double keys can be served.
    if (keyType != String.class && keyType != Integer.class && keyType != Long.class &&
        keyType != Float.class && keyType != Double.class) {
      return null;
    }
    Class otherType = box(other.getResultType());
    // A null literal is allowed only against a String key. Otherwise the value type must equal the
    // key type, or be numeric and widen to a numeric key by rank. An int value fits a long key
    // (rank 4 to 5), but a long value against an int key is refused, as is any number against a
    // String key.
    if (otherType == NULL_TYPE ? keyType != String.class :
        otherType != keyType && !(isNumeric(otherType) && keyType != String.class && rank(otherType) <= rank(keyType))) {
      return null;
    }
    if (otherType != keyType && otherType != NULL_TYPE) {
      // Converts the value to the key's wrapper and folds a literal at once, so a long key
      // compared with the literal 5 gets the Long 5.
      other = new Cast(other.pos, other, keyType).getFoldedExpr();
    }
    String pathString = path.toString();
    // Recorded before the indexes are looked at, so the constructor's pass with null indexes lists
    // every shape of index the query could use.
    desirableIndexes.add(new IndexDescriptor(elementType, pathString, op != EQ, true));
    if (indexes == null) {
      return null;
    }
    Iterator iter = indexes.iterator();
    while (iter.hasNext()) {
      IndexDescriptor descriptor = (IndexDescriptor)iter.next();
      // Takes the first index, in iteration order, that is declared on the element class or on a
      // superclass or interface of it, covers this path, and is ordered unless the operator is ==.
      // So != and the range and matching operators need an ordered index.
      if (descriptor.elementClass().isAssignableFrom(elementType) &&
          (op == EQ || descriptor.ordered()) &&
          samePath(descriptor, pathString)) {
        QueryEvalNode node = new IndexFilterEvalNode(elementType, descriptor.elementClass(),
                                                     descriptor.pathString(), path, other, op);
        // IndexFilterEvalNode objects are keys here, which lets plan tell whether two nodes share
        // an index.
        usedIndexes.put(node, descriptor);
        return node;
      }
    }
    return null;
  }

  private boolean samePath (IndexDescriptor descriptor, String pathString) {
    // An index path may be written differently from the canonical form. Reparsing it in mode 2 and
    // printing it again makes this.address.city equal to address.city, and a path that does not
    // parse against the element type does not match.
    if (descriptor.pathString().equals(pathString)) {
      return true;
    }
    try {
      return new QPT(elementType, descriptor.pathString(), null, 2).root.toString().equals(pathString);
    } catch (QueryException e) {
      return false;
    }
  }

  // ---------------------------------------------------------------------------
  // Scanner

  private QueryException error (String message) {
    return new QueryException("Query syntax error at position " + tokPos + " of \"" + queryExpression +
                              "\": " + message);
  }

  private QueryException error (int pos, String message) {
    // Moves tokPos so the message points at the start of the construct rather than at the token
    // after it; the caller throws straight away.
    tokPos = pos;
    return error(message);
  }

  /**
   * Read the next token.
   */

  private void next () {
    String s = queryExpression;
    int len = s.length();
    while (scanPos < len && Character.isWhitespace(s.charAt(scanPos))) {
      scanPos++;
    }
    tokPos = scanPos;
    tokValue = null;
    // At the end, tokText reads "end of expression", so a message such as "expected ) but found
    // ..." stays readable.
    if (scanPos >= len) {
      tokKind = EOF;
      tokText = "end of expression";
      return;
    }
    char c = s.charAt(scanPos);
    if (Character.isJavaIdentifierStart(c)) {
      while (scanPos < len && Character.isJavaIdentifierPart(s.charAt(scanPos))) {
        scanPos++;
      }
      tokText = s.substring(tokPos, scanPos);
      tokKind = IDENT;
      // true, false and null scan as literals, and null is the only literal whose tokValue stays
      // null.
      if (tokText.equals("true") || tokText.equals("false")) {
        tokKind = LITERAL;
        tokValue = Boolean.valueOf(tokText);
      } else if (tokText.equals("null")) {
        tokKind = LITERAL;
      }
    } else if (Character.isDigit(c)) {
      // A number must start with a digit, so .5 is not read as a number; a leading minus is
      // handled by unaryExpr.
      scanNumber();
    } else if (c == '"' || c == '\'') {
      StringBuffer buffer = new StringBuffer();
      scanPos++;
      while (true) {
        if (scanPos >= len) {
          throw error("unterminated literal");
        }
        char ch = s.charAt(scanPos++);
        if (ch == c) {
          break;
        }
        if (ch == '\\') {
          if (scanPos >= len) {
            throw error("unterminated literal");
          }
          ch = s.charAt(scanPos++);
          switch (ch) {
          case 'n': ch = '\n'; break;
          case 't': ch = '\t'; break;
          case 'r': ch = '\r'; break;
          case 'b': ch = '\b'; break;
          case 'f': ch = '\f'; break;
          case 'u':
            try {
              // Takes exactly the next four characters as hex. Too few characters, or a non-hex
              // one, ends in a RuntimeException that is reported at the backslash.
              ch = (char)Integer.parseInt(s.substring(scanPos, scanPos + 4), 16);
            } catch (RuntimeException e) {
              throw error(scanPos - 2, "bad unicode escape");
            }
            scanPos += 4;
            break;
          case '\\': case '\'': case '"':
            break;
          default:
            throw error(scanPos - 2, "bad escape \\" + ch);
          }
        }
        buffer.append(ch);
      }
      tokKind = LITERAL;
      tokText = s.substring(tokPos, scanPos);
      if (c == '"') {
        tokValue = buffer.toString();
      } else if (buffer.length() == 1) {
        tokValue = new Character(buffer.charAt(0));
      } else {
        throw error("bad character literal");
      }
    } else {
      // Two-character operators are tried first so that <= is not read as < followed by =; a lone
      // = or & is an error.
      String two = scanPos + 1 < len ? s.substring(scanPos, scanPos + 2) : "";
      if (two.equals("&&") || two.equals("||") || two.equals("==") || two.equals("!=") ||
          two.equals("<=") || two.equals(">=")) {
        tokText = two;
      } else if ("().,!<>-".indexOf(c) >= 0) {
        tokText = String.valueOf(c);
      } else {
        throw error("unexpected character '" + c + "'");
      }
      scanPos += tokText.length();
      tokKind = OPERATOR;
    }
  }

  private void scanNumber () {
    String s = queryExpression;
    int len = s.length();
    boolean real = false;
    // Reads digits, '.', e and E, and a sign only right after an exponent letter; any of ., e or E
    // makes the number real. The first character is a digit, so looking back one character never
    // leaves the number.
    while (scanPos < len) {
      char ch = s.charAt(scanPos);
      if (ch == '.' || ch == 'e' || ch == 'E') {
        real = true;
      } else if ((ch == '+' || ch == '-') && (s.charAt(scanPos - 1) == 'e' || s.charAt(scanPos - 1) == 'E')) {
      } else if (!Character.isDigit(ch)) {
        break;
      }
      scanPos++;
    }
    String digits = s.substring(tokPos, scanPos);
    // One letter after the digits may select the type: 12L is a Long, 3f a Float, 2.5 or 2d a
    // Double, and a plain 12 an Integer.
    char suffix = scanPos < len ? Character.toUpperCase(s.charAt(scanPos)) : ' ';
    try {
      if (suffix == 'L' && !real) {
        tokValue = new Long(Long.parseLong(digits));
      } else if (suffix == 'F') {
        tokValue = new Float(Float.parseFloat(digits));
      } else if (suffix == 'D' || real) {
        tokValue = new Double(Double.parseDouble(digits));
      } else {
        tokValue = new Integer(Integer.parseInt(digits));
        // Clears whatever character followed the digits, so the increment below leaves it for the
        // next token.
        suffix = ' ';
      }
    } catch (NumberFormatException e) {
      // Digits out of range, such as 2147483648 without L, fail here.
      throw error("bad number " + digits);
    }
    if (suffix == 'L' || suffix == 'F' || suffix == 'D') {
      scanPos++;
    }
    tokKind = LITERAL;
    tokText = s.substring(tokPos, scanPos);
  }

  private boolean isOperator (String text) {
    return tokKind == OPERATOR && tokText.equals(text);
  }

  private boolean isKeyword (String text) {
    return tokKind == IDENT && tokText.equals(text);
  }

  private void expect (String text) {
    if (!isOperator(text)) {
      throw error("expected " + text + " but found " + tokText);
    }
    next();
  }

  // ---------------------------------------------------------------------------
  // Parser and type checker

  private Expr orExpr () {
    // Precedence runs from || (lowest) through &&, then == and !=, then the relational operators
    // with instanceof and matching, down to the unary operators. Each level loops, so a || b || c
    // groups to the left.
    Expr result = andExpr();
    while (isOperator("||")) {
      int pos = tokPos;
      next();
      // Both operands must be boolean, so 1 || x is rejected at the position of the 1.
      result = new Relational(pos, OR, checkBoolean(result), checkBoolean(andExpr()));
    }
    return result;
  }

  private Expr andExpr () {
    Expr result = equalityExpr();
    while (isOperator("&&")) {
      int pos = tokPos;
      next();
      result = new Relational(pos, AND, checkBoolean(result), checkBoolean(equalityExpr()));
    }
    return result;
  }

  private Expr equalityExpr () {
    Expr result = relationalExpr();
    while (isOperator("==") || isOperator("!=")) {
      int pos = tokPos;
      byte op = isOperator("==") ? EQ : NE;
      next();
      // comparison type-checks each pair, so a == b == c compares the boolean result of a == b
      // with c.
      result = comparison(pos, op, result, relationalExpr());
    }
    return result;
  }

  private Expr relationalExpr () {
    Expr result = unaryExpr();
    while (true) {
      int pos = tokPos;
      if (isOperator("<") || isOperator(">") || isOperator("<=") || isOperator(">=")) {
        byte op = isOperator("<") ? LT : isOperator(">") ? GT : isOperator("<=") ? LE : GE;
        next();
        result = comparison(pos, op, result, unaryExpr());
      } else if (isKeyword("instanceof")) {
        next();
        // A primitive result, such as an int field, cannot be tested with instanceof.
        if (result.getResultType().isPrimitive()) {
          throw error(pos, "instanceof needs an object operand");
        }
        result = new InstanceOf(pos, result, typeName());
      } else if (isKeyword("matching")) {
        next();
        Expr pattern = unaryExpr();
        // Either side may be any String-valued expression, such as a field or a free variable; a
        // char is not accepted.
        if (box(result.getResultType()) != String.class || box(pattern.getResultType()) != String.class) {
          throw error(pos, "matching needs String operands");
        }
        if (pattern instanceof Literal && ((Literal)pattern).value != null) {
          // A literal pattern is run through PatternMatcher.parse here, during parsing; a pattern
          // computed at run time is handled only when an element is evaluated.
          PatternMatcher.parse((String)((Literal)pattern).value);
        }
        result = new PatternMatch(pos, pattern, result);
      } else {
        return result;
      }
    }
  }

  private Expr unaryExpr () {
    int pos = tokPos;
    if (isOperator("!")) {
      next();
      return new Not(pos, checkBoolean(unaryExpr()));
    }
    // A minus is accepted only before a numeric literal. The current token's text and value are
    // negated in place, and primary then reads it as a negative literal, so -x and -(1) are
    // errors.
    if (isOperator("-")) {
      next();
      if (tokKind != LITERAL || !(tokValue instanceof Number)) {
        throw error("expected a number after -");
      }
      tokText = "-" + tokText;
      Object value = tokValue;
      tokValue = value instanceof Integer ? (Object)new Integer(-((Integer)value).intValue()) :
        value instanceof Long ? (Object)new Long(-((Long)value).longValue()) :
        value instanceof Float ? (Object)new Float(-((Float)value).floatValue()) :
        (Object)new Double(-((Double)value).doubleValue());
    }
    return primary();
  }

  private Expr primary () {
    int pos = tokPos;
    if (tokKind == LITERAL) {
      Object value = tokValue;
      next();
      // The literal's type is the primitive of its wrapper, such as int for 5 and char for 'c';
      // null gets Void, and strings keep String.
      return new Literal(pos, value == null ? NULL_TYPE : unbox(value.getClass()), value);
    }
    if (isOperator("(")) {
      next();
      Expr result = orExpr();
      expect(")");
      return result;
    }
    if (tokKind != IDENT) {
      throw error("expected an operand but found " + tokText);
    }
    String name = tokText;
    next();
    Expr result;
    // A name resolves in this order: this, a method of the element if ( follows, a declared free
    // variable, then a field of the element. So a free variable hides a field of the same name.
    if (name.equals("this")) {
      result = new ThisRef(pos);
    } else if (isOperator("(")) {
      result = call(new ThisRef(pos), name, pos);
    } else if (freeVariables != null && freeVariables.get(name) != null) {
      result = new FreeVariable(pos, name, freeVariables.get(name));
    } else {
      result = member(new ThisRef(pos), name, pos);
    }
    // Each further .name reads a field of, or calls a method on, the previous value's static type.
    while (isOperator(".")) {
      next();
      pos = tokPos;
      if (tokKind != IDENT) {
        throw error("expected a member name");
      }
      name = tokText;
      next();
      result = isOperator("(") ? call(result, name, pos) : member(result, name, pos);
    }
    return result;
  }

  private Expr member (Expr target, String name, int pos) {
    Class type = target.getResultType();
    // Searches the class and then its superclasses, private fields included; for a primitive type
    // nothing is searched.
    for (Class c = type; c != null && !type.isPrimitive(); c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return new FieldRef(pos, target, field);
      } catch (NoSuchFieldException e) {
      }
    }
    throw error(pos, "no field " + name + " in " + type.getName());
  }

  private Expr call (Expr target, String name, int pos) {
    expect("(");
    Vector args = new Vector();
    if (!isOperator(")")) {
      // Arguments are full expressions, and they are parsed before the method is looked up because
      // their types choose it.
      args.addElement(orExpr());
      while (isOperator(",")) {
        next();
        args.addElement(orExpr());
      }
    }
    expect(")");
    Class type = target.getResultType();
    Method method = type.isPrimitive() ? null : findMethod(type, name, args, false);
    if (method == null) {
      throw error(pos, "no method " + name + " with " + args.size() + " matching arguments in " + type.getName());
    }
    return new MethodCall(pos, target, method, args);
  }

  /**
   * Find the method of the class, its superclasses or interfaces with the
   * given name that the argument expressions can be passed to.
   */

  private static Method findMethod (Class type, String name, Vector args, boolean isStatic) {
    // Searches breadth-first: the class first, then its superclass and interfaces in turn,
    // returning the first declared method that fits. Within one class the order is that of
    // getDeclaredMethods, which is unspecified, so either of two fitting overloads in the same
    // class may be chosen.
    Vector classes = new Vector();
    classes.addElement(type);
    for (int i = 0; i < classes.size(); i++) {
      Class c = (Class)classes.elementAt(i);
      Method[] methods = c.getDeclaredMethods();
      for (int m = 0; m < methods.length; m++) {
        Class[] params = methods[m].getParameterTypes();
        if (methods[m].getName().equals(name) && params.length == args.size() &&
            Modifier.isStatic(methods[m].getModifiers()) == isStatic) {
          boolean fits = true;
          for (int p = 0; p < params.length; p++) {
            Class argType = ((Expr)args.elementAt(p)).getResultType();
            // An argument fits if its boxed type is assignable to the boxed parameter, if it is
            // null for an object parameter, or by numeric widening. Widening goes into long, float
            // or double from any lower rank, into int from char, byte or short, and into short
            // only from byte. So neither a char nor an int fits a short parameter.
            fits &= box(params[p]).isAssignableFrom(box(argType)) ||
              (argType == NULL_TYPE && !params[p].isPrimitive()) ||
              (isNumeric(params[p]) && isNumeric(argType) && rank(box(argType)) <= rank(box(params[p])) &&
               (rank(box(params[p])) > 4 || box(params[p]) == Integer.class ||
                (box(argType) == Byte.class && box(params[p]) == Short.class)));
          }
          if (fits) {
            methods[m].setAccessible(true);
            return methods[m];
          }
        }
      }
      if (c.getSuperclass() != null) {
        classes.addElement(c.getSuperclass());
      }
      Class[] interfaces = c.getInterfaces();
      for (int n = 0; n < interfaces.length; n++) {
        classes.addElement(interfaces[n]);
      }
    }
    return null;
  }

  private Class typeName () {
    int pos = tokPos;
    StringBuffer name = new StringBuffer();
    while (true) {
      if (tokKind != IDENT) {
        throw error("expected a class name");
      }
      name.append(tokText);
      next();
      if (!isOperator(".")) {
        break;
      }
      name.append('.');
      next();
    }
    String simple = name.toString();
    // Tries the name as written, then in the element class's package, then in java.lang, through
    // the element class's loader and without initializing the class. For element type p.Person,
    // the name Employee is tried as Employee, p.Employee and java.lang.Employee.
    String pkg = elementType.getName().lastIndexOf('.') < 0 ? "" :
      elementType.getName().substring(0, elementType.getName().lastIndexOf('.') + 1);
    String[] candidates = {simple, pkg + simple, "java.lang." + simple};
    for (int i = 0; i < candidates.length; i++) {
      try {
        return Class.forName(candidates[i], false, elementType.getClassLoader());
      } catch (ClassNotFoundException e) {
      }
    }
    throw error(pos, "class not found: " + simple);
  }

  private Expr checkBoolean (Expr expr) {
    if (box(expr.getResultType()) != Boolean.class) {
      throw error(expr.pos, "expected a boolean expression: " + expr);
    }
    return expr;
  }

  private Expr comparison (int pos, byte op, Expr a, Expr b) {
    Class ta = a.getResultType();
    Class tb = b.getResultType();
    boolean ok;
    // Any two numeric types compare, char included. For == and !=, a boolean goes only with a
    // boolean, and objects need related classes, an interface on either side, or a null literal.
    // The ordering operators accept only two Strings.
    if (isNumeric(ta) && isNumeric(tb)) {
      ok = true;
    } else if (op >= EQ) {
      ok = box(ta) == Boolean.class ? box(tb) == Boolean.class :
        !ta.isPrimitive() && !tb.isPrimitive() &&
        (ta == NULL_TYPE || tb == NULL_TYPE || ta.isAssignableFrom(tb) || tb.isAssignableFrom(ta) ||
         ta.isInterface() || tb.isInterface());
    } else {
      ok = ta == String.class && tb == String.class;
    }
    if (!ok) {
      throw error(pos, "cannot compare " + ta.getName() + " with " + tb.getName() + " by " + OP_NAMES[op]);
    }
    return new Relational(pos, op, a, b);
  }

  // ---------------------------------------------------------------------------
  // Types and values

  private static final Class[] PRIMITIVES =
    {boolean.class, char.class, byte.class, short.class, int.class, long.class, float.class, double.class};
  private static final Class[] WRAPPERS =
    {Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class};

  /**
   * box and unbox map through the parallel PRIMITIVES and WRAPPERS arrays, and any other class
   * comes back unchanged.
   */
  static Class box (Class c) {
    for (int i = 0; i < PRIMITIVES.length; i++) {
      if (c == PRIMITIVES[i]) {
        return WRAPPERS[i];
      }
    }
    return c;
  }

  static Class unbox (Class c) {
    for (int i = 0; i < WRAPPERS.length; i++) {
      if (c == WRAPPERS[i]) {
        return PRIMITIVES[i];
      }
    }
    return c;
  }

  static boolean isNumeric (Class c) {
    c = box(c);
    // Numbers outside the six standard wrappers, such as BigInteger, rank 9 and so are not
    // numeric.
    return c == Character.class || (Number.class.isAssignableFrom(c) && rank(c) < 9);
  }

  /**
   * Widening order of the numeric wrapper classes; 9 for any other class.
   */

  static int rank (Class c) {
    for (int i = 1; i < WRAPPERS.length; i++) {
      if (c == WRAPPERS[i]) {
        // Character, Byte, Short and Integer share rank 4, so widening checks treat them as equal;
        // Long is 5, Float 6 and Double 7. The loop starts at 1, which leaves Boolean at 9.
        return i < 4 ? 4 : i;
      }
    }
    return 9;
  }

  private static Object numeric (Object value) {
    return value instanceof Character ? new Integer(((Character)value).charValue()) : value;
  }

  /**
   * Compare two values by a comparison operator (1 to 6).
   */

  static boolean compare (Object x, Object y, byte op) {
    if (x == null || y == null) {
      // With a null side only == and != can be true, so null < 5 is false.
      return op == EQ ? x == y : op == NE ? x != y : false;
    }
    x = numeric(x);
    y = numeric(y);
    int result;
    if (x instanceof Number && y instanceof Number) {
      // A pair that includes a float or double compares as doubles, and other numbers compare as
      // longs, so 3 == 3L and 'A' == 65 are both true.
      if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
        double dx = ((Number)x).doubleValue();
        double dy = ((Number)y).doubleValue();
        // A NaN on either side makes every comparison false except !=.
        if (dx != dx || dy != dy) {
          return op == NE;
        }
        result = dx < dy ? -1 : dx > dy ? 1 : 0;
      } else {
        long lx = ((Number)x).longValue();
        long ly = ((Number)y).longValue();
        result = lx < ly ? -1 : lx > ly ? 1 : 0;
      }
    } else if (x instanceof String && y instanceof String) {
      result = ((String)x).compareTo((String)y);
    } else if (x instanceof Boolean) {
      // Booleans compare by value, and other objects, including mixed kinds, compare by identity.
      result = x.equals(y) ? 0 : 1;
    } else {
      result = x == y ? 0 : 1;
    }
    switch (op) {
    case LT: return result < 0;
    case GT: return result > 0;
    case LE: return result <= 0;
    case GE: return result >= 0;
    case EQ: return result == 0;
    // The default case also covers NE.
    default: return result != 0;
    }
  }

  /**
   * Convert a number or character to the wrapper class given.
   */

  static Object convert (Object value, Class type) {
    if (value == null) {
      return null;
    }
    // The value must be a Number or a Character. Any target type not listed yields a Character, so
    // 65 converted to Character.class gives 'A'.
    Number n = (Number)numeric(value);
    if (type == Integer.class) return new Integer(n.intValue());
    if (type == Long.class) return new Long(n.longValue());
    if (type == Float.class) return new Float(n.floatValue());
    if (type == Double.class) return new Double(n.doubleValue());
    if (type == Short.class) return new Short(n.shortValue());
    if (type == Byte.class) return new Byte(n.byteValue());
    return new Character((char)n.intValue());
  }

  // ---------------------------------------------------------------------------
  // Expressions

  /**
   * A node of the parse tree.
   */

  public abstract class Expr extends PrintableNode {

    /**
     * Position in the expression text; -1 for a node built by the optimizer.
     */
    int pos;

    Expr (int pos) {
      this.pos = pos;
    }

    /**
     * Expr is an inner class, so every node reaches the QPT that built it; Methods.getField reads
     * the element type through this.
     */
    QPT qpt () {
      return QPT.this;
    }

    /**
     * Returns this expression with its constant parts evaluated.
     */

    Expr getFoldedExpr () {
      return this;
    }

    /**
     * Returns the static type of the value.
     */

    public abstract Class getResultType ();

    /**
     * Returns the class the expression applies to.
     */

    public Class getQualifyingClass () {
      return elementType;
    }

    /**
     * Returns the value for an element (null if the expression does not
     * use the element) and free variable bindings.
     */

    abstract Object evaluate (Object element, FreeVariableBindings bindings);

    /**
     * Evaluates this as the object a field or method is reached through,
     * fetched if it is persistent.
     */
    Object evaluateTarget (Object element, FreeVariableBindings bindings) {
      // FieldRef and MethodCall get their target through this method rather than through evaluate.
      Object object = evaluate(element, bindings);
      if (object instanceof IPersistent) {
        ObjectStore.fetch((IPersistent)object);
      }
      return object;
    }

    /**
     * Returns true if the value depends on the element.
     */

    boolean usesThis () {
      return false;
    }

    /**
     * Returns true if this is the element or a chain of field reads and
     * method calls without arguments from it.
     */

    boolean isPath () {
      return false;
    }

    public void print (PrintWriter out, int indent) {
      out.println(indentedString(indent, toString()));
    }

    String toPrintString () {
      return toString();
    }
  }

  final class Literal extends Expr {
    private Class type;
    Object value;

    Literal (int pos, Class type, Object value) {
      super(pos);
      this.type = type;
      this.value = value;
    }

    public Class getResultType () {
      return type;
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      return value;
    }

    public String toString () {
      // Strings print with quote, backslash and newline escaped, and chars print in single quotes;
      // numbers and booleans go through String.valueOf.
      if (value instanceof String) {
        StringBuffer buffer = new StringBuffer("\"");
        String s = (String)value;
        for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          buffer.append(c == '"' || c == '\\' ? "\\" + c : c == '\n' ? "\\n" : String.valueOf(c));
        }
        return buffer.append('"').toString();
      }
      return value instanceof Character ? "'" + value + "'" : String.valueOf(value);
    }
  }

  /**
   * The element.
   */

  public final class ThisRef extends Expr {
    public ThisRef (int pos) {
      super(pos);
    }

    public Class getResultType () {
      return elementType;
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      return element;
    }

    boolean usesThis () {
      return true;
    }

    boolean isPath () {
      return true;
    }

    public String toString () {
      return "this";
    }
  }

  final class FreeVariable extends Expr {
    private String name;
    private Class type;

    FreeVariable (int pos, String name, Class type) {
      super(pos);
      this.name = name;
      this.type = type;
    }

    public Class getResultType () {
      return type;
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      // A variable bound to null is accepted, because isBound tests the key; only a missing
      // binding, or no bindings at all, is an error.
      if (bindings == null || !bindings.isBound(name)) {
        throw new QueryException("The free variable " + name + " is not bound");
      }
      return bindings.get(name);
    }

    public String toString () {
      return name;
    }
  }

  final class FieldRef extends Expr {
    private Expr target;
    private Field field;

    FieldRef (int pos, Expr target, Field field) {
      super(pos);
      this.target = target;
      this.field = field;
    }

    public Class getResultType () {
      return field.getType();
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      Object object = target.evaluateTarget(element, bindings);
      // A null anywhere along a path makes the whole path null instead of throwing, as for
      // address.city when there is no address.
      if (object == null) {
        return null;
      }
      try {
        return field.get(object);
      } catch (IllegalAccessException e) {
        throw new QueryException(e.toString());
      }
    }

    boolean usesThis () {
      // A field of a free variable does not depend on the element, and it is not a path either.
      return target.usesThis();
    }

    boolean isPath () {
      return target.isPath();
    }

    public String toString () {
      // Fields read straight from the element print without "this.", which gives the canonical
      // path text that samePath and the index descriptors compare.
      return target instanceof ThisRef ? field.getName() : target + "." + field.getName();
    }
  }

  /**
   * Invoke a method reflectively, passing on what it throws.
   */

  static Object invoke (Method method, Object target, Vector args, Object element, FreeVariableBindings bindings) {
    Object[] values = new Object[args.size()];
    Class[] params = method.getParameterTypes();
    for (int i = 0; i < values.length; i++) {
      values[i] = ((Expr)args.elementAt(i)).evaluate(element, bindings);
      // A numeric argument whose runtime class differs from the parameter's wrapper is converted
      // first, so an Integer passed to a long parameter becomes a Long.
      if (values[i] != null && isNumeric(params[i]) && box(params[i]) != values[i].getClass()) {
        values[i] = convert(values[i], box(params[i]));
      }
    }
    try {
      return method.invoke(target, values);
    } catch (InvocationTargetException e) {
      // Unchecked exceptions and errors from the method pass through unchanged, while a checked
      // one becomes a QueryException carrying its text.
      Throwable t = e.getTargetException();
      if (t instanceof RuntimeException) {
        throw (RuntimeException)t;
      }
      if (t instanceof Error) {
        throw (Error)t;
      }
      throw new QueryException(t.toString());
    } catch (IllegalAccessException e) {
      throw new QueryException(e.toString());
    }
  }

  private static String argsString (Vector args) {
    StringBuffer buffer = new StringBuffer("(");
    for (int i = 0; i < args.size(); i++) {
      buffer.append(i == 0 ? "" : ", ").append(args.elementAt(i));
    }
    return buffer.append(")").toString();
  }

  final class MethodCall extends Expr {
    private Expr target;
    private Method method;
    private Vector args;

    MethodCall (int pos, Expr target, Method method, Vector args) {
      super(pos);
      this.target = target;
      this.method = method;
      this.args = args;
    }

    public Class getResultType () {
      return method.getReturnType();
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      Object object = target.evaluateTarget(element, bindings);
      if (object == null) {
        return null;
      }
      return invoke(method, object, args, element, bindings);
    }

    boolean usesThis () {
      boolean result = target.usesThis();
      for (int i = 0; i < args.size(); i++) {
        result |= ((Expr)args.elementAt(i)).usesThis();
      }
      return result;
    }

    boolean isPath () {
      // Only calls without arguments extend a path, so address.getCity() is a path but getTag(1)
      // is not.
      return args.size() == 0 && target.isPath();
    }

    public String toString () {
      // Prints () even when there are no arguments, so a method path reads as getName().
      return (target instanceof ThisRef ? "" : target + ".") + method.getName() + argsString(args);
    }
  }

  /**
   * A call of a static method, found by name.
   */

  public final class MethodSelect extends Expr {
    private Method method;
    private Vector args;

    public MethodSelect (int pos, Class target, String methodName, Vector args) {
      super(pos);
      // Searches static methods only, with the same fitting rules as instance calls.
      this.method = findMethod(target, methodName, args, true);
      if (method == null) {
        throw new QueryException("No static method " + methodName + " in " + target.getName());
      }
      this.args = args;
    }

    public Class getResultType () {
      return method.getReturnType();
    }

    Expr getFoldedExpr () {
      Vector folded = new Vector();
      boolean constant = true;
      for (int i = 0; i < args.size(); i++) {
        // Only when every argument folds to a literal is the method called, once, at fold time,
        // with no element and no bindings; otherwise the node is kept and evaluate uses the
        // original args.
        Expr arg = ((Expr)args.elementAt(i)).getFoldedExpr();
        folded.addElement(arg);
        constant &= arg instanceof Literal;
      }
      // The very object the method returns is kept: a bound may be a sentinel tested by identity
      return constant ? (Expr)new Literal(pos, getResultType(), invoke(method, null, folded, null, null)) : this;
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      return invoke(method, null, args, element, bindings);
    }

    boolean usesThis () {
      boolean result = false;
      for (int i = 0; i < args.size(); i++) {
        result |= ((Expr)args.elementAt(i)).usesThis();
      }
      return result;
    }

    public String toString () {
      String name = method.getDeclaringClass().getName();
      // Prints the declaring class without its package.
      return name.substring(name.lastIndexOf('.') + 1) + "." + method.getName() + argsString(args);
    }
  }

  /**
   * A comparison (1 to 6), <code>&amp;&amp;</code> (7) or <code>||</code> (8).
   */

  public final class Relational extends Expr {
    byte op;
    Expr a;
    Expr b;

    public Relational (int pos, byte op, Expr a, Expr b) {
      super(pos);
      this.op = op;
      this.a = a;
      this.b = b;
    }

    public Class getResultType () {
      return boolean.class;
    }

    Expr getFoldedExpr () {
      Expr fa = a.getFoldedExpr();
      Expr fb = b.getFoldedExpr();
      if (op == AND || op == OR) {
        // true && x is x, false && x is false; the reverse for ||
        if (fa instanceof Literal) {
          // Example: age > 3 || true folds to the literal true, which optimize turns into a
          // ConstantEvalNode.
          return ((Literal)fa).value.equals(Boolean.valueOf(op == AND)) ? fb : fa;
        }
        if (fb instanceof Literal) {
          return ((Literal)fb).value.equals(Boolean.valueOf(op == AND)) ? fa : fb;
        }
      } else if (fa instanceof Literal && fb instanceof Literal) {
        // Two literal sides are compared at once, so 2 < 3 becomes true.
        return new Literal(pos, boolean.class, evaluate(null, null));
      }
      // Returns this same node when nothing changed, so an unfolded tree is never copied.
      return fa == a && fb == b ? this : new Relational(pos, op, fa, fb);
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      if (op == AND) {
        // Any value other than Boolean.TRUE, including null, counts as false, and the right side
        // is evaluated only when it is needed.
        return Boolean.valueOf(Boolean.TRUE.equals(a.evaluate(element, bindings)) &&
                               Boolean.TRUE.equals(b.evaluate(element, bindings)));
      }
      if (op == OR) {
        return Boolean.valueOf(Boolean.TRUE.equals(a.evaluate(element, bindings)) ||
                               Boolean.TRUE.equals(b.evaluate(element, bindings)));
      }
      return Boolean.valueOf(compare(a.evaluate(element, bindings), b.evaluate(element, bindings), op));
    }

    boolean usesThis () {
      return a.usesThis() || b.usesThis();
    }

    public String toString () {
      return "(" + a + " " + OP_NAMES[op] + " " + b + ")";
    }
  }

  final class Not extends Expr {
    private Expr a;

    Not (int pos, Expr a) {
      super(pos);
      this.a = a;
    }

    public Class getResultType () {
      return boolean.class;
    }

    Expr getFoldedExpr () {
      Expr fa = a.getFoldedExpr();
      if (fa instanceof Literal) {
        return new Literal(pos, boolean.class, Boolean.valueOf(!Boolean.TRUE.equals(((Literal)fa).value)));
      }
      return fa == a ? this : new Not(pos, fa);
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      // Any value other than Boolean.TRUE, null included, negates to true.
      return Boolean.valueOf(!Boolean.TRUE.equals(a.evaluate(element, bindings)));
    }

    boolean usesThis () {
      return a.usesThis();
    }

    public String toString () {
      return "!" + a;
    }
  }

  /**
   * The lesser (21) or greater (22) of two range bounds, in the order of
   * IndexFilterEvalNode.compareKeys.
   */

  public final class MinOrMax extends Expr {
    private byte op;
    private Expr a;
    private Expr b;

    public MinOrMax (int pos, byte op, Expr a, Expr b) {
      super(pos);
      this.op = op;
      this.a = a;
      this.b = b;
    }

    public Class getResultType () {
      return a.getResultType();
    }

    Expr getFoldedExpr () {
      Expr fa = a.getFoldedExpr();
      Expr fb = b.getFoldedExpr();
      if (fa instanceof Literal && fb instanceof Literal) {
        // Folds only when both bounds are literals, comparing them now with
        // IndexFilterEvalNode.compareKeys.
        return new Literal(pos, getResultType(), new MinOrMax(pos, op, fa, fb).evaluate(null, null));
      }
      return fa == a && fb == b ? this : new MinOrMax(pos, op, fa, fb);
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      Object x = a.evaluate(element, bindings);
      Object y = b.evaluate(element, bindings);
      int result = IndexFilterEvalNode.compareKeys(x, y);
      // A tie returns the first operand.
      return (op == MIN ? result <= 0 : result >= 0) ? x : y;
    }

    boolean usesThis () {
      return a.usesThis() || b.usesThis();
    }

    public String toString () {
      return (op == MIN ? "min(" : "max(") + a + ", " + b + ")";
    }
  }

  /**
   * <code>operand matching pattern</code>.
   */

  public final class PatternMatch extends Expr {
    Expr pattern;
    Expr operand;

    public PatternMatch (int pos, Expr pattern, Expr operand) {
      super(pos);
      this.pattern = pattern;
      this.operand = operand;
    }

    public Class getResultType () {
      return boolean.class;
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      Object p = pattern.evaluate(element, bindings);
      Object s = operand.evaluate(element, bindings);
      // A null pattern or a null string never matches, and a new PatternMatcher is built from the
      // pattern on each evaluation.
      if (p == null || s == null) {
        return Boolean.FALSE;
      }
      return Boolean.valueOf(new PatternMatcher((String)p).match((String)s));
    }

    boolean usesThis () {
      return pattern.usesThis() || operand.usesThis();
    }

    public String toString () {
      return "(" + operand + " matching " + pattern + ")";
    }
  }

  public final class InstanceOf extends Expr {
    private Expr expr;
    private Class type;

    public InstanceOf (int pos, Expr expr, Class type) {
      super(pos);
      this.expr = expr;
      this.type = type;
    }

    public Class getResultType () {
      return boolean.class;
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      // A null value is an instance of nothing, so the test is false.
      return Boolean.valueOf(type.isInstance(expr.evaluate(element, bindings)));
    }

    boolean usesThis () {
      return expr.usesThis();
    }

    public String toString () {
      return "(" + expr + " instanceof " + type.getName() + ")";
    }
  }

  /**
   * A numeric conversion, to the wrapper class given.
   */

  final class Cast extends Expr {
    private Expr expr;
    private Class type;

    Cast (int pos, Expr expr, Class type) {
      super(pos);
      this.expr = expr;
      this.type = type;
    }

    public Class getResultType () {
      // Reports the primitive form, so a cast to Long has the type long.
      return unbox(type);
    }

    Expr getFoldedExpr () {
      Expr folded = expr.getFoldedExpr();
      if (folded instanceof Literal) {
        return new Literal(pos, getResultType(), convert(((Literal)folded).value, type));
      }
      return folded == expr ? this : new Cast(pos, folded, type);
    }

    Object evaluate (Object element, FreeVariableBindings bindings) {
      return convert(expr.evaluate(element, bindings), type);
    }

    boolean usesThis () {
      return expr.usesThis();
    }

    public String toString () {
      return "((" + unbox(type).getName() + ")" + expr + ")";
    }
  }
}
