/*
 * Maps names to entities both ways through a Guava HashBiMap, so each name has one entity and each
 * entity has one name. Most methods forward straight to that map. The extra overloads get(Entity)
 * and remove(Entity) answer the reverse question through its inverse view. Java's default Map
 * methods are routed back through BiMap, so they keep the one-name-per-entity rule.
 */
package io.genn.world.data;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class Scope implements BiMap<String, Entity>
{
    private final BiMap<String, Entity> names;

    public Scope() {
        names = HashBiMap.create();
    }

    public Scope(Scope other) {
        // The copy gets its own map, so later puts on either scope do not affect the other. The
        // Entity objects themselves are shared.
        names = HashBiMap.create(other.names);
    }

    public boolean contains(Entity value) {
        return names.containsValue(value);
    }

    @Override
    public Set<Entity> values() {
        return names.values();
    }

    /**
     * Gives the same live view as entrySet.
     */
    public Set<Map.Entry<String, Entity>> entries() {
        return names.entrySet();
    }

    @Override
    public Entity put(String name, Entity entity) {
        // Guava's BiMap put throws IllegalArgumentException when the entity is already bound to a
        // different name. Use forcePut to rebind it instead.
        return names.put(name, entity);
    }

    public void putAll(Scope other) {
        // Subject to the same duplicate-entity rule as put, so an entity already named differently
        // here makes the call throw.
        names.putAll(other.names);
    }

    public Entity remove(String name) {
        return names.remove(name);
    }

    public String remove(Entity entity) {
        // Removing through the inverse view deletes the whole pair and returns the name, or null
        // if the entity was unnamed.
        return names.inverse().remove(entity);
    }

    /**
     * Overload choice depends on the static type. An Entity argument declared as Object goes to
     * get(Object), which looks it up as a name and so returns null.
     */
    public String get(Entity named) {
        return names.inverse().get(named);
    }

    /**
     * A String argument lands here rather than in get(Object); both do the same key lookup.
     */
    public Entity get(String name) {
        return names.get(name);
    }

    @Override
    public void clear() {
        names.clear();
    }

    @Override
    public String toString() {
        return "" + names;
    }

    @Override
    public Entity forcePut(String key, Entity value) {
        return names.forcePut(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Entity> map) {
        names.putAll(map);
    }

    @Override
    public BiMap<Entity, String> inverse() {
        // The returned map is a live view, so writes to it change this scope as well.
        return names.inverse();
    }

    @Override
    public int size() {
        return names.size();
    }

    @Override
    public boolean isEmpty() {
        return names.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return names.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return names.containsValue(value);
    }

    @Override
    public Entity get(Object key) {
        return names.get(key);
    }

    @Override
    public Entity remove(Object key) {
        return names.remove(key);
    }

    @Override
    public Set<String> keySet() {
        return names.keySet();
    }

    @Override
    public Set<Map.Entry<String, Entity>> entrySet() {
        return names.entrySet();
    }

    @Override
    public Entity getOrDefault(Object key, Entity defaultValue) {
        return names.getOrDefault(key, defaultValue);
    }

    @Override
    public void forEach(BiConsumer<? super String, ? super Entity> action) {
        BiMap.super.forEach(action);
    }

    @Override
    public void replaceAll(BiFunction<? super String, ? super Entity, ? extends Entity> function) {
        BiMap.super.replaceAll(function);
    }

    @Override
    public Entity putIfAbsent(String key, Entity value) {
        // The inherited default checks get and then calls put, so an entity already named
        // elsewhere still makes it throw.
        return BiMap.super.putIfAbsent(key, value);
    }

    @Override
    public boolean remove(Object key, Object value) {
        return BiMap.super.remove(key, value);
    }

    @Override
    public boolean replace(String key, Entity oldValue, Entity newValue) {
        return BiMap.super.replace(key, oldValue, newValue);
    }

    @Override
    public Entity replace(String key, Entity value) {
        return BiMap.super.replace(key, value);
    }

    @Override
    public Entity computeIfAbsent(String key, Function<? super String, ? extends Entity> mappingFunction) {
        return BiMap.super.computeIfAbsent(key, mappingFunction);
    }

    @Override
    public Entity computeIfPresent(String key, BiFunction<? super String, ? super Entity, ? extends Entity> remappingFunction) {
        return BiMap.super.computeIfPresent(key, remappingFunction);
    }

    @Override
    public Entity compute(String key, BiFunction<? super String, ? super Entity, ? extends Entity> remappingFunction) {
        // Like merge and the other default methods below, this works through get, put and remove,
        // so the bimap's rules apply to every update.
        return BiMap.super.compute(key, remappingFunction);
    }

    @Override
    public Entity merge(String key, Entity value, BiFunction<? super Entity, ? super Entity, ? extends Entity> remappingFunction) {
        return BiMap.super.merge(key, value, remappingFunction);
    }

}
