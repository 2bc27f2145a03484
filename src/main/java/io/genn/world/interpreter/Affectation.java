/*
 * Turns raw values into entities bound in the flow's store, and forwards parameterization of an
 * entity to s.
 */
package io.genn.world.interpreter;

import io.genn.world.Flow;
import io.genn.world.Step;
import io.genn.world.data.Entity;

public class Affectation extends Step {

    protected Affectation() {
    };

    public Affectation(Flow flow) {
        super(flow);
    }
    
    /**
     * Each call builds a new Entity, even for a repeated value, before binding the value to it.
     */
    public Entity valued(Object value) {
        Entity entity = new Entity(this.s);
        flow.store.value(entity, value);
        return entity;
    }
    
    public Entity parameterize(Entity entity, Entity parameters)  {
        return s.parameterize(entity,parameters);
    }
    
}
