/*
 * Computes and records the set of local entities an entity depends on. scope gathers a statement's
 * parts, the entity's value or value items, and its parameters. Each of these passes through self,
 * which keeps an entity only when s.isLocal holds and adds that entity's stored scope.
 */
package io.genn.world.inferer;

import io.genn.world.Flow;
import io.genn.world.Step;
import io.genn.world.data.Entity;
import io.genn.world.lang.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class Scoping extends Step {

    public Scoping(Flow flow) {
        super(flow);
    }

    public Collection<Entity> scope(Entity entity) {
        Collection<Entity> self = new HashSet<>();

        if (Types.STATEMENT.equals(s.type(entity))) {
            self.addAll(self(s.subject(entity)));
            self.addAll(self(s.property(entity)));
            self.addAll(self(s.object(entity)));
        }

        Object value = s.value(entity);
        if (value != null) {
            if (value instanceof Entity)
                self.addAll(self((Entity)value));

            if (value instanceof Collection) {
                for (Entity item : (Collection<Entity>) value)
                    self.addAll(self(item));
            }
        }

        Entity params = s.parameters(entity);
        if (params != null) {
            // Parameters already inside another parameter's scope are removed, so their scope is
            // gathered only through the parameter containing them.
            Collection<Entity> parameters = s.scope(params);
            for (Entity repeat : new ArrayList<>(parameters)) {
                parameters.removeAll(s.scope(repeat));
            }
            
            for (Entity parameter : parameters)
                self.addAll(self(parameter));
        }

        if (! s.isGlobal(entity)) {
            s.local(entity);
        }
        
        s.scope(entity, self);

        return self;
    }

    public Collection<Entity> self(Entity entity) {
        Collection<Entity> self = new HashSet<>();

        if (s.isLocal(entity)) {
            for (Entity scopeOf : s.scopeOf(entity)) {
                Entity parameterOf = s.parameterOf(entity);

                // A local parameter seen from a local scope other than its owner's parameter list
                // becomes a variable, and its scope is attached to the owning entity.
                if (parameterOf != null && s.isLocal(scopeOf) && !scopeOf.equals(s.parameters(parameterOf))) {
                    s.variable(entity);
                    s.scope(parameterOf, entity);

                    // Switching scope from the new variable to the parameter
                    Collection<Entity> scope = s.scope(entity);
                    if (scope != null) {
                        s.scope(parameterOf, scope);
                    }
                }
            }

            self.add(entity);

            Collection<Entity> scope = s.scope(entity);
            if (scope != null) {
                self.addAll(scope);
            }
        }

        return self;
    }

    public Collection<Entity> global(Entity statement) {
        // s.global() is called before the statement's scope is read; variables are then removed
        // from that collection, leaving only non-variable entities.
        s.global();
        Collection<Entity> self = s.scope(statement);
        self.removeIf(t -> s.isVariable(t));
        return self;
    }
}
