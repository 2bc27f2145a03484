/*
 * Compilation error for the language definition, offering the same constructor forms as
 * CompilationException, each passing its arguments straight to the parent.
 */
package io.genn.world.lang;

import io.genn.world.CompilationException;

public class LangException extends CompilationException {

    public LangException(String message) {
        super(message);
    }

    public LangException() {
        super();
    }

    public LangException(String message, String file, int line, int column) {
        super(message, file, line, column);
    }

    public LangException(Throwable cause) {
        super(cause);
    }

    public LangException(String message, Throwable ex) {
        super(message, ex);
    }

}
