/*
 * Front end of the inference stage that builds a TypeInference, an Instanciation and a Scoping on
 * one Flow and forwards calls to them. Handling a statement computes its global scope, then
 * resolves generic entities against known instances.
 */
package io.genn.world.inferer;

import io.genn.world.Flow;
import io.genn.world.Step;
import io.genn.world.data.Entity;

import java.util.Collection;
import java.util.List;

public class Inferer extends Step {
    private final TypeInference typing;
    private final Instanciation instanciation;
    private final Scoping scoping;

    public Inferer(Flow flow) {
        super(flow);

        this.typing = new TypeInference(flow);
        this.instanciation = new Instanciation(flow);
        this.scoping = new Scoping(flow);
    }

    public void type(Entity entity, Entity type) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Entity instanciate(Entity general, List<Entity> parameters) throws InferenceException {
        return instanciation.instanciate(general, parameters);
    }

    /**
     * The statement's own subject, property and object are resolved with copy off, so they may be
     * merged in place. Every other non-variable entity in its global scope is resolved with copy
     * forced, skipping those three so none is resolved twice; the resolved entities are not
     * returned.
     */
    public void global(Entity statement) throws InferenceException {
        instanciation.resolve(s.subject(statement),false);
        instanciation.resolve(s.property(statement),false);
        instanciation.resolve(s.object(statement),false);

        Collection<Entity> global = scoping.global(statement);

        for (Entity other : global) {
            if (!other.equals(s.subject(statement)) && !other.equals(s.property(statement)) && !other.equals(s.object(statement))) {
                instanciation.resolve(other, true);
            }
        }
    }

    public void scope(Entity entity) throws InferenceException {
        scoping.scope(entity);
    }

    public void statement(Entity statement) throws InferenceException {
        scoping.scope(statement);
    }
}
