/*
 * Checks how compilation errors render as text. A located error adds its file and line:column, an
 * error with no location ends in 0:0, and wrapping a located error keeps its location.
 */
package io.genn.world;

import static org.junit.jupiter.api.Assertions.*;

import io.genn.world.inferer.InferenceException;
import io.genn.world.lang.LangException;

import org.junit.jupiter.api.Test;

public class CompilationExceptionTest {

    @Test
    public void textKeepsMessageAndLocation() {
        CompilationException located = new CompilationException("Bad token", "a.w", 3, 7);

        assertEquals("Bad token in file a.w at 3:7", located.getMessage());
        assertEquals("Entity already defined ! at 0:0", new LangException("Entity already defined !").toString());
        assertEquals("Error while parsing language file ! in file a.w at 3:7",
                new LangException("Error while parsing language file !", located).toString());
        assertEquals("Bad token in file a.w at 3:7", new CompilationException(located).toString());
        // An inference error built from a cast failure takes that failure's message and, having no
        // location, ends in 0:0.
        assertEquals("Can't cast at 0:0", new InferenceException(new ClassCastException("Can't cast")).toString());
    }
}
