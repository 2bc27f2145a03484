/*
 * Records types on entities and reads typing statements: typing an entity as STATEMENT also
 * processes its subject, property and object, where SUB records a subsumption and TYP records a
 * type.
 */
package io.genn.world.interpreter;

import io.genn.world.Flow;
import io.genn.world.Step;
import io.genn.world.data.Entity;
import io.genn.world.lang.Entities;
import io.genn.world.lang.Types;

public class Typing extends Step {

    protected Typing() {
    };

    public Typing(Flow flow) {
        super(flow);
    }

    public void type(Entity entity, Entity type) {
        // The type is recorded first; only the STATEMENT type triggers the extra processing.
        s.type(entity, type);
        if (Types.STATEMENT.equals(type)) {
            // Process statement
            statement(
                    s.subject(entity),
                    s.property(entity),
                    s.object(entity));
        }
    }

    public void statement(Entity subject, Entity property, Entity object) {
        // Only SUB and TYP properties have an effect; SUB links the subject and object
        // themselves, the subject being the supertype.
        if (Entities.SUB.equals(property)) {
            subsubtion(subject, object);
        } else if (Entities.TYP.equals(property)) {
            typing(subject,object);
        }
        
    }

    /**
     * The first argument is the supertype, matching the SUB statement's subject.
     */
    private void subsubtion(Entity sup, Entity sub) {
        s.subsumption(sup,sub);
    }

    /**
     * For a TYP statement the subject is the typed entity and the object its type.
     */
    private void typing(Entity typed, Entity type) {
        s.type(typed,type);
    }
}
