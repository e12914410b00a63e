/*
 * Holds two checks used by compilation code: one turns a class writer into bytes, recording a
 * too-large error instead of failing, and one enforces access modifiers on top-level types.
 */
package apex.jorje.semantic.ast.compilation;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.ClassWriter;

class CompilationUtil {

    static byte[] getBytesOrAddTooLargeError(
            ClassWriter typeContextClassWriter,
            Compilation compilation,
            Errors errors) {
        byte[] bytes;
        // Any RuntimeException from toByteArray is reported as metadata too large, and an empty
        // array is returned, so the result is never null.
        try {
            bytes = typeContextClassWriter.toByteArray();
        } catch (RuntimeException x) {
            errors.markInvalid(compilation, I18nSupport.getLabel("invalid.metadata.too.large"));
            bytes = new byte[0];
        }
        return bytes;
    }

    static Result<Void> validateHasTopLevelModifiers(Compilation compilation) {
        // Only top-level types are checked. Such a type needs global or public unless some finds
        // IS_TEST or INTEGRATION_TEST among its modifiers; otherwise an error result with the
        // label is returned.
        if (TypeInfoUtil.isTopLevel(compilation.getDefiningType())) {
            ModifierGroup modifiers = compilation.getDefiningType().getModifiers();
            if (!modifiers.has(ModifierTypeInfos.GLOBAL) &&
                    !modifiers.has(ModifierTypeInfos.PUBLIC) &&
                    !modifiers.some(AnnotationTypeInfos.IS_TEST, AnnotationTypeInfos.INTEGRATION_TEST)) {
                return VoidResult.error(I18nSupport.getLabel("toplevel.must.be.public.or.global"));
            }
        }
        return VoidResult.of();
    }
}
