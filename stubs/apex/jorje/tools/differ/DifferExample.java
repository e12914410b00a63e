package apex.jorje.tools.differ;

import apex.jorje.semantic.common.util.FileUtil;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.NoopCompilerProgressCallback;

import host.OrgQueryValidator;
import host.OrgSymbolProvider;
import host.SettingsAccessEvaluator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.spi.ToolProvider;
import java.util.stream.Collectors;

/**
 * Example: compiles the Apex files it is given, diffs their class files with those an earlier
 * compile left in a folder and prints the differing blocks. The class files that differ or have no
 * old copy ("new: ...") stay in the working folder ({@link FileUtil}); the others are removed.
 * <pre>
 * java --add-opens java.base/java.lang=ALL-UNNAMED ... DifferExample oldClassFolder [--org org.properties] File.cls ...
 * </pre>
 * The class files are defined in the order of the files, so a parent's file goes before its subclass's.
 */
public class DifferExample {
    public static void main(String[] args) throws Exception {
        OrgSymbolProvider org = new OrgSymbolProvider(new Properties(), null);
        List<String> bodies = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--org")) {
                org = OrgSymbolProvider.load(Path.of(args[++i]), null);
            } else {
                bodies.add(Files.readString(Path.of(args[i])));
            }
        }
        System.out.println(diff(Path.of(args[0]).toAbsolutePath(), compile(org, bodies)));
    }

    static List<CompilationOutput> compile(OrgSymbolProvider org, List<String> bodies) {
        List<SourceFile> sources = bodies.stream().map(body -> SourceFile.builder().setBody(body).build())
            .collect(Collectors.toList());
        List<CompilationOutput> outputs = new ArrayList<>();
        for (CodeUnit unit : ApexCompiler.builder()
                .setInput(new CompilationInput(sources, org,
                    new SettingsAccessEvaluator(new Properties()), new OrgQueryValidator(),
                    NoopCompilerProgressCallback.get()))
                .build().compile()) {
            if (!unit.getErrors().isEmpty()) {
                throw new IllegalArgumentException(unit.getName() + ": " + unit.getErrors().get());
            }
            outputs.add(unit.getOutput());
        }
        return outputs;
    }

    static String diff(Path old, List<CompilationOutput> outputs) throws Exception {
        List<String> all = BytecodeDiffer.flatten(outputs);
        List<String> files = all.stream().filter(file -> Files.exists(old.resolve(file))).collect(Collectors.toList());
        String added = all.stream().filter(file -> !files.contains(file)).map(file -> "new: " + file + "\n")
            .collect(Collectors.joining());
        BytecodeDiffer differ = BytecodeDiffer.create(Debugger.Debugging.OFF, old.toString());
        differ.verify(outputs);
        String diff = differ.diff(files, javap(files, FileUtil.get().resolve("")), javap(files, old));
        differ.cleanUp(files);
        return added + (diff.isEmpty() ? "no differences" : diff);
    }

    /** The trimmed lines of {@code javap -v -p} for each file in the folder. */
    static Map<String, List<String>> javap(List<String> files, Path folder) {
        return files.stream().collect(Collectors.toMap(file -> file, file -> {
            StringWriter out = new StringWriter();
            PrintWriter writer = new PrintWriter(out);
            ToolProvider.findFirst("javap").orElseThrow().run(writer, writer, "-v", "-p", folder.resolve(file).toString());
            return out.toString().lines().map(String::trim).collect(Collectors.toList());
        }));
    }
}
