/*
 * Gathers a unit's compile errors in order and, separately, the AST nodes judged invalid, so later
 * checks can tell which nodes were already reported. Marking a node with a message does both.
 * Marking only a node, or only an error, does one. Nodes are held by identity, so distinct but
 * equal nodes are tracked apart.
 */
package apex.jorje.semantic.exception;

import apex.common.base.Result;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class Errors {
    private final List<CompilationException> errors = new ArrayList<>();
    private final Set<AstNode> invalidNodes = Sets.newIdentityHashSet();

    private Errors() {
    }

    public static Errors createErrors() {
        return new Errors();
    }

    /**
     * Returns the live list, so callers see later additions and can modify it.
     */
    public List<CompilationException> get() {
        return errors;
    }

    public boolean isEmpty() {
        // Looks only at errors. A node marked invalid without a message leaves this true.
        return errors.isEmpty();
    }

    public void addAll(Collection<? extends CompilationException> parseErrors) {
        errors.addAll(parseErrors);
    }

    public void addIfError(AstNode node, Result<?> result) {
        if (result.isError()) {
            markInvalid(node, result.getErrorMessage());
        }
    }

    public void addIfError(AstNode node, Location loc, Result<?> result) {
        if (result.isError()) {
            markInvalid(node, loc, result.getErrorMessage());
        }
    }

    public void markInvalid(AstNode node) {
        if (node != null) {
            invalidNodes.add(node);
        }
    }

    public void markInvalid(AstNode node, String message) {
        // Takes the location from the node itself, so the node must not be null here, unlike
        // markInvalid(AstNode).
        markInvalid(node, node.getLoc(), message);
    }

    public void markInvalid(AstNode node, Location loc, String message) {
        markInvalid(node);
        markInvalid(SemanticException.create(loc, message));
    }

    public void markInvalid(String message) {
        // For errors that have no place in the source.
        markInvalid(SemanticException.create(Locations.NONE, message));
    }

    public void markInvalid(CompilationException error) {
        errors.add(error);
    }

    public boolean isInvalid(AstNode node) {
        return node != null && invalidNodes.contains(node);
    }

    public boolean isInvalid(Collection<? extends AstNode> nodes) {
        // True if any node in the collection is invalid. An empty collection gives false.
        return nodes.stream().anyMatch(this::isInvalid);
    }
}
