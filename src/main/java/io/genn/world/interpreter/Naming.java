/*
 * Resolves a name to an entity, creating and naming a new one when the lookup finds none.
 */
package io.genn.world.interpreter;

import io.genn.world.Flow;
import io.genn.world.Step;
import io.genn.world.data.Entity;

import me.grea.antoine.utils.log.Log;

public class Naming extends Step {

    public Naming(Flow flow) {
        super(flow);
    }

    public Entity resolve(String name) {
        // Null or empty names yield null rather than an entity.
        if (name == null || name.isEmpty()) {
            return null;
        }
        Entity entity = s.named(name);
        if (entity != null) {
            return entity;
        }
        // Only reached when the lookup returned null.
        entity = new Entity(s);
        s.name(entity, name);
        Log.v("Creating " + entity);
        return entity;
    }
}
