/*
 * Compares newly compiled class output against disassembled text of older output, member by
 * member, and records which files differ. flatten writes each CompilationOutput and its inner
 * outputs to flat .class files under the FileUtil root and returns their names. diff has
 * BytecodeLoader split each file's disassembly into member blocks and passes matching blocks to a
 * CodeBlockDiffer obtained from the Debugger. Files with a mismatch are kept in failedFileNames,
 * so cleanUp has to run after diff to keep failed files and delete the rest. verify separately
 * defines the outputs in the system class loader and prints ASM's check results.
 */
package apex.jorje.tools.differ;

import apex.common.base.MoreStrings;
import apex.jorje.semantic.common.util.FileUtil;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.util.CheckClassAdapter;

class BytecodeDiffer {
    private final BytecodeLoader loader;
    private final Debugger debugger;
    /**
     * Shared by diff, which adds to it, and cleanUp, which reads it; a file that fails several
     * times is stored once.
     */
    private final Set<String> failedFileNames;

    private BytecodeDiffer(Debugger debugger, BytecodeLoader loader) {
        this.debugger = debugger;
        this.loader = loader;
        this.failedFileNames = new HashSet<>();
    }

    static List<String> flatten(List<CompilationOutput> outputs) throws Exception {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        BytecodeDiffer.flatten(outputs, builder);
        return builder.build();
    }

    /**
     * Writes depth-first, an outer class before its inner classes. The file name is the last '/'
     * segment of the bytecode name, so "a/b/Foo" becomes Foo.class; two outputs with the same last
     * segment write to the same file and appear twice in the list.
     */
    private static void flatten(Collection<CompilationOutput> outputs, ImmutableList.Builder<String> builder) throws Exception {
        for(CompilationOutput output : outputs) {
            TypeInfo type = output.getType();
            String name = Iterables.getLast(Splitter.on("/").split(type.getBytecodeName()));
            assert !name.contains("/");

            Files.write(FileUtil.get().resolve(name + ".class"), output.getBytes());

            builder.add(name + ".class");

            BytecodeDiffer.flatten(output.getInnerOutputs().values(), builder);
        }
    }

    static BytecodeDiffer create(Debugger.Debugging debugging, String path) {
        Debugger debugger = new Debugger(debugging);
        BytecodeLoader loader = new BytecodeLoader(debugger, path);
        return new BytecodeDiffer(debugger, loader);
    }

