/*
 * Exercises the compiler end to end by writing source text to a temporary .w file, compiling it
 * through World or a bare Flow, and inspecting the resulting Store. The tests cover parsing and
 * template instantiation, merging of equivalent templates, the kernel's fixed keywords and
 * punctuation, literal values and types, language-mode synonyms, located syntax and lexical
 * errors, standard input, TYP and SUB statements, entity merging and command-line exit status.
 * Implementing LangDynamics lets token constants such as EOS and the images table be named without
 * qualification.
 */
package io.genn.world;

import static org.junit.jupiter.api.Assertions.*;

import io.genn.world.data.Entity;
import io.genn.world.data.Store;
import io.genn.world.lang.Entities;
import io.genn.world.lang.LangDynamics;
import io.genn.world.lang.LangException;
import io.genn.world.lang.Types;
import io.genn.world.parser.Tokenizer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Compiles sources as `world source.w` does, through World and its Flow.
 */
public class WorldTest implements LangDynamics {

    /**
     * Each call makes a new temporary file, so tests never share a source; deleteOnExit removes it
     * only when the JVM ends.
     */
    static String write(String source) throws Exception {
        Path file = Files.createTempFile("world", ".w");
        Files.writeString(file, source);
        file.toFile().deleteOnExit();
        return file.toString();
    }

    /**
     * Compiles the way the command line does and hands back the World's Flow, whose store holds
     * the result; compile errors propagate to the caller.
     */
    static Flow compile(String source) throws Exception {
        World world = new World(write(source));
        world.compile();
        return world.flow;
    }

    /** The object of the DEF statement about the named entity. */
    static Entity definition(Store s, String name) {
        // Takes the first DEF statement whose subject is the named entity; next() throws if the
        // name has no definition, so callers must define it in the source.
        Entity statement = s.querry(s.named(name), Entities.DEF).iterator().next();
        return s.object(statement);
    }

    @Test
    public void compilesStatementsAndDerivesTemplateInstance() throws Exception {
        // id(x) = x is a template; using id(bob) must make the compiler derive the instance
        // id(bob) defined as bob, printed with the DEF marker.
        Flow flow = compile("id(x) = x ;\nbob knows alice ;\nid(bob) knows carl ;\n");
        String printed = flow.store.toString();

        assertTrue(printed.contains("bob knows alice"), printed);
        assertTrue(printed.contains("id(bob ) knows carl"), printed);
        assertTrue(printed.contains("id(bob ) <DEF>bob"), printed);
        // Finds the template's own DEF statement by its printed subject; its object must still be
        // the variable x, not a bound value.
        Entity template = flow.store.querry(null, Entities.DEF).stream()
                .filter(t -> flow.store.toString(t).startsWith("id(x")).findFirst().get();
        assertTrue(flow.store.isVariable(flow.store.object(template)));
    }

    @Test
    public void mergesEquivalentTemplates() throws Exception {
        // The two templates differ only in variable name; after normalizing, their subjects and
        // objects must coincide, while two DEF statements still remain.
        Flow flow = compile("f(x) = x ;\nf(y) = y ;\n");
        Store s = flow.store;

        Collection<Entity> templates = s.querry(null, Entities.DEF);
        templates.removeIf(t -> !"f".equals(s.name(s.subject(t).normalize())));
        assertEquals(2, templates.size());
        Entity[] pair = templates.toArray(new Entity[0]);
        assertEquals(s.subject(pair[0]).normalize(), s.subject(pair[1]).normalize());
        assertEquals(s.object(pair[0]).normalize(), s.object(pair[1]).normalize());
    }

    @Test
    public void emptySourceCompilesToTheKernelsKeywordsAndPunctuation() throws Exception {
        // A Flow over an empty file with only its kernel provided is the baseline; compiling an
        // empty source through World must add no entity to it.
        Flow kernel = new Flow(write(""));
        kernel.init.provide();
        Store s = compile("").store;

        assertEquals(kernel.store.querry(null).size(), s.querry(null).size());

        assertEquals(Entities.DEF, s.named("="));
        assertEquals(Entities.NULL, s.named("null"));
        assertEquals(Entities.FALSE, s.named("false"));
        assertEquals(Entities.TRUE, s.named("true"));
        assertEquals(Entities.SMTH, s.named("smth"));
        // The punctuation images come from the inherited constants, while the double quote is read
        // from a Tokenizer's image table.
        assertEquals(List.of("#", ";", "(", ")", "{", "}", "[", "]", "<", ">", ","),
                List.of(images[LANG], images[EOS], images[L_GROUP], images[R_GROUP], images[L_SET],
                        images[R_SET], images[L_LIST], images[R_LIST], images[L_TUPLE],
                        images[R_TUPLE], images[MIDDLE]));
        assertEquals("\"", new Tokenizer("").image(D_QUOTE));
    }

    @Test
    public void literalsKeepTheirValuesAndTypes() throws Exception {
        // One definition per collection literal: a set mixing integer, float, string and character
        // items, a list of integers, and a tuple of names.
        Store s = compile("n = {1, 2.5, \"s\", 'c'} ;\nl = [1, 2] ;\nt = <a, b> ;\n").store;

        Entity set = definition(s, "n");
        assertEquals(Types.SET, s.type(set));
        Map<Object, Entity> typed = new HashMap<>();
        // Maps each item's value to its type; the values must equal Integer 1, Double 2.5, the
        // String s and the Character c for the Map.of comparison to pass.
        for (Entity item : (Set<Entity>) s.value(set)) {
            typed.put(s.value(item), s.type(item));
        }
        assertEquals(Map.of(1, Types.INTEGER, 2.5, Types.FLOAT, "s", Types.STRING, 'c', Types.CHARACTER), typed);

        Entity list = definition(s, "l");
        assertEquals(Types.LIST, s.type(list));
        assertEquals(2, (Integer) s.value(((List<Entity>) s.value(list)).get(1)));
        Entity tuple = definition(s, "t");
        assertEquals(Types.TUPLE, s.type(tuple));
        assertEquals("b", s.name(((List<Entity>) s.value(tuple)).get(1)));
    }

