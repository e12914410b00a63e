package apex.jorje.tools.differ;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.emptyString;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;

import apex.jorje.semantic.common.util.FileUtil;

import host.OrgSymbolProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class BytecodeDifferTest {
    private static final String NAME = "DifferProbe.class";

    @Test
    void startShowsOnlyChangedBlocksAndKeepsTheirFiles(@TempDir Path old) throws Exception {
        OrgSymbolProvider org = new OrgSymbolProvider(new Properties(), null);
        String same = "public class DiffSame { Integer m() { return 1; } }";
        String changed = "public class DiffChanged { Integer m() { return 1; } public class Inner { } }";
        for (String file : BytecodeDiffer.flatten(DifferExample.compile(org, List.of(same, changed)))) {
            Files.move(FileUtil.get().resolve(file), old.resolve(file));
        }
        assertThat(DifferExample.diff(old, DifferExample.compile(org, List.of(same))), is("no differences"));
        assertThat(DifferExample.diff(old, DifferExample.compile(org, List.of(changed.replace("1", "2"), "public class DiffNew { }"))),
            is("new: DiffNew.class\n--- " + old.resolve("DiffChanged.class") + "\n+++ " + FileUtil.get().resolve("DiffChanged.class")
                + "\n@@ public java.lang.Integer m();\n- 9: iconst_1\n+ 9: iconst_2\n"));
        assertThat(Stream.of("DiffSame", "DiffChanged", "DiffChanged$Inner", "DiffNew")
            .map(name -> FileUtil.get().resolve(name + ".class").toFile().exists()).collect(Collectors.toList()),
            contains(false, true, false, true));
        Stream.of("DiffChanged.class", "DiffNew.class").forEach(FileUtil.get()::deleteFile);
    }

    @Test
    void annotationsCompareByValue(@TempDir Path old) throws Exception {
        Files.write(old.resolve(NAME), probe("one", true));
        try {
            // same code and annotation, other constant pool order
            Files.write(FileUtil.get().resolve(NAME), probe("one", false));
            assertThat(diff(old), emptyString());

            Files.write(FileUtil.get().resolve(NAME), probe("two", true));
            assertThat(diff(old), allOf(containsString("@@ public static java.lang.String get();"),
                    containsString("// String one"), containsString("// String two"), not(containsString("LProbe;"))));
        } finally {
            FileUtil.get().deleteFile(NAME);
        }
    }

    private static String diff(Path old) {
        List<String> files = List.of(NAME);
        return BytecodeDiffer.create(Debugger.Debugging.OFF, old.toString())
            .diff(files, DifferExample.javap(files, FileUtil.get().resolve("")), DifferExample.javap(files, old));
    }

    // public class DifferProbe, annotated @Probe(name = "probe"), with static String get() { return value; }
    private static byte[] probe(String value, boolean annotationFirst) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V1_5, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, "DifferProbe", null, "java/lang/Object", null);
        Runnable annotate = () -> {
            AnnotationVisitor annotation = writer.visitAnnotation("LProbe;", true);
            annotation.visit("name", "probe");
            annotation.visitEnd();
        };
        if (annotationFirst) {
            annotate.run();
        }
        MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "get", "()Ljava/lang/String;", null, null);
        method.visitCode();
        method.visitLdcInsn(value);
        method.visitInsn(Opcodes.ARETURN);
        method.visitMaxs(0, 0);
        method.visitEnd();
        if (!annotationFirst) {
            annotate.run();
        }
        writer.visitEnd();
        return writer.toByteArray();
    }
}
