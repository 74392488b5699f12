/*
 * Pairs a migration id with its update and rollback command lists, keeping the given lists by
 * reference, so the constructor's caller and anyone using the getters share the same list objects.
 */
package com.fenvanix.pontual.agent.ponto.model;

import java.util.List;

public class Migration {

    private final int id;
    private final List<String> updateCommands;
    private final List<String> rollbackCommands;

    public Migration(final int id, final List<String> updateCommands, final List<String> rollbackCommands) {
        this.id = id;
        this.updateCommands = updateCommands;
        this.rollbackCommands = rollbackCommands;
    }

    public int getId() {
        return id;
    }

    public List<String> getUpdateCommands() {
        return updateCommands;
    }

    public List<String> getRollbackCommands() {
        return rollbackCommands;
    }
}