    @Test
    public void languageModeDefinesSynonymsOnce() throws Exception {
        // The first and second '# ;' open and close language mode; inside it 'is is is' makes is a
        // synonym of the definition keyword, so 'foo is bar' then defines foo as bar.
        Store s = compile("# ;\nis is is ;\n# ;\nfoo is bar ;\n").store;
        assertEquals(Entities.DEF, s.named("is"));
        assertEquals(s.named("bar"), definition(s, "foo"));

        // Declaring a second synonym, be, in the same language block must fail with the
        // already-defined message.
        LangException twice = assertThrows(LangException.class,
                () -> compile("# ;\nis is is ;\nbe be be ;\n# ;\n"));
        assertEquals("Entity already defined !", twice.message);
    }

    @Test
    public void syntaxErrorGivesFileLineColumnAndTokens() throws Exception {
        String path = write("bob knows alice ;\nbob knows ;\n");
        World world = new World(path);

        CompilationException ex = assertThrows(CompilationException.class, world::compile);
        assertEquals(path, ex.file);
        assertEquals(2, ex.line);
        assertEquals(11, ex.column);
        assertTrue(ex.message.contains("Encountered \" <EOS> \";"), ex.message);
        assertTrue(ex.message.contains("<NAME>"), ex.message);
    }

    @Test
    public void flowReadsStandardInput() throws Exception {
        InputStream in = System.in;
        try {
            // The no-argument Flow reads its source from standard input; the finally block
            // restores the original stream for the tests that follow.
            System.setIn(new ByteArrayInputStream("bob knows alice ;\n".getBytes()));
            Flow flow = new Flow();
            flow.run();
            assertTrue(flow.store.toString().contains("bob knows alice"));
        } finally {
            System.setIn(in);
        }
    }

    @Test
    public void typAndSubStatementsTypeAndSubsume() throws Exception {
        Flow flow = new Flow(write(""));
        Entity bob = flow.create("bob"), person = flow.create("Person"), student = flow.create("Student");

        // person SUB student must make person the supersumption of student, and bob TYP student
        // must set bob's type.
        flow.statement(person, Entities.SUB, student);
        flow.statement(bob, Entities.TYP, student);

        assertEquals(person, flow.store.supersumption(student));
        assertEquals(student, flow.store.type(bob));
    }

    @Test
    public void mergeMovesEveryRoleOfTheMergedEntity() throws Exception {
        Flow flow = new Flow(write(""));
        Store s = flow.store;
        Entity bob = flow.create("bob"), says = flow.create("says"), alice = flow.create("alice"),
                robert = flow.create("robert"), tells = flow.create("tells"), carl = flow.create("carl");
        // These put robert in the subject role, tells in the property role, and tells in both the
        // subject and property roles of one statement.
        Entity bySubject = flow.statement(robert, says, alice);
        Entity byProperty = flow.statement(alice, tells, carl);
        Entity byBoth = flow.statement(tells, tells, carl);
        // Built before the merges, so the last assertion shows that merging leaves robert and
        // tells findable in a hash set.
        Set<Entity> hashed = new HashSet<>(List.of(robert, tells));

        assertEquals(Set.of(bySubject), s.querry(null, says, null));
        // After the merges, robert must still find its statement, and statements that used tells
        // as property must report says, so querying by says finds all three.
        s.merge(bob, robert);
        s.merge(says, tells);

        assertEquals(Set.of(bySubject), s.querry(robert, says));
        assertEquals(says, s.property(byProperty));
        assertEquals(says, s.property(byBoth));
        assertEquals(Set.of(bySubject, byProperty, byBoth), s.querry(null, says, null));
        assertTrue(hashed.contains(robert) && hashed.contains(tells));
    }

    @Test
    public void tokenizerErrorsAreCompilationErrors() throws Exception {
        // A new delimiter in a last statement without its end
        assertThrows(CompilationException.class, () -> compile("bob knows alice ;\nf |x| knows y"));
        // A lone quote is the kernel's quote, which no expression takes
        assertThrows(CompilationException.class, () -> compile("bob knows \" ;\n"));
        CompilationException unknown = assertThrows(CompilationException.class, () -> compile("bob knows \u00e9 ;\n"));
        assertTrue(unknown.message.startsWith("Lexical error at line 1, column 11."), unknown.message);
    }

    @Test
    public void commandLineFailsWithoutOrWithMissingSource() throws Exception {
        // Runs World's main in a child JVM on the test classpath, once with no argument and once
        // with a missing file; both must exit with status 1 and print the usage line or a
        // FileNotFoundException.
        for (String[] args : new String[][]{{}, {"nofile.w"}}) {
            ProcessBuilder command = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), World.class.getName());
            command.command().addAll(List.of(args));
            // Merging stderr into stdout captures messages from either stream, and reading all
            // output before waitFor keeps a full pipe from blocking the child.
            Process process = command.redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());

            assertEquals(1, process.waitFor());
            assertTrue(output.contains(args.length == 0 ? "Usage : world source.w" : "FileNotFoundException"), output);
        }
    }
}
