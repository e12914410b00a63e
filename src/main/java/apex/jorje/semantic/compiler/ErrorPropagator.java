package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.List;
import java.util.Set;

/**
 * Marks each unit that depends on a unit with errors as invalid too, naming the broken unit, until
 * no more units change.
 */
public class ErrorPropagator {
    private static final ErrorPropagator INSTANCE = new ErrorPropagator();

    private ErrorPropagator() {
    }

    public static ErrorPropagator get() {
        return INSTANCE;
    }

    /**
     * In a hammer run each unit is checked on its own, so only its own errors are reported.
     */
    public void propagateErrors(List<CodeUnit> units, boolean isHammer) {
        if (isHammer) {
            return;
        }
        // Marking one unit invalid can break the units that depend on it, so passes repeat until
        // one changes nothing. This always ends: a marked unit now has errors and is skipped, so
        // each unit is marked at most once.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (CodeUnit unit : units) {
                // Units that already have errors are skipped, so a unit gets at most one
                // propagated message.
                CodeUnit broken = unit.getErrors().isEmpty() ? findBrokenDependency(unit, units) : null;
                if (broken != null) {
                    unit.getErrors().markInvalid(
                        I18nSupport.getLabel("dependent.class.invalid", broken.getType().getApexName()));
                    changed = true;
                }
            }
        }
    }

    private static CodeUnit findBrokenDependency(CodeUnit unit, List<CodeUnit> units) {
        Set<TypeInfo> references = unit.getReferencesForErrorPropagation();
        // A unit with no recorded references is never marked.
        if (references == null) {
            return null;
        }
        for (TypeInfo reference : references) {
            TypeInfo topLevel = TypeInfoUtil.getTopLevel(reference);
            for (CodeUnit other : units) {
                // The match is by identity with the top-level type, so a reference to an inner
                // type counts as its enclosing unit. A unit never counts as its own broken
                // dependency.
                if (other != unit && !other.getErrors().isEmpty() && other.getType() == topLevel) {
                    return other;
                }
            }
        }
        return null;
    }
}
