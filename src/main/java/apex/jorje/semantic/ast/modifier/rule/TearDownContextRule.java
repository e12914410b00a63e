/*
 * Singleton rule for teardown methods: the method overload reports a node error when the method
 * declares any parameters. The field and type overloads throw UnexpectedCodePathException instead
 * of reporting anything.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.services.I18nSupport;

public class TearDownContextRule implements AnnotationContextRule {

  private static final TearDownContextRule INSTANCE = new TearDownContextRule();

  private TearDownContextRule() {}

  public static TearDownContextRule get() {
    return INSTANCE;
  }

  @Override
  public void validate(MethodContext context) {
    // A teardown method cannot take parameters
    MethodInfo method = context.getMethodInfo();
    if (!method.getParameters().isEmpty()) {
      context.addNodeError(I18nSupport.getLabel("teardown.method.cannot.have.params"));
    }
  }

  @Override
  public void validate(FieldContext context) {
    // Reaching either non-method overload means the rule was applied to a field or type; it throws
    // rather than passing silently.
    throw new UnexpectedCodePathException();
  }

  @Override
  public void validate(TypeContext context) {
    throw new UnexpectedCodePathException();
  }
}
