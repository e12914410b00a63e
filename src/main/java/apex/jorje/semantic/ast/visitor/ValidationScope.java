package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.compiler.ValidationSettings;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The scope of validation: the code unit's errors, the settings, and the nodes being validated,
 * innermost first. Statements and expressions that need their context push themselves.
 */
public class ValidationScope implements Scope {
    private final SymbolResolver symbols;
    private final Errors errors;
    private final ValidationSettings settings;
    private final Deque<AstNode> nodes = new ArrayDeque<>();

    public ValidationScope(SymbolResolver symbols, Errors errors, ValidationSettings settings) {
        this.symbols = symbols;
        this.errors = errors;
        this.settings = settings;
    }

    public Errors getErrors() {
        return errors;
    }

    public ValidationSettings.ValidationBehavior getBehavior() {
        return settings.getBehavior();
    }

    /**
     * A method opens the scope of its locals, so its parameters and body declare into it, and
     * sets whether its code is static.
     */
    @Override
    public void push(AstNode node) {
        nodes.push(node);
        if (node instanceof Method) {
            Method method = (Method) node;
            symbols.variables().pushMethod(method.getLocals());
            symbols.staticContext().push(method.getModifiers().has(ModifierTypeInfos.STATIC));
        }
    }

    @Override
    public void pop(AstNode node) {
        Preconditions.checkState(nodes.pop() == node, "unbalanced validation scope");
        if (node instanceof Method) {
            symbols.variables().popMethod();
            symbols.staticContext().pop();
        }
    }

    /**
     * The instance statements (field initializers and instance blocks) of the innermost class
     * being validated.
     */
    public List<Statement> getClassStatements() {
        UserClass node = find(UserClass.class);
        return node == null ? ImmutableList.of() : node.getStatements();
    }

    /**
     * The innermost method being validated, or null in field initializers and blocks outside any
     * method.
     */
    public Method getMethod() {
        return find(Method.class);
    }

    private <N> N find(Class<N> type) {
        for (AstNode node : nodes) {
            if (type.isInstance(node)) {
                return type.cast(node);
            }
        }
        return null;
    }
}
