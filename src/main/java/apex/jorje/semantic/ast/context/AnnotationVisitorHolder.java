/*
 * Holds at most one annotation target at a time, which can be a class, method or field visitor.
 * The annotation with the ApexModifiers descriptor is opened on that target only when first
 * requested and ended by `unset`. Calls must pair up: `set`, any number of `get`, then `unset`.
 */
package apex.jorje.semantic.ast.context;

import com.google.common.base.Preconditions;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

public class AnnotationVisitorHolder {
    public static final String DESCRIPTOR = "Lcom/salesforce/api/runtime/ApexModifiers;";

    private Target target;

    AnnotationVisitorHolder() {
    }

    public void set(ClassVisitor visitor) {
        set(visitor::visitAnnotation);
    }

    public void set(MethodVisitor visitor) {
        set(visitor::visitAnnotation);
    }

    public void set(FieldVisitor visitor) {
        set(visitor::visitAnnotation);
    }

    private void set(Opener opener) {
        // Setting a second target before `unset` throws IllegalStateException, so targets cannot
        // nest.
        Preconditions.checkState(target == null, "annotation target already set");
        target = new Target(opener);
    }

    public Target get() {
        return Preconditions.checkNotNull(target, "no annotation target set");
    }

    public void unset() {
        // `visitEnd` is called only when someone actually opened the annotation; if none was
        // requested, nothing is written for the target. `get` throws when no target is set.
        if (get().visitor != null) {
            target.visitor.visitEnd();
        }
        target = null;
    }

    boolean isEmpty() {
        return target == null;
    }

    void clear() {
        // Unlike `unset`, this drops the target without ending an open annotation visitor.
        target = null;
    }

    private interface Opener {
        AnnotationVisitor visitAnnotation(String descriptor, boolean visible);
    }

    public static final class Target {
        private final Opener opener;
        private AnnotationVisitor visitor;

        private Target(Opener opener) {
            this.opener = opener;
        }

        public AnnotationVisitor getAnnotationVisitor() {
            // The annotation is opened as runtime-visible on the first call, and later calls
            // return the same visitor.
            if (visitor == null) {
                visitor = opener.visitAnnotation(DESCRIPTOR, true);
            }
            return visitor;
        }
    }
}
