package io.genn.world.data;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import io.genn.world.lang.Entities;

/**
 * encapsulate the the entity concept, entirely relying on position in the
 * repository
 *
 */
public class Entity implements Comparable<Entity> {

    /**
     * Static, so ids are unique across every store in the JVM, not per store.
     */
    private static int nextId = 0;

    public final int id;
    private Store s;

    private static final Multimap<Integer, Integer> aliases = HashMultimap.create();

    protected Entity(int id, Store store) {
        this.id = id;
        this.s = store;
    }

    /**
     * Create new id by incrementing id count, affecting it to this new entity
     */
    public Entity(Store store) {
        this(nextId++, store);
    }

    public Entity() {
        this(nextId++, null);
    }

    public void bind(Entity other) {
        Entity.bind(this, other);
    }

    public static void bind(Entity e1, Entity e2) {
        // Both directions are stored, but aliasing is not transitive: after bind(1,2) and
        // bind(2,3), entity 3 normalizes to 2 while entity 1 normalizes to 1.
        aliases.put(e1.id, e2.id);
        aliases.put(e2.id, e1.id);
    }

    public Entity normalize()
    {
        // Returns an entity carrying the smallest directly bound id; the protected constructor
        // leaves nextId untouched.
        if (id == alias())
            return this;
        else
            return new Entity(alias(), s);
    }

    public void store(Store store) {
        this.s = store;
    }

    /**
     * The smallest directly bound id. It changes with bind, so the hash code is the id itself.
     */
    private int alias() {
        if (!aliases.containsKey(id))
            return id;

        int min = id;
        for (int other : aliases.get(id))
            if (other < min)
                min = other;

        return min;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Entity other = (Entity) obj;
        // Raw ids are compared, so bound entities stay unequal; normalize them first to merge.
        return id == other.id;
    }

    @Override
    public int compareTo(Entity o) {
        // Aliases compare as 0 even though equals is false, so sorted and hashed collections treat
        // them differently.
        return alias() - o.alias();
    }

    @Override
    public String toString() {
        if (s == null) {
            String result = Entities.get(this);

            if (result == null)
                return "#" + id;
            else
                return result;
        } else
            return s.toString(this);
    }


}
