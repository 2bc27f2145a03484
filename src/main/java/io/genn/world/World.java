package io.genn.world;

import java.io.FileNotFoundException;

import me.grea.antoine.utils.log.Log;

/**
 * Main class that sets up the flow and compiles a source file.
 */
public class World {

    public final Flow flow;

    public static void main(String[] args)
    {
        Log.LEVEL = Log.Level.VERB;
        // With no argument, args[0] below is still reached unless Log.f stops the program.
        if (args.length < 1)
            Log.f("Usage : world source.w");

        try {
            World compiler = new World(args[0]);
            compiler.compile();
            Log.i(compiler.flow.store);
        } catch (FileNotFoundException | CompilationException ex) {
            Log.f(ex);
        }
    }

    /**
     * Main Interpreter setup.
     *
     * @throws CompilationException
     */
    public World(String path) throws FileNotFoundException, CompilationException {
        flow = new Flow(path);
    }

    /**
     * Default compilation
     *
     * @throws CompilationException
     */
    public void compile() throws CompilationException {
        // Loads the kernel declarations before parsing, as Flow.run() does.
        compile(true);
    }

    /**
     * Main compilation loop
     *
     * @throws CompilationException
     */
    public void compile(boolean lang) throws CompilationException {
        // Kernel loading and start
        if (lang)
            flow.init.provide();

        // Runs in both cases; with lang false, only the parser provides statements.
        flow.parser.provide();
    }

}