    /**
     * Every output is defined before any is checked, so each one already exists in the system
     * loader when the checks run. Defining the same class name twice in that loader fails, so a
     * second call with the same outputs throws.
     */
    public void verify(List<CompilationOutput> outputs) {
        for(CompilationOutput output : outputs) {
            defineClass(output.getType().getApexName(), output.getBytes());
        }

        for(CompilationOutput output : outputs) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // With printResults set to false, only problems are written to pw; the buffer is
            // printed for every output, even when it is empty.
            CheckClassAdapter.verify(new ClassReader(output.getBytes()), false, pw);
            System.err.println(sw.toString());
        }
    }

    // defines the class in the system class loader via reflection
    private Class defineClass(String name, byte[] b) {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Class cls = Class.forName("java.lang.ClassLoader");
            Method method = cls.getDeclaredMethod("defineClass", new Class[] { String.class, byte[].class, int.class, int.class });

            // protected method invocation
            method.setAccessible(true);
            try {
                return (Class) method.invoke(loader, name, b, 0, b.length);
            } finally {
                // Accessibility is reset in finally, so it is restored whether the invoke succeeds
                // or throws.
                method.setAccessible(false);
            }
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * fileRoots fixes both the order and the set of files compared. A name missing from either
     * contents map passes null to diff. The result joins only non-empty diffs, each prefixed by
     * the differ's file paths.
     */
    public String diff(List<String> fileRoots, Map<String, List<String>> fileNameToNewDecompiledContentsMap, Map<String, List<String>> fileNameToOldDecompiledContentsMap) {
        List<CodeBlockDiffer> differs = new ArrayList<>();
        for (String fileName : fileRoots) {
            CodeBlockDiffer differ = debugger.getMethodDiffer();
            differ.setOldPath(loader.getOldFilePath(fileName));
            differ.setNewPath(loader.getNewFilePath(fileName));
            differs.add(differ);
            diff(fileName, differ, fileNameToNewDecompiledContentsMap.get(fileName), fileNameToOldDecompiledContentsMap.get(fileName));
        }
        return
                differs.stream()
                       .map(codeBlockDiffer -> {
                           String diff = codeBlockDiffer.getDiffs();
                           return diff.isEmpty() ? "" : codeBlockDiffer.getFilePaths() + diff;
                       })
                       .filter(value -> !Strings.isNullOrEmpty(value))
                       .collect(MoreStrings.ON_NEW_LINE);
    }

    /**
     * Logs the blocks present in expected but absent from actual, one per line, under the given
     * header.
     */
    private void logDiffBlocks(String text, Set<String> expected, Set<String> actual) {
        StringBuilder builder = new StringBuilder();
        expected.stream()
                .filter(block -> !actual.contains(block))
                .forEach(block -> builder.append(block).append("\n"));
        // avoid the pointless header and everything else
        if (builder.length() > 0) {
            debugger.log(text + builder.toString());
        }
    }

    private void diff(String fileName, CodeBlockDiffer differ, List<String> newBytecode, List<String> oldBytecode) {
        Map<String, List<String>> newBytecodeMap = loader.createMemberMap(newBytecode);
        Map<String, List<String>> oldBytecodeMap = loader.createMemberMap(oldBytecode);
        assert !newBytecodeMap.isEmpty() : "no new bytecode";
        assert !oldBytecodeMap.isEmpty() : "no old bytecode";

        //write decompiled contents if debug mode
        debugger.log(newBytecode);
        //write decompiled old version if debug mode
        debugger.log(oldBytecode);

        //show the number of blocks we're comparing
        debugger.log("Comparing new bytecode " + newBytecodeMap.size() + " diff blocks.");
        debugger.log("Comparing old bytecode " + oldBytecodeMap.size() + " diff blocks.");

        // The symmetric difference holds keys found on only one side; new {a, b} against old {b,
        // c} gives {a, c}, and each direction is logged separately below.
        Sets.SetView<String> diff = Sets.symmetricDifference(newBytecodeMap.keySet(), oldBytecodeMap.keySet());
        if (!diff.isEmpty()) {
            failedFileNames.add(fileName);
            logDiffBlocks("Old bytecode does not contain:\n", newBytecodeMap.keySet(), oldBytecodeMap.keySet());
            logDiffBlocks("New bytecode does not contain:\n", oldBytecodeMap.keySet(), newBytecodeMap.keySet());
            differ.addDiff("Diff block mismatch: " + diff);
        }


        //for all blocks in new bytecode check with what's presumably the same block in old
        for(Map.Entry<String, List<String>> entry : newBytecodeMap.entrySet()) {
            List<String> oldMethod = oldBytecodeMap.get(entry.getKey());
            List<String> newMethod = entry.getValue();
            // Only keys present in both maps are compared, since blocks missing on one side were
            // already reported above; diffBlock returning false marks the file as failed.
            if (oldMethod != null && !differ.diffBlock(entry.getKey(), oldMethod, newMethod)) {
                    failedFileNames.add(fileName);
            }
        }
    }
    /**
     * Deletes only files never recorded as failed, so the outputs that differed stay on disk; the
     * names must match the fileName values passed to diff.
     */
    void cleanUp(List<String> fileNames) {
        fileNames.stream().filter(fileName -> !failedFileNames.contains(fileName)).forEach(fileName -> FileUtil.get().deleteFile(fileName));
    }
}
