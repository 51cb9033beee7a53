package COM.zenvenix.util.query;

import java.util.Vector;

/**
 * Collects the expressions a query evaluation tree or an index path needs
 * to evaluate, and makes the {@link Methods} that evaluates them.
 */

public class MethodsGenerator {

  private FreeVariables freeVariables;
  private Class elementType;
  private Vector exprs = new Vector();

  public MethodsGenerator (FreeVariables freeVariables, Class elementType) {
    this.freeVariables = freeVariables;
    this.elementType = elementType;
  }

  /**
   * Add a path expression whose value is read from an element.
   * @return its number, for {@link Methods#getField}.
   */

  public int addGetField (QPT.Expr expr) {
    exprs.addElement(expr);
    return exprs.size() - 1;
  }

  /**
   * Add an expression that does not depend on the element.
   * @return its number, for {@link Methods#expression}.
   */

  public int addExpression (QPT.Expr expr) {
    exprs.addElement(expr);
    return exprs.size() - 1;
  }

  /**
   * Add a boolean expression over an element.
   * @return its number, for {@link Methods#predicate}.
   */

  public int addPredicate (QPT.Expr expr) {
    exprs.addElement(expr);
    return exprs.size() - 1;
  }

  /**
   * Returns the evaluator of the expressions added so far.
   */

  public Methods createInstance () {
    QPT.Expr[] array = new QPT.Expr[exprs.size()];
    exprs.copyInto(array);
    return new Methods(array);
  }
}
