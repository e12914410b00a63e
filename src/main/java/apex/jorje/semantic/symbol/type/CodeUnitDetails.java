/*
 * Describes where a type's code unit comes from and the version and package data tied to it: its
 * source, name, kind of source, version provider, referenced, exported and interface package
 * versions, trigger type, and declared supertype and interface references. AbstractTypeInfo holds
 * one for each type.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.tuple.IntPair;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.compiler.OldVersionProvider;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.SourceInfo;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.StructuredVersionRange;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.services.Version;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface CodeUnitDetails {

    boolean isApexSourceBased();

    SourceFile getSource();

    String getName();

    boolean isTrusted();

    boolean isFileBased();

    SourceInfo.SourceType getSourceType();

    OldVersionProvider getVersionProvider();

    Map<String, StructuredVersion> getReferencedPackageVersions();

    Map<IntPair, StructuredVersionRange> getExportedPackageVersions();

    Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions();

    Version getVersion();

    TypeReference getTriggerType();

    Optional<TypeRef> getSuperTypeRef();

    List<TypeRef> getInterfaceTypeRefs();

    /**
     * Unless an implementation overrides them, these report no location, not mocked, and a null
     * package id.
     */
    default Location getLoc() {
        return Locations.NONE;
    }

    default boolean isMocked() {
        return false;
    }

    default String getAllPackageId() {
        return null;
    }
}
