/*
 * Records a compile error's message together with the source file, line and column where it
 * happened, and always prints them together. Wrapping constructors carry the location over when
 * the cause is another CompilationException, so the original position survives rethrowing.
 */
package io.genn.world;

public class CompilationException extends Exception {

    /**
     * Holds the bare message text without the location suffix. getMessage is overridden to add
     * that suffix, so code that needs the raw text must read this field.
     */
    public String message;

    public String file;
    public int line;
    public int column;

    /**
     * Leaves message and file null and both positions 0, so toString gives "null at 0:0".
     */
    public CompilationException() {
        super();
    }

    public CompilationException(String message, String file, int line, int column) {
        super(message);
        this.message = message;
        this.file = file;
        this.line = line;
        this.column = column;
    }

    public CompilationException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * The given message is kept. Location fields are copied only when the cause is a
     * CompilationException; otherwise they stay at 0:0.
     */
    public CompilationException(String message, Throwable cause) {
        super(message, cause);
        this.message = message;
        if (cause instanceof CompilationException) {
            CompilationException other = (CompilationException) cause;
            this.file = other.file;
            this.line = other.line;
            this.column = other.column;
        }
    }

    /**
     * The cause's message is kept, without the location that a CompilationException cause adds
     * to it.
     */
    public CompilationException(Throwable cause) {
        super(cause);
        // This assignment is only a default; for a CompilationException cause it would already
        // contain the " at l:c" suffix, which is why the next block replaces it.
        this.message = cause.getMessage();
        if (cause instanceof CompilationException) {
            CompilationException other = (CompilationException) cause;
            this.message = other.message;
            this.file = other.file;
            this.line = other.line;
            this.column = other.column;
        }
    }

    @Override
    public String toString() {
        return message + ((file == null || file.isEmpty()) ? "" : " in file " + file) + " at " + line + ":" + column;
    }

    @Override
    public String getLocalizedMessage() {
        return toString();
    }

    @Override
    public String getMessage() {
        // Routing through toString puts the location into every logged or chained message.
        return toString();
    }
}
