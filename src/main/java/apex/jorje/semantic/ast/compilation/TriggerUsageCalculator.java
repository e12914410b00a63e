/*
 * Returns an unmodifiable enum set of a trigger's accepted usages. An error is recorded on the
 * trigger for each rejected entry, while the remaining usages are still kept.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.services.I18nSupport;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Collects a trigger's usages, rejecting repeated ones and {@code before undelete}.
 */
public final class TriggerUsageCalculator {
    private static final TriggerUsageCalculator INSTANCE = new TriggerUsageCalculator();

    private TriggerUsageCalculator() {
    }

    public static TriggerUsageCalculator get() {
        return INSTANCE;
    }

    public Set<TriggerUsage> resolve(Errors errors, AstNode trigger, List<TriggerUsage> usages) {
        // EnumSet iterates in enum-declaration order, whatever the input order.
        Set<TriggerUsage> result = EnumSet.noneOf(TriggerUsage.class);
        for (TriggerUsage usage : usages) {
            // before undelete is never added. Each occurrence is reported on its own, and it never
            // counts as a duplicate. Repeating any other usage adds one duplicate error per extra
            // occurrence.
            if (usage == TriggerUsage.BEFORE_UNDELETE) {
                errors.markInvalid(trigger, I18nSupport.getLabel("invalid.trigger.before.undelete"));
            } else if (!result.add(usage)) {
                errors.markInvalid(trigger, I18nSupport.getLabel("duplicate.trigger.usage", usage));
            }
        }
        return Collections.unmodifiableSet(result);
    }
}
