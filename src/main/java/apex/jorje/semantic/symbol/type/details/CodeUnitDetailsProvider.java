/*
 * Supplies the three CodeUnitDetails implementations and one test on them. SourceCodeUnitDetails
 * describes a parsed unit: its name, trigger target, super type, interfaces and location are fixed
 * at construction, while trust, version and package-version questions go to its SourceFile.
 * InvalidSourceCodeUnitDetails keeps only the SourceFile, takes its name from the source's known
 * name, and throws for the structural queries. NonSourceCodeUnitDetails wraps a TypeInfo with no
 * source and is created through its Builder. It gives fixed answers: trusted, DB source type,
 * current version, empty package-version maps.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.common.tuple.IntPair;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.OldVersionProvider;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.SourceInfo;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.StructuredVersionRange;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class CodeUnitDetailsProvider {

    private CodeUnitDetailsProvider() {
    }

    /**
     * Holds only for source-based details that are not file-based. NonSourceCodeUnitDetails always
     * fails the first test, while the two source-backed kinds depend on what their SourceFile
     * reports for isFileBased.
     */
    public static boolean isUserSourced(CodeUnitDetails details) {
        return details.isApexSourceBased() && !details.isFileBased();
    }

    /**
     * Values describing the unit's shape are captured once in final fields; every other answer is
     * read from the SourceFile on each call.
     */
    public static class SourceCodeUnitDetails implements CodeUnitDetails {

        private final SourceFile source;
        private final String name;
        private final TypeReference triggerType;
        private final Optional<TypeRef> superTypeRef;
        private final List<TypeRef> interfaceTypeRefs;
        private final Location loc;

        @SfdcCalled
        public SourceCodeUnitDetails(SourceFile source, String name, TypeReference triggerType, Optional<TypeRef> superTypeRef, List<TypeRef> interfaceTypeRefs, Location loc) {
            this.source = source;
            this.name = name;
            this.triggerType = triggerType;
            this.superTypeRef = superTypeRef;
            this.interfaceTypeRefs = interfaceTypeRefs;
            this.loc = loc;

        }

        /**
         * Derives the same values from the parsed CompilationUnit: each matcher pulls one piece
         * out of the unit, and the location is taken from the unit itself.
         */
        public SourceCodeUnitDetails(SourceFile source, CompilationUnit compilationUnit) {
            this.source = source;
            this.name = compilationUnit.match(NameMatcher.get());
            this.triggerType = compilationUnit.match(TriggerTargetTypeMatcher.get());
            this.superTypeRef = compilationUnit.match(SuperTypeRefMatcher.get());
            this.interfaceTypeRefs = compilationUnit.match(InterfaceTypeRefsMatcher.get());
            this.loc = Locations.from(compilationUnit);
        }

        @Override
        public boolean isApexSourceBased() {
            return true;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String toString() {
            // The namespace is read from the source on each call, while the name is the one stored
            // at construction.
            return MoreObjects.toStringHelper(this)
                                        .add("namespace",
                                    source.getNamespace())
                            .add("name", name)
                    .toString();
        }

        @Override
        public boolean isTrusted() {
            return source.isTrusted();
        }

        @Override
        public SourceFile getSource() {
            return source;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isFileBased() {
            return source.isFileBased();
        }

        @Override
        public SourceInfo.SourceType getSourceType() {
            return source.getSourceType();
        }

        @Override
        public boolean isMocked() {
            return source.isMocked();
        }

        @Override
        public OldVersionProvider getVersionProvider() {
            return source.getVersionProvider();
        }

        @Override
        public Map<String, StructuredVersion> getReferencedPackageVersions() {
            return source.getReferencedPackageVersions();
        }

        @Override
        public Map<IntPair, StructuredVersionRange> getExportedPackageVersions() {
            return source.getExportedPackageVersions();
        }

        @Override
        public Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions() {
            return source.getInterfacePackageVersions();
        }

        @Override
        public Version getVersion() {
            return source.getVersion();
        }

        @Override
        public TypeReference getTriggerType() {
            return this.triggerType;
        }

        @Override
        public Optional<TypeRef> getSuperTypeRef() {
            return this.superTypeRef;
        }

        @Override
        public List<TypeRef> getInterfaceTypeRefs() {
            // Returns the stored list itself, so callers share the instance passed in or produced
            // by the matcher.
            return this.interfaceTypeRefs;
        }

        @Override
        public String getAllPackageId() {
            return source.getAllPackageId();
        }
    }

    /**
     * Details for a source that has a known name but holds no parsed structure. Name, version and
     * package data all come from the SourceFile, and the queries that need a parsed unit throw.
     */
    public static class InvalidSourceCodeUnitDetails implements CodeUnitDetails {

        private final SourceFile source;

        public InvalidSourceCodeUnitDetails(SourceFile source) {
            // Checked only when assertions are enabled: a null or empty known name fails here,
            // because getName and toString both rely on it.
            assert !Strings.isNullOrEmpty(source.getKnownName()) : "can NOT use a source with no known name aka something new";
            this.source = source;
        }

        @Override
        public boolean isApexSourceBased() {
            return true;
        }

        @Override
        public SourceFile getSource() {
            return this.source;
        }

        @Override
        public String getName() {
            return source.getKnownName();
        }

        @Override
        public Version getVersion() {
            return source.getVersion();
        }

        /**
         * Trigger, super type and interface queries all throw UnsupportedOperationException, so
         * callers must not ask an invalid unit for them.
         */
        @Override
        public TypeReference getTriggerType() {
            throw new UnsupportedOperationException("Can't get Trigger Type for invalid source code unit");
        }

        @Override
        public Optional<TypeRef> getSuperTypeRef() {
            throw new UnsupportedOperationException("Can't get Super Type Ref for invalid source code unit");
        }

        @Override
        public List<TypeRef> getInterfaceTypeRefs() {
            throw new UnsupportedOperationException("Can't get Interface Type Refs for invalid source code unit");
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("namespace", source.getNamespace())
                    .add("name", source.getKnownName())
                    .toString();
        }

        @Override
        public boolean isTrusted() {
            return source.isTrusted();
        }

        @Override
        public boolean isFileBased() {
            return source.isFileBased();
        }

        @Override
        public SourceInfo.SourceType getSourceType() {
            return source.getSourceType();
        }

        @Override
        public OldVersionProvider getVersionProvider() {
            return source.getVersionProvider();
        }

        @Override
        public Map<String, StructuredVersion> getReferencedPackageVersions() {
            return source.getReferencedPackageVersions();
        }

        @Override
        public Map<IntPair, StructuredVersionRange> getExportedPackageVersions() {
            return source.getExportedPackageVersions();
        }

        @Override
        public Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions() {
            return source.getInterfacePackageVersions();
        }
    }

    /**
     * Details for a type that has no SourceFile. The name comes from the TypeInfo's Apex name, and
     * the other answers are fixed or taken from the builder.
     */
    public static class NonSourceCodeUnitDetails implements CodeUnitDetails {

        private final TypeInfo type;
        private final String allPackageId;

        /**
         * Private, so instances come only from Builder.build, which copies the builder's current
         * field values.
         */
        private NonSourceCodeUnitDetails(Builder builder) {
            this.type = builder.type;
            this.allPackageId = builder.allPackageId;
        }

        /**
         * Rejects a null type at once with a NullPointerException, so type is never null in a
         * built instance; allPackageId is optional and stays null unless set.
         */
        public static Builder builder(TypeInfo type) {
            if (type == null) {
                throw new NullPointerException();
            }
            return new Builder(type);
        }

        @Override
        public boolean isApexSourceBased() {
            return false;
        }

        /**
         * Callers that need a source must check isApexSourceBased first, which is false for this
         * kind.
         */
        @Override
        public SourceFile getSource() {
            throw new UnsupportedOperationException("Can't get source for non source code unit");
        }

        @Override
        public String getName() {
            return type.getApexName();
        }

        @Override
        public boolean isTrusted() {
            return true;
        }

        @Override
        public boolean isFileBased() {
            return false;
        }

        @Override
        public SourceInfo.SourceType getSourceType() {
            return SourceInfo.SourceType.DB;
        }

        /**
         * Callers must handle a null provider for these units.
         */
        @Override
        public OldVersionProvider getVersionProvider() {
            // Non-source units have no version provider
            return null;
        }

        @Override
        public String getAllPackageId() {
            return allPackageId;
        }

        /**
         * Each package-version map is an empty ImmutableMap, so lookups find nothing and any
         * attempt to modify it throws.
         */
        @Override
        public Map<String, StructuredVersion> getReferencedPackageVersions() {
            return ImmutableMap.of();
        }

        @Override
        public Map<IntPair, StructuredVersionRange> getExportedPackageVersions() {
            return ImmutableMap.of();
        }

        @Override
        public Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions() {
            return ImmutableMap.of();
        }

        @Override
        public Version getVersion() {
            // Every non-source unit reports the current version rather than one of its own.
            return Version.CURRENT;
        }

        @Override
        public TypeReference getTriggerType() {
            throw new UnsupportedOperationException("Can't get Trigger Type for non source code unit");
        }

        @Override
        public Optional<TypeRef> getSuperTypeRef() {
            throw new UnsupportedOperationException("Can't get Super Type Ref for non source code unit");
        }

        @Override
        public List<TypeRef> getInterfaceTypeRefs() {
            throw new UnsupportedOperationException("Can't get Interface Type Refs for non source code unit");
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                              .add("type", type)
                              .toString();
        }

        /**
         * Mutable holder for the optional package id. build can be called more than once, and each
         * call creates a new instance from the values set so far.
         */
        public static class Builder {

            private TypeInfo type;
            private String allPackageId;

            private Builder(TypeInfo type) {
                this.type = type;
            }

            public Builder setAllPackageId(String allPackageId) {
                this.allPackageId = allPackageId;
                return this;
            }

            public NonSourceCodeUnitDetails build() {
                return new NonSourceCodeUnitDetails(this);
            }
        }
    }
}
