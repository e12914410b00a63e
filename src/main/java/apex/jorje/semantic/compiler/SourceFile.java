/*
 * Holds one Apex source's text together with the compile settings that go with it: version,
 * namespace, trust, file-based and mocked flags, source type, package version maps and an optional
 * version provider. Instances cannot change once built and are made only through Builder. Builder
 * defaults are an empty body, Version.CURRENT, Namespaces.EMPTY, the DB source type and empty
 * package maps. SourceFile implements SourceInfo, so code that needs only source metadata can
 * accept either type. copy() seeds a new Builder from an existing instance so a caller can change
 * a few fields and build a variant.
 */
package apex.jorje.semantic.compiler;

import apex.common.tuple.IntPair;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.services.Version;

import com.google.common.collect.MoreMaps;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/** Class that represents an Apex source */
public class SourceFile implements SourceInfo {
  private final String body;
  private final Version version;
  private final Namespace namespace;
  private final boolean isTrusted;
  private final boolean isFileBased;
  private final SourceType sourceType;
  private final boolean isMocked;
  private final boolean supportsLongTopLevelIdentifier;
  private final String allPackageId;
  /**
   * Length reported for the source; it equals the body length unless the builder was given an
   * explicit value.
   */
  private final int lengthWithComments;
  private final String knownName;
  private final OldVersionProvider oldVersionProvider;

  private final Map<String, StructuredVersion> referencedPackageVersions;
  private final Map<IntPair, StructuredVersionRange> exportedPackageVersions;
  private final Map<IntPair, Map<String, StructuredVersion>> interfacePackageVersions;

  private SourceFile(Builder builder) {
    body = builder.body;
    version = builder.version;
    namespace = builder.namespace;
    isTrusted = builder.isTrusted;
    isFileBased = builder.isFileBased;
    sourceType = builder.sourceType;
    isMocked = builder.isMocked;
    supportsLongTopLevelIdentifier = builder.supportsLongTopLevelIdentifier;
    allPackageId = builder.allPackageId;
    // Without an explicit length the body's own length is used, e.g. a body of "class A{}" gives
    // 9, so body must be non-null at this point.
    lengthWithComments = builder.lengthWithComments.orElse(body.length());
    knownName = builder.knownName;
    referencedPackageVersions = builder.referencedPackageVersions;
    exportedPackageVersions = builder.exportedPackageVersions;
    interfacePackageVersions = builder.interfacePackageVersions;
    oldVersionProvider = builder.oldVersionProvider;
  }

  public static Builder builder() {
    return new Builder();
  }

  public int getLengthWithComments() {
    return lengthWithComments;
  }

  public String getBody() {
    return body;
  }

  public Version getVersion() {
    return version;
  }

  public Namespace getNamespace() {
    return namespace;
  }

  @Override
  public boolean isTrusted() {
    return isTrusted;
  }

  @Override
  public boolean isFileBased() {
    return isFileBased;
  }

  @Override
  public SourceInfo.SourceType getSourceType() {
    return sourceType;
  }

  @Override
  public boolean isMocked() {
    return isMocked;
  }

  @Override
  public boolean supportsLongTopLevelIdentifier() {
    // File-based sources report support whatever the flag says: with isFileBased true and the flag
    // false this still returns true.
    return supportsLongTopLevelIdentifier || isFileBased;
  }

  @Override
  public OldVersionProvider getVersionProvider() {
    // Null unless setOldVersionProvider was called, since the builder field has no default.
    return oldVersionProvider;
  }

  @Override
  public Map<String, StructuredVersion> getReferencedPackageVersions() {
    return referencedPackageVersions;
  }

  @Override
  public Map<IntPair, StructuredVersionRange> getExportedPackageVersions() {
    return exportedPackageVersions;
  }

  @Override
  public Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions() {
    return interfacePackageVersions;
  }

  /** Retrieve the all package Id for this source, or null if it is not set. */
  public String getAllPackageId() {
    return allPackageId;
  }

  @Override
  public String toString() {
    // Returns the full source text, so logging a SourceFile prints its whole body.
    return body;
  }

  public String getKnownName() {
    return knownName;
  }

  public Builder copy() {
    // Only the fields that setSeed copies carry over; the rest start at Builder defaults.
    return new Builder().setSeed(this);
  }

