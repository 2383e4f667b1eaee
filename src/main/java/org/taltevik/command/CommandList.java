/*
 * Collects queued import commands in insertion order and hands out filtered iterators over them.
 * ModificatingCommandsIterator scans ahead to the next accepted command and buffers it. The
 * subclasses only change the acceptance test, yielding commands that implement
 * DBModificatorCommand, commands that don't, or just DownloadedFileSizeCommand instances.
 */
package org.taltevik.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Holds a list of commands. It is not ArrayList because of iterator which skips some command types. */
public class CommandList {
    private final List<Command> commands = new ArrayList<Command>();

    public void add(Command command) {
        commands.add(command);
    }

    public Iterator<Command> getDownloadSizeCommandsIterator() {
        return new DownloadSizeCommandsIterator(commands);
    }

    public Iterator<Command> getNoModificatingCommandsIterator() {
        return new NoModificatingCommandsIterator(commands);
    }

    public Iterator<Command> getModificatingCommandsIterator() {
        return new ModificatingCommandsIterator(commands);
    }

    public static class ModificatingCommandsIterator implements Iterator<Command> {
        private Command bufferedCommand;
        private final Iterator<Command> internalIterator;

        public ModificatingCommandsIterator(List<Command> commands) {
            this.internalIterator = commands.iterator();
        }

        /**
         * The normal is: every modificating command implements DBModificatorCommand
         */
        protected boolean acceptCommad(Command command) {
            return command instanceof DBModificatorCommand;
        }

        /**
         * A buffered command means an earlier hasNext already found one, so repeated calls do not
         * skip ahead.
         */
        public boolean hasNext() {
            if (bufferedCommand != null)
                return true;
            while (internalIterator.hasNext()) {
                bufferedCommand = internalIterator.next();
                if (acceptCommad(bufferedCommand))
                    return true;
            }
            // After the loop the buffer holds the last rejected command, so it is cleared to make
            // next throw.
            bufferedCommand = null;
            return false;
        }

        public Command next() {
            // next only hands over what hasNext buffered; calling it without hasNext throws even
            // when accepted commands remain.
            Command result = bufferedCommand;
            if (result == null)
                throw new IllegalStateException("CommandIterator - call hasNext first!!!");
            bufferedCommand = null;
            return result;
        }

        public void remove() {
            internalIterator.remove();
        }    
    }

    /**
     * Only commands that don't implement DBModificatorCommand.
     */
    public static class NoModificatingCommandsIterator extends ModificatingCommandsIterator {
        public NoModificatingCommandsIterator(List<Command> commands) {
            super(commands);
        }

        /**
         * The normal is: every modificating command implements DBModificatorCommand
         */
        protected boolean acceptCommad(Command command) {
            // Rejects exactly what the parent accepts, so DownloadedFileSizeCommand and other
            // plain commands pass.
            return !super.acceptCommad(command);
        }
    }

    public static class DownloadSizeCommandsIterator extends NoModificatingCommandsIterator {
        public DownloadSizeCommandsIterator(List<Command> commands) {
            super(commands);
        }

        /**
         * Accepts only commands that find out the size of a downloaded file.
         */
        protected boolean acceptCommad(Command command) {
            // Replaces the inherited test instead of narrowing it; size probes are plain Commands,
            // so they also appear in the non-modifying iterator.
            return command instanceof DownloadedFileSizeCommand;
        }
    }
}
