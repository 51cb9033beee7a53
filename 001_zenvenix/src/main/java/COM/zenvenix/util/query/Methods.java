package COM.zenvenix.util.query;

import COM.zenvenix.FatalInternalException;

/**
 * Evaluates the expressions collected by a {@link MethodsGenerator},
 * by walking their parse trees, with the free variable bindings of one run.
 */

public class Methods implements Cloneable {

  private QPT.Expr[] exprs;
  private FreeVariableBindings bindings;

  Methods (QPT.Expr[] exprs) {
    this.exprs = exprs;
  }

  /**
   * Returns a copy of this evaluator that uses the given bindings.
   */

  Methods bind (FreeVariableBindings bindings) {
    try {
      Methods result = (Methods)clone();
      result.bindings = bindings;
      return result;
    } catch (CloneNotSupportedException e) {
      throw new FatalInternalException("Attempt to clone Methods failed");
    }
  }

  /**
   * Returns the value of an expression that does not depend on the element.
   */

  public Object expression (int i) {
    return exprs[i].evaluate(null, bindings);
  }

  /**
   * Returns the value of a boolean expression for an element.
   */

  public boolean predicate (int i, Object element) {
    return Boolean.TRUE.equals(exprs[i].evaluate(element, bindings));
  }

  /**
   * Returns the value of a path expression for an element.
   * @exception ClassCastException the element is not an instance of the
   * class the path applies to.
   */

  public Object getField (int i, Object element) {
    Class type = exprs[i].qpt().elementType;
    if (!type.isInstance(element)) {
      throw new ClassCastException((element == null ? "null" : element.getClass().getName()) +
                                   " is not a " + type.getName());
    }
    return exprs[i].evaluate(element, bindings);
  }
}
