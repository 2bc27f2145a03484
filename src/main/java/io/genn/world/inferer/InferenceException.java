/*
 * Checked exception for inference failures, offering the same constructors as
 * CompilationException, including a message tied to a source line and column.
 */
package io.genn.world.inferer;

import io.genn.world.CompilationException;

public class InferenceException  extends CompilationException {
    public InferenceException(String phrase) {
        super(phrase);
    }

    public InferenceException() {
        super();
    }

    public InferenceException(String phrase, String source, int line, int column) {
        super(phrase, source, line, column);
    }

    public InferenceException(Throwable cause) {
        super(cause);
    }
}
