/*
 * Read-only view of a source's compile metadata: trust, origin, kind, package version maps and a
 * version provider; isMocked and supportsLongTopLevelIdentifier return false unless an implementer
 * overrides them.
 */
package apex.jorje.semantic.compiler;

import apex.common.tuple.IntPair;
import apex.jorje.semantic.common.SfdcCalled;

import java.util.Map;

public interface SourceInfo {

  boolean isTrusted();

  boolean isFileBased();

  SourceType getSourceType();

  default boolean isMocked() {
    return false;
  }

  default boolean supportsLongTopLevelIdentifier() {
    return false;
  }

  @SfdcCalled
  OldVersionProvider getVersionProvider();

  Map<String, StructuredVersion> getReferencedPackageVersions();

  Map<IntPair, StructuredVersionRange> getExportedPackageVersions();

  Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions();

  enum SourceType {
    FILE,
    DB,
    DYNAMIC
  }
}
