package org.taltevik.command;

/**
 * Marks a command that changes the database; these run inside ObjectContext.runInTransaction.
 */
public interface DBModificatorCommand extends Command {

}
