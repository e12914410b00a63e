package host;

import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.TypedExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.compiler.sfdc.NoopCompilerProgressCallback;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.tools.bytecodeVerifier.AsmBytecodeVerifier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Example: compiles the Apex files it is given and prints, for each unit, its class files (name,
 * size, and whether AsmBytecodeVerifier passed them) and what it uses of other units and the host,
 * or its errors with line and column.
 * <pre>
 * CompileExample [--org org.properties] [--settings access.properties] [--anonymous] File.cls ...
 * </pre>
 * Types the files use but do not declare are looked up as {@code <Name>.cls} beside the first file.
 */
public class CompileExample {
    private static final ExternalDependency.ExternalDependencyVisitor<String> DESCRIBE =
        new ExternalDependency.ExternalDependencyVisitor<>() {
            @Override
            public String visit(TypedExternalDependency dependency) {
                TypedExternalDependency.ReferenceInfo info = dependency.getReferenceInfo();
                return dependency.getTypeInfo().getApexName()
                    + (info.getVariable() == null ? "" : "." + info.getVariable().getName())
                    + (info.getDmlOperation() == null ? "" : " (" + info.getDmlOperation() + ")");
            }

            @Override
            public String visit(UntypedExternalDependency dependency) {
                return dependency.getDependencyType() + " " + dependency.getName();
            }
        };

    public static void main(String[] args) throws Exception {
        Properties org = new Properties();
        SettingsAccessEvaluator access = new SettingsAccessEvaluator(new Properties());
        ParserEngine.Type parser = ParserEngine.Type.NAMED;
        List<SourceFile> sources = new ArrayList<>();
        Path folder = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--org")) {
                org = OrgSymbolProvider.load(Path.of(args[++i]), null).org();
            } else if (args[i].equals("--settings")) {
                access = SettingsAccessEvaluator.load(Path.of(args[++i]));
            } else if (args[i].equals("--anonymous")) {
                parser = ParserEngine.Type.ANONYMOUS;
            } else {
                Path file = Path.of(args[i]).toAbsolutePath();
                folder = folder == null ? file.getParent() : folder;
                sources.add(SourceFile.builder().setBody(Files.readString(file)).setKnownName(file.getFileName().toString()).build());
            }
        }
        ApexCompiler compiler = ApexCompiler.builder()
            .setInput(new CompilationInput(sources, new OrgSymbolProvider(org, folder), access,
                new OrgQueryValidator(), NoopCompilerProgressCallback.get()))
            .setParserType(parser)
            .build();
        for (CodeUnit unit : compiler.compile()) {
            System.out.println(unit.getName() + ":");
            if (unit.getErrors().isEmpty()) {
                print(unit.getOutput());
                unit.getReferences().forEach(reference -> System.out.println("  uses " + reference.accept(DESCRIBE)));
            } else {
                for (CompilationException error : unit.getErrors().get()) {
                    System.out.println("  error: " + error.getMessage());
                }
            }
        }
    }

    private static void print(CompilationOutput output) {
        String verified;
        try {
            new AsmBytecodeVerifier().verify(output.getBytes());
            verified = "verified";
        } catch (AssertionError e) {
            verified = "NOT verified: " + e.getMessage();
        }
        System.out.println("  " + output.getType().getBytecodeName() + ".class, " + output.getBytes().length
            + " bytes, " + verified);
        output.getInnerOutputs().values().forEach(CompileExample::print);
    }
}
