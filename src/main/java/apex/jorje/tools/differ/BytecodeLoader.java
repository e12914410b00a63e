/*
 * Parses disassembly text in the layout javap prints into a map from each member's header line to
 * its normalized body, so two builds can be compared without constant-pool index noise.
 * createConstantPool finds the "Constant pool:" section and the "{" line that ends it.
 * createMemberMap skips that range, strips "#n" references from ordinary lines, and resolves them
 * through a Template over the pool map inside annotation blocks. Old files resolve under dirPath
 * and new files under the FileUtil root.
 */
package apex.jorje.tools.differ;

import apex.jorje.semantic.common.util.FileUtil;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

class BytecodeLoader {
    private final Debugger debugger;
    private final Path dirPath;
    /**
     * Captures a '#' followed by digits, such as "#12", for Template to replace with the pool
     * value.
     */
    private static final Pattern CONSTANT = Pattern.compile("(#\\d+)");

    BytecodeLoader(Debugger debugger, String path) {
        this.debugger = debugger;
        this.dirPath = FileUtil.get().resolve(path);
        debugger.log("dirPath: " + dirPath);
    }

    Path getOldFilePath(String className) {
        return dirPath.resolve(className);
    }

    Path getNewFilePath(String className) {
        return FileUtil.get().resolve(className);
    }

    private ConstantPoolMap createConstantPool(List<String> lines) {
        // the constant pool is searched for from line index 3 on
        ImmutableMap.Builder<String,String> builder = ImmutableMap.builder();
        boolean isConstantPool = false;
        int start = -1;
        int end = -1;
        // start is the "Constant pool:" line and end is the first line that is exactly "{". Each
        // line between them is keyed by its first space-separated token and valued by its last;
        // anonymous-class values are cut to a fixed prefix so differing suffixes compare equal. If
        // two lines share a first token, build() throws.
        for(int i = 3; i < lines.size(); i++) {
            if (Objects.equals(lines.get(i), "{")) {
                end = i;
                break;
            }
            if (isConstantPool) {
                Iterable<String> parts = Splitter.on(" ").split(lines.get(i));
                if (Iterables.size(parts) < 2) {
                    throw new IllegalStateException("constant pool is messed up: " + lines.get(i));
                }
                // TODO Could do some more validation here.
                String value = Iterables.getLast(parts);
                builder.put(Iterables.get(parts, 0), value.startsWith("sfdc://anon/Anonymous") ? "sfdc://anon/Anonymous" : value);
            }
            if (Objects.equals(lines.get(i), "Constant pool:")) {
                isConstantPool = true;
                start = i;
            }
        }
        // A missing pool header or missing "{" line is rejected rather than returning an empty
        // pool.
        if(start < 0 || end < 0)
            throw new IllegalStateException("constant pool is messed up");
        return new ConstantPoolMap(builder.build(), start, end);
    }

    Map<String, List<String>> createMemberMap(List<String> lines) {
        ImmutableMap.Builder<String, List<String>> memberMap = ImmutableMap.builder();
        ConstantPoolMap constantPool = createConstantPool(lines);
        Template template = new Template(constantPool.map, CONSTANT);
        debugger.log("<");
        // A block starts at any non-empty line other than "}" that lies outside start..end. That
        // line becomes the key and also the first body line, and the block runs until a blank
        // line, "}" or the pool header. The outer i++ then skips that terminating line, and a
        // repeated key makes build() throw.
        for(int i = 3; i < lines.size(); i++) {
            boolean isAnnotation = false;
            if (!lines.get(i).isEmpty() && !Objects.equals(lines.get(i), "}") &&
                    (constantPool.start > i || i > constantPool.end)) {
                String key = lines.get(i);
                List<String> body = new ArrayList<>();
                while(i < lines.size() && !lines.get(i).isEmpty() && !Objects.equals(lines.get(i), "}") &&
                        !Objects.equals(lines.get(i), "Constant pool:")) {
                    if (Objects.equals(lines.get(i), "RuntimeVisibleAnnotations:")) {
                        // Every later line of this block goes through the template, which resolves
                        // its constants instead of deleting them.
                        isAnnotation = true;
                    } else if (isAnnotation){
                        body.add(template.match(lines.get(i)));
                    } else {
                        // Ordinary lines just lose their pool indices, so "invokevirtual #7 //
                        // Method foo" becomes "invokevirtual  // Method foo", and the two builds
                        // match whatever their pool numbering.
                        body.add(lines.get(i).replaceAll("(#[0-9]+)", ""));
                    }
                    i++;
                }
                debugger.log(key);
                memberMap.put(key, body);
            }
        }
        debugger.log(">");
        return memberMap.build();
    }

    /**
     * Holds the resolved pool together with the line range that createMemberMap must skip.
     */
    private static class ConstantPoolMap {
        private final Map<String, String> map;
        private final int start;
        private final int end;
        private ConstantPoolMap(Map<String, String> map, int start, int end) {
            this.map = map;
            this.start = start;
            this.end = end;
        }
    }
}
