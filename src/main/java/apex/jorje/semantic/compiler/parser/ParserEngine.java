/*
 * Turns an Apex source body into a ParserOutput by running an ANTLR lexer and parser, handing the
 * final parse step to a ParserWorker held by one of two shared engines, anonymous or named.
 * Callers get an engine through get(Type) and call parse. The named engine answers from one of two
 * bounded, access-expiring caches keyed by body, version, hidden-token behaviour and SOQL parser
 * choice, and picks the cache by whether the source is file based. The anonymous engine parses on
 * every call, and cache misses call back into the named engine's private getParseTree.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexLexer;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.parser.impl.CaseInsensitiveReaderStream;
import apex.jorje.parser.impl.HiddenTokenDecorator;
import apex.jorje.parser.impl.TokenSourceDecorator;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.services.Version;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenStream;

/**
 * Parses Apex sources with either the anonymous or the named parser. Named parse results are cached
 * separately for file based and database sources.
 */
public class ParserEngine {
  private static final ParserEngine ANONYMOUS = new ParserEngine(AnonymousParser.get());
  private static final ParserEngine NAMED = new ParserEngine(NamedParser.get());

  /**
   * Holds at most 1000 results and drops an entry one minute after its last read; while an entry
   * is cached, every caller with an equal key gets the same ParserOutput instance.
   */
  private static final LoadingCache<SourceVersion, ParserOutput> DATABASE_TREE_CACHE =
      CacheBuilder.newBuilder()
          .maximumSize(1000)
          .expireAfterAccess(1, TimeUnit.MINUTES)
          .build(
              new CacheLoader<SourceVersion, ParserOutput>() {
                @Override
                public ParserOutput load(SourceVersion sourceVersion) {
                  return NAMED.getParseTree(sourceVersion);
                }
              });

  /**
   * Same limits as the database cache but a separate pool, so file-based and database sources with
   * identical keys are parsed and stored independently.
   */
  private static final LoadingCache<SourceVersion, ParserOutput> FILE_BASED_TREE_CACHE =
      CacheBuilder.newBuilder()
          .maximumSize(1000)
          .expireAfterAccess(1, TimeUnit.MINUTES)
          .build(
              new CacheLoader<SourceVersion, ParserOutput>() {
                @Override
                public ParserOutput load(SourceVersion sourceVersion) {
                  return NAMED.getParseTree(sourceVersion);
                }
              });

  private final ParserWorker worker;

  private ParserEngine(ParserWorker worker) {
    this.worker = worker;
  }

  public static ParserEngine get(Type type) {
    switch (type) {
      case ANONYMOUS:
        return ANONYMOUS;
      case NAMED:
        return NAMED;
      default:
        // Reached only if Type gains a constant that the cases above do not handle.
        throw new UnexpectedCodePathException();
    }
  }

  public ParserOutput parse(SourceFile source) {
    // Defaults: comments are not collected and the new SOQL parser is used.
    return parse(source, HiddenTokenBehavior.IGNORE, SoqlParserType.NEW);
  }

  public ParserOutput parse(
      SourceFile source,
      HiddenTokenBehavior hiddenTokenBehavior,
      SoqlParserType soqlParserType) {
    SourceVersion sourceVersion =
        new SourceVersion(
            source.getBody(),
            source.getVersion(),
            hiddenTokenBehavior,
            soqlParserType);

    // The identity check works because the constructor is private and only the two static
    // instances exist.
    if (this == NAMED) {
      // On a miss getUnchecked parses now; a runtime exception from parsing reaches the caller
      // wrapped in Guava's UncheckedExecutionException, and a failed load is not cached.
      return source.isFileBased()
          ? FILE_BASED_TREE_CACHE.getUnchecked(sourceVersion)
          : DATABASE_TREE_CACHE.getUnchecked(sourceVersion);
    }

    return getParseTree(sourceVersion);
  }

  private ParserOutput getParseTree(SourceVersion sourceVersion) {
    final CharStream stream = CaseInsensitiveReaderStream.create(sourceVersion.sourceBody);

    final ApexLexer lexer = new ApexLexer(stream);

    final TokenSourceDecorator tokenSourceDecorator;
    // Only COLLECT_COMMENTS wraps the lexer so hidden tokens such as comments are gathered; with
    // IGNORE the lexer itself serves as the decorator, and its getHiddenTokenMap is what reaches
    // ParserOutput.
    if (sourceVersion.hiddenTokenBehavior == HiddenTokenBehavior.COLLECT_COMMENTS) {
      tokenSourceDecorator = new HiddenTokenDecorator(lexer);
    } else {
      tokenSourceDecorator = lexer;
    }

    final TokenStream tokenStream = new CommonTokenStream(tokenSourceDecorator);

    final ApexParser parser = new ApexParser(tokenStream);
    parser.setVersion(sourceVersion.version);
    // Any value other than NEW, that is OLD, turns the new SOQL parser off.
    parser.setNewSoqlParserEnabled(sourceVersion.soqlParserType == SoqlParserType.NEW);

    CompilationUnit unit = worker.parse(parser);
    return ParserOutput.createFromAntlr(
        parser, lexer, unit, tokenSourceDecorator.getHiddenTokenMap());
  }

  public enum Type {
    ANONYMOUS,
    NAMED
  }

  public enum HiddenTokenBehavior {
    COLLECT_COMMENTS,
    IGNORE
  }

  public enum SoqlParserType {
    OLD,
    NEW
  }

  /**
   * Cache key: two parse requests share a cached result only if all four fields match.
   */
  private static class SourceVersion {
    private final String sourceBody;
    private final Version version;
    private final HiddenTokenBehavior hiddenTokenBehavior;
    private final SoqlParserType soqlParserType;

    private SourceVersion(
        String sourceBody,
        Version version,
        HiddenTokenBehavior hiddenTokenBehavior,
        SoqlParserType soqlParserType) {
      this.sourceBody = sourceBody;
      this.version = version;
      this.hiddenTokenBehavior = hiddenTokenBehavior;
      this.soqlParserType = soqlParserType;
    }

    @Override
    public int hashCode() {
      return Objects.hash(sourceBody, version, hiddenTokenBehavior, soqlParserType);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (!(o instanceof SourceVersion)) {
        return false;
      }

      SourceVersion sourceVersion = (SourceVersion) o;

      // The body is compared by content, while the version and both enums are compared by
      // reference; hashCode covers the same four fields.
      return Objects.equals(sourceVersion.sourceBody, sourceBody)
          && sourceVersion.version == version
          && sourceVersion.hiddenTokenBehavior == hiddenTokenBehavior
          && sourceVersion.soqlParserType == soqlParserType;
    }
  }
}
