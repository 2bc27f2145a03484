/*
 * Facade that routes interpreter actions to one Naming, one Affectation and one Typing helper, all
 * built on the same flow in the constructor. Names resolve to entities, values become entities,
 * and statements are split into subject, property and object before reaching Typing.
 */
package io.genn.world.interpreter;

import io.genn.world.Flow;
import io.genn.world.Step;
import io.genn.world.data.Entity;
import io.genn.world.lang.Types;

import java.util.List;

public class Interpreter extends Step {

    private final Naming naming;
    private final Affectation affectation;
    private final Typing typing;

    public Interpreter(Flow flow) {
        super(flow);
        naming = new Naming(flow);
        affectation = new Affectation(flow);
        typing = new Typing(flow);
    }

    public Entity named(String name) {
        return naming.resolve(name);
    }

    public Entity valued(Object value) {
        return affectation.valued(value);
    }

    public void type(Entity typed, Entity type) {
        typing.type(typed, type);
    }

    /**
     * A null params leaves the entity untouched, so callers may pass an absent parameter group.
     */
    public Entity parameterize(Entity entity, Entity params) {
        if(params == null) return entity;
        return affectation.parameterize(entity,params);
    }

    /**
     * Wraps the list itself as the value of a new entity typed GROUP, then parameterizes with it;
     * unlike the other overload, this one never skips parameterization.
     */
    public Entity parameterize(Entity entity, List<Entity> parameters) {
        Entity params = valued(parameters);
        s.type(params,Types.GROUP);
        return affectation.parameterize(entity,params);
    }

    public void sugar(Entity entity, Entity params) {
        
    }
    
    /**
     * Hands the statement's three parts to Typing directly, without the type assignment that
     * Typing.type performs first.
     */
    public void statement(Entity statement) {
        typing.statement(s.subject(statement), s.property(statement), s.object(statement));
    }
}