  /**
   * Mutable collector of SourceFile settings; each setter returns this for chaining, and build()
   * can be called again to make separate instances from the same values.
   */
  public static class Builder {
    private String body;
    private Version version = Version.CURRENT;
    private Namespace namespace = Namespaces.EMPTY;
    private boolean isTrusted = false;
    private boolean isFileBased = false;
    private SourceType sourceType = SourceType.DB;
    /**
     * Left at the Java default of false, as is supportsLongTopLevelIdentifier below.
     */
    private boolean isMocked;
    private boolean supportsLongTopLevelIdentifier;
    private String allPackageId = null;
    /**
     * Empty means the SourceFile constructor falls back to the body length; setLengthWithComments
     * fills it.
     */
    private Optional<Integer> lengthWithComments;
    private String knownName;

    private Map<String, StructuredVersion> referencedPackageVersions;
    private Map<IntPair, StructuredVersionRange> exportedPackageVersions;
    private Map<IntPair, Map<String, StructuredVersion>> interfacePackageVersions;

    /**
     * Stays null unless set, and SourceFile passes it through unchanged.
     */
    private OldVersionProvider oldVersionProvider;

    public Builder() {
      this.body = "";
      this.lengthWithComments = Optional.empty();
      this.knownName = "";
      this.referencedPackageVersions = Collections.emptyMap();
      this.exportedPackageVersions = Collections.emptyMap();
      this.interfacePackageVersions = Collections.emptyMap();
    }

    public SourceFile build() {
      // A file-based source must also be trusted; the check runs only when assertions are enabled,
      // so with them off such a combination still builds.
      assert isFileBased == isTrusted || !isFileBased : "source cannot be file based and not trusted";
      return new SourceFile(this);
    }

    /**
     * Copies eight fields from an existing source: package id, trust, file-based flag, source
     * type, namespace, body, version and known name. The mocked and long-identifier flags,
     * explicit length, package version maps and version provider are not copied, so they keep
     * whatever this builder already holds.
     */
    Builder setSeed(SourceFile sourceFile) {
      allPackageId = sourceFile.allPackageId;
      isTrusted = sourceFile.isTrusted;
      isFileBased = sourceFile.isFileBased;
      sourceType = sourceFile.sourceType;
      namespace = sourceFile.namespace;
      body = sourceFile.body;
      version = sourceFile.version;
      knownName = sourceFile.knownName;
      return this;
    }

    public Builder setBody(String body) {
      this.body = body;
      return this;
    }

    public Builder setVersion(Version version) {
      this.version = version;
      return this;
    }

    public Builder setReferencedPackageVersions(
        Map<String, StructuredVersion> referencedPackageVersions) {
      this.referencedPackageVersions = MoreMaps.toEmptyMap(referencedPackageVersions);
      return this;
    }

    public Builder setExportedPackageVersions(
        Map<IntPair, StructuredVersionRange> exportedPackageVersions) {
      this.exportedPackageVersions = MoreMaps.toEmptyMap(exportedPackageVersions);
      return this;
    }

    public Builder setInterfacePackageVersions(
        Map<IntPair, Map<String, StructuredVersion>> interfacePackageVersions) {
      this.interfacePackageVersions = MoreMaps.toEmptyMap(interfacePackageVersions);
      return this;
    }

    public Builder setNamespace(Namespace namespace) {
      this.namespace = namespace;
      return this;
    }

    public Builder setTrusted(boolean isTrusted) {
      this.isTrusted = isTrusted;
      return this;
    }

    public Builder setFileBased(boolean isFileBased) {
      this.isFileBased = isFileBased;
      return this;
    }

    public Builder setSourceType(SourceType sourceType) {
      this.sourceType = sourceType;
      return this;
    }

    @SfdcCalled
    public Builder setMocked(boolean isMocked) {
      this.isMocked = isMocked;
      return this;
    }

    @SfdcCalled
    public Builder setSupportsLongTopLevelIdentifier(boolean supportsLongTopLevelIdentifier) {
      this.supportsLongTopLevelIdentifier = supportsLongTopLevelIdentifier;
      return this;
    }

    public Builder setAllPackageId(String allPackageId) {
      this.allPackageId = allPackageId;
      return this;
    }

    /**
     * Overrides the body-length fallback in the SourceFile constructor, so the stored value can
     * differ from getBody().length().
     */
    public Builder setLengthWithComments(int lengthWithComments) {
      this.lengthWithComments = Optional.of(lengthWithComments);
      return this;
    }

    public Builder setKnownName(String knownName) {
      this.knownName = knownName;
      return this;
    }

    @SfdcCalled
    public Builder setOldVersionProvider(OldVersionProvider oldVersionProvider) {
      this.oldVersionProvider = oldVersionProvider;
      return this;
    }
  }
}
