/*
 * Resolves parameterized entities against existing instances of their general form. resolve
 * unifies an entity's signature with each instance key, and the first match goes to instanciate,
 * which either merges the two entities and their matched parameters in place or builds a copy.
 * copy rebuilds an entity graph under a replacement map that also serves as a memo, recursing
 * through statement parts, parameters, values and related statements.
 */
package io.genn.world.inferer;

import com.google.common.collect.BiMap;

import io.genn.world.Flow;
import io.genn.world.Step;
import io.genn.world.data.Entity;
import io.genn.world.lang.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.grea.antoine.utils.log.Log;

public class Instanciation extends Step {

    public Instanciation(Flow flow) {
        super(flow);
    }

    protected Instanciation() {
        super();
    }

    /**
     * An entity that is not its own normal form is answered with its normal form; one without
     * parameters, or that is its own general form, comes back unchanged. Otherwise instances are
     * scanned in map iteration order, skipping the entity itself, and the first key that unifies
     * with its signature is used; with no match the entity is returned as is.
     */
    public Entity resolve(Entity entity, boolean copy) throws InferenceException {
        if (entity.id != entity.normalize().id)
            return entity.normalize();

        if (s.parameters(entity) == null)
            return entity;

        Entity general = s.general(entity);

        if (entity.equals(general))
            return entity;

        BiMap<List<Entity>, Entity> instances = s.instances(general);

        if (instances != null && !instances.isEmpty()) {
            for (Map.Entry<List<Entity>, Entity> instance : instances.entrySet()) {
                List<Entity> key = instance.getKey();
                Entity unified = instance.getValue();

                if (!unified.equals(entity)) {
                    Map<Entity, Entity> unify = s.unify(s.signature(entity), key);

                    if (unify != null)
                        return instanciate(unify, unified, entity, copy);
                }
            }
        }

        return entity;
    }

    public Entity instanciate(Entity entity, List<Entity> parameters) throws InferenceException {
        // Resolving with copy forced means a matching instance is copied rather than merged into.
        return resolve(s.parameterize(entity, parameters), true);
    }


    /**
     * This method instanciates <code>to</code>, replacing the parameters using
     * the <code>replacements</code> map.
     * If <code>copy</code> equals to true, the instanciation starts from
     * a copy version of <code>from</code>.
     * @param replacements the parameter replacements
     * @param from the entity to instanciate from
     * @param to the targeted entity
     * @param copy whether a copy is forced
     * @return the instanciated entity
     */
    public Entity instanciate (Map<Entity, Entity> replacements, Entity from, Entity to, boolean copy) throws InferenceException {
        from = from.normalize();
        to = to.normalize();

        if (from.equals(to))
            return from.normalize();

        Log.d("Instanciating " + from + " => " + to);

        // Checking that we have the right to modify the original structure
        if (!copy) {
            for (Map.Entry<Entity, Entity> entry : replacements.entrySet()) {
                Entity key = entry.getKey();
                Entity value = entry.getValue();

                // Merging is allowed only if, for every pair, both or neither side is a variable,
                // and each key is in the scope of from and each value in the scope of to; a null
                // scope forces a copy. An empty map passes this check and goes straight to the
                // merge.
                if (s.isVariable(key) ^ s.isVariable(value)) {
                    Log.v("Variables not aligned, copying...");
                    copy = true;
                    break;
                }

                Collection<Entity> scopeFrom = s.scope(from);
                Collection<Entity> scopeTo = s.scope(to);

                if (!(scopeFrom != null && scopeTo != null && scopeFrom.contains(key) && scopeTo.contains(value))) {
                    Log.v("Variables not proper, copying...");
                    copy = true;
                    break;
                }
            }

        } else 
            Log.v("Forced copy");

        // Quick access if copy is forced :
        // The replacement won't alter the original but will use the reference
        if (copy) {
            // Mapping to onto itself makes copy return it unchanged when met during recursion. It
            // also keeps the map non-empty, so copy does not return from at once. The caller's map
            // is modified.
            replacements.put(to, to);
            Log.d("Copying " + from + " => " + to);
            return copy(replacements, from);
        }

        // Proper replacement :
        // the target is merged over the original value
        // so the target will be the same reference as the original
        s.merge(from, to);

        // Then, each targeted parameter is merged on the same reference as the input
        for (Map.Entry<Entity, Entity> entry : replacements.entrySet()) {
            s.merge(entry.getKey(), entry.getValue());
        }

        return from.normalize();
    }

    /**
     * Returns in as is when it is null or the map is empty, and the mapped entity when in was
     * already visited. A changed entity is put in the map before its statements are copied, so
     * later references reuse it.
     */
    public Entity copy(Map<Entity, Entity> replacements, Entity in) throws InferenceException {
        if (in == null || replacements.isEmpty())
            return in;

        Entity current = replacements.get(in);
        if (current != null)
            return current;
        current = in;
        
        if (Types.STATEMENT.equals(s.type(in))) {
            // Mapping the statement to itself before descending stops cycles through its parts
            // from recursing forever. The entry is replaced only if a part changed.
            replacements.put(in, in);
            
            Entity subject = s.subject(in);
            Entity property = s.property(in);
            Entity object = s.object(in);
            
            Entity newSubject = copy(replacements, subject);
            Entity newProperty = copy(replacements, property);
            Entity newObject = copy(replacements, object);
            
            if (!( subject.equals(newSubject)
             &&    property.equals(newProperty)
             &&    object.equals(newObject) ) ) {
                current = s.statement(newSubject, newProperty, newObject);
                 
                replacements.remove(in);
                replacements.put(in, current);
            }
            
            return current;
        }

        Entity parameters = s.parameters(in);
        if (parameters != null) {
            Entity newParameters = copy(replacements, parameters);
            if (!parameters.equals(newParameters)) {
                current = s.parameterize(in, newParameters);
            }
        }

        Object value = s.value(in);
        if (value != null) {
            Object newValue = value;

            if (value instanceof Entity) {
                newValue = copy(replacements, (Entity) value);

            } else if (value instanceof Collection) {
                if (value instanceof Set) {
                    newValue = new HashSet();

                } else if (value instanceof List) {
                    newValue = new ArrayList();

               } else {
                    // Only Set and List values can be rebuilt; any other Collection aborts the
                    // copy with an InferenceException.
                    throw new InferenceException(new ClassCastException("Can't cast " + value.getClass() + " to Set or List."));
                }

                for (Entity item : (Collection<Entity>) value) {
                    ((Collection) newValue).add(copy(replacements, item));
                }
            }

            // A fresh entity molded from in is made only when the value changed and no
            // parameterized entity was built, so the original keeps its value. Example: a List
            // value [a] with a mapped to b gives a new entity holding [b].
            if (newValue != null && !value.equals(newValue) && in.equals(current)) {
                current = new Entity(s);
                s.mold(current, in);
                Log.v("Creating new valued entity " + current);
            }

            s.value(current, newValue);
        }

        if (!in.equals(current)) {
            replacements.put(in, current);

            // Statements from s.querry(in, null) are copied so they are rebuilt around the
            // replacement, which the map now returns for in.
            Collection<Entity> statements = s.querry(in, null);
            for (Entity statement : statements)
                copy(replacements, statement);
        }

        return current;
    }
}
