package apex.jorje.tools.differ;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.emptyString;
import static org.hamcrest.Matchers.not;

import apex.jorje.semantic.common.util.FileUtil;

import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.spi.ToolProvider;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class BytecodeDifferTest {
    private static final String NAME = "DifferProbe.class";

    @Test
    void reportsOnlyTheChangedBlock(@TempDir Path oldDir) throws Exception {
        Debugger debugger = new Debugger(Debugger.Debugging.OFF);
        BytecodeLoader loader = new BytecodeLoader(debugger, oldDir.toString());
        Files.write(loader.getOldFilePath(NAME), probe("one", true));
        try {
            // same code and annotation, other constant pool order
            Files.write(FileUtil.get().resolve(NAME), probe("one", false));
            assertThat(diff(debugger, loader), emptyString());

            Files.write(FileUtil.get().resolve(NAME), probe("two", true));
            assertThat(diff(debugger, loader), allOf(
                    containsString("+++ " + FileUtil.get().resolve(NAME)),
                    containsString("@@ public static java.lang.String get();"),
                    containsString("// String one"), containsString("// String two"),
                    not(containsString("LProbe;"))));
        } finally {
            FileUtil.get().deleteFile(NAME);
        }
    }

    // BytecodeDiffer.diff for one file (BytecodeDiffer does not compile yet)
    private static String diff(Debugger debugger, BytecodeLoader loader) {
        CodeBlockDiffer differ = debugger.getMethodDiffer();
        differ.setOldPath(loader.getOldFilePath(NAME));
        differ.setNewPath(loader.getNewFilePath(NAME));
        Map<String, List<String>> newMap = loader.createMemberMap(javap(loader.getNewFilePath(NAME)));
        Map<String, List<String>> oldMap = loader.createMemberMap(javap(loader.getOldFilePath(NAME)));
        Sets.SetView<String> keys = Sets.symmetricDifference(newMap.keySet(), oldMap.keySet());
        if (!keys.isEmpty()) {
            differ.addDiff("Diff block mismatch: " + keys);
        }
        newMap.forEach((key, block) -> {
            if (oldMap.containsKey(key)) {
                differ.diffBlock(key, oldMap.get(key), block);
            }
        });
        String diffs = differ.getDiffs();
        return diffs.isEmpty() ? "" : differ.getFilePaths() + diffs;
    }

    private static List<String> javap(Path file) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        ToolProvider.findFirst("javap").orElseThrow().run(writer, writer, "-v", "-p", file.toString());
        writer.flush();
        return out.toString().lines().map(String::trim).collect(Collectors.toList());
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
