/*
 * Ties one Store to the parser, initializer, interpreter and inferer, and passes each of them this
 * flow. run first has the initializer provide its declarations and only then lets the parser
 * provide source statements. The create overloads all end in process, which asks the interpreter
 * for a named or valued entity, then parameterizes, scopes and types it. The statement method
 * records a triple in the store and then hands it to the interpreter and the inferer in that
 * order.
 */
package io.genn.world;

import io.genn.world.data.Entity;
import io.genn.world.data.Store;
import io.genn.world.inferer.InferenceException;
import io.genn.world.inferer.Inferer;
import io.genn.world.interpreter.Interpreter;
import io.genn.world.lang.Initializer;
import io.genn.world.lang.Types;
import io.genn.world.parser.Parser;

import java.io.FileNotFoundException;
import java.util.List;

import me.grea.antoine.utils.log.Log;

public class Flow {
    public final Store store;

    public final Initializer init;
    public final Parser parser;
    public final Interpreter interpreter;
    public final Inferer inferer;

    public Flow() throws FileNotFoundException, CompilationException {
        this(null);
    }

    public Flow(String path) throws FileNotFoundException, CompilationException {
        this(path, new Store());
    }

    public Flow(String path, Store store) throws FileNotFoundException, CompilationException {
        // Cross linking store
        this.store = store;

        // Source creation
        if (path == null) {
            this.parser = new Parser(this);
        } else {
            this.parser = new Parser(path, this);
        }

        // Non-source creation
        this.init = new Initializer(this);
        this.interpreter = new Interpreter(this);
        this.inferer = new Inferer(this);
    }

    /**
     * Boots up the flow by providing fundamental type declarations and starting to read the source
     *
     * @throws CompilationException
     */
    public void run() throws CompilationException {
        init.provide();
        parser.provide();
    }


    /**
     * Create from string name representation given current language
     *
     * @param name The name/value representation of the new entity
     * @return entity The named entity.
     */
    public Entity create(String name) throws CompilationException {
        // Capitalised purely alphabetic names become types and anything else becomes a plain
        // entity. For example, "Person" and "A" give Types.TYPE, while "person" and "Person2" give
        // Types.ENTITY.
        return create(name.matches("[A-Z][A-Za-z]*") ? Types.TYPE : Types.ENTITY, name);
    }

    public Entity create(String name, Entity params) throws CompilationException {
        // Applies the same capitalisation rule as the one-argument form, but also passes the
        // parameters through.
        return create(name.matches("[A-Z][A-Za-z]*") ? Types.TYPE : Types.ENTITY, name, params);
    }

    public Entity create(Entity type, String name) throws CompilationException {
        return create(type, name, null);
    }

    /**
     * Create from object value
     *
     * @param value The value of the new entity
     * @return entity The valued entity.
     */
    public Entity create(Entity type, Object value) throws CompilationException {
        return create(type, value, null);
    }

    public Entity create(Entity type, String name, Entity params) throws CompilationException {
        // The named path passes a null value to process, so only the name identifies the entity.
        return process(type, interpreter.named(name), null, params);
    }

    public Entity create(Entity type, Object value, Entity params) throws CompilationException {
        // The valued path keeps the raw value. process receives it but does not read it.
        return process(type, interpreter.valued(value), value, params);
    }

    /**
     * The entity returned by parameterize replaces the input and is the one that gets scoped,
     * typed and returned. Callers must use the returned reference, not the entity they passed in.
     */
    public Entity process(Entity type, Entity entity, Object value, Entity params) throws CompilationException {
        entity = interpreter.parameterize(entity, params);
        inferer.scope(entity);
        interpreter.type(entity, type);
        return entity;
    }

    public void toogleLanguage() {
        // Flips the initializer's lang flag on each call, so two calls restore the original
        // setting.
        init.lang = !init.lang;
        Log.d("Language is now " + init.lang);
    }

    public Entity statement(Entity subject, Entity property, Entity object) throws InferenceException {
        Log.v("Processing statement " + subject + property + object);
        // The statement entity is created in the store first, so the interpreter and inferer both
        // see an already stored statement.
        Entity statement = store.statement(subject, property, object);
        interpreter.statement(statement);
        inferer.statement(statement);
        debug(store.subject(statement));
        debug(store.property(statement));
        debug(store.object(statement));
        return statement;
    }

    public void global(Entity statement) throws InferenceException {
        Log.i("Global statement " + statement);
        inferer.global(statement);

        Log.d(">>> Next statement >>>");
    }

    public Entity instanciate(Entity general, List<Entity> parameters) throws CompilationException {
        Log.v("Instanciate " + general + " with " + parameters);
        // Delegates entirely to the inferer; the only added behaviour is the verbose log line.
        return inferer.instanciate(general, parameters);
    }

    public void debug(Entity entity) {
        // The params, general and instances lines are printed only when the store reports
        // parameters for the entity. Scope and statements are printed always.
        Log.v(entity + "(#" + entity.id + ") : " +
                ((store.parameters(entity) != null) ? "\n\tparams " + store.parameters(entity) + "\n\tgeneral " + store.general(entity) + "\n\tinstances " + store.instances(entity) : "") +
                "\n\tscope " + store.scope(entity) + "\n\tstatements " + store.querry(entity)
        );
    }
}
