/*
 * Holds one parsed SOQL query as an immutable node whose fields follow the clauses of the query;
 * each optional clause is an Optional, and the clauses that can repeat are lists. getLoc returns
 * the stored location.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * SELECT select FROM from [USING SCOPE scope] [WHERE where] [ORDER BY orderBy] [LIMIT limit] [OFFSET offset] [FOR lock] [UPDATE updateStats] [ALL ROWS].
 */
public final class Query implements Locatable {
    public final Location loc;
    /**
     * Each entry is a FieldIdentifier path, so Owner.Name is one entry made of two segments.
     */
    public final List<FieldIdentifier> select;
    public final Identifier from;
    public final Optional<Identifier> usingScope;
    /**
     * The whole WHERE clause as one Condition tree.
     */
    public final Optional<Condition> where;
    public final List<OrderBy> orderBy;
    public final Optional<Integer> limit;
    public final Optional<Integer> offset;
    public final Optional<LockOption> lock;
    public final Optional<UpdateStatsOption> updateStats;
    /**
     * Present when ALL ROWS was written, the only QueryOption there is.
     */
    public final Optional<QueryOption> option;

    public Query(Location loc, List<FieldIdentifier> select, Identifier from, Optional<Identifier> usingScope, Optional<Condition> where, List<OrderBy> orderBy, Optional<Integer> limit, Optional<Integer> offset, Optional<LockOption> lock, Optional<UpdateStatsOption> updateStats, Optional<QueryOption> option) {
        this.loc = loc;
        this.select = select;
        this.from = from;
        this.usingScope = usingScope;
        this.where = where;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
        this.lock = lock;
        this.updateStats = updateStats;
        this.option = option;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
