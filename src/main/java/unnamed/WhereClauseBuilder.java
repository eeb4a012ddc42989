/*
 * Accumulates SQL condition strings in the order they are added and joins them into one expression
 * for a WHERE clause.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Collects SQL conditions and joins them with " AND ".
 */
public final class WhereClauseBuilder {
    public final ArrayList<String> clauses;

    public WhereClauseBuilder(int capacity) {
        clauses = new ArrayList<>(capacity);
    }

    public final void add(String clause) {
        clauses.add(clause);
    }

    @Override
    public final String toString() {
        // With no clauses this returns an empty string; with "a=1" and "b=2" it returns "a=1 AND
        // b=2".
        return String.join(" AND ", clauses);
    }
}
