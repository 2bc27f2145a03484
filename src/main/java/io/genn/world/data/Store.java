/*
 * Holds a graph of triples in which each statement is itself an Entity, used as an edge of a
 * directed Guava network from subject to object. Its property is kept in a statement-to-property
 * map and in a property-to-statements multimap, and the two must stay in step. Alongside the graph
 * the class keeps, per entity, names, types, values, supertypes, scope membership under the NULL,
 * SMTH and ALL keys, and template instances keyed by parameter lists. statement() reuses an
 * existing identical triple, the querry overloads treat null as a wildcard, and parameterize()
 * reuses or creates instances of a template. merge() folds one entity into another by rewriting
 * all of these structures, and unify() matches statements or lists and reports which variables
 * must be replaced.
 */
package io.genn.world.data;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.graph.EndpointPair;
import com.google.common.graph.MutableNetwork;
import com.google.common.graph.NetworkBuilder;

import io.genn.world.lang.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.grea.antoine.utils.collection.Collections;
import me.grea.antoine.utils.log.Log;
import me.grea.antoine.utils.text.Formater;

import static io.genn.world.lang.Entities.ALL;
import static io.genn.world.lang.Entities.NULL;
import static io.genn.world.lang.Entities.SMTH;
import static io.genn.world.lang.Types.GROUP;
import static io.genn.world.lang.Types.STATEMENT;
import static io.genn.world.lang.Types.TYPE;

/**
 * Scopes form three layers: NULL holds variables, SMTH local definitions and ALL global ones. An
 * entity's parameters are a GROUP entity whose value is the parameter list, and parameterize
 * stores that same list object as the key in the template's instance table.
 */
public class Store {

    // Graph structure
    private final MutableNetwork<Entity, Entity> store = NetworkBuilder.directed().allowsParallelEdges(true).allowsSelfLoops(true).build();

    // Statement => Property
    private final Map<Entity, Entity> statements = new HashMap<>();

    // Property => Triple
    private final Multimap<Entity, Entity> properties = HashMultimap.create();

    // Scope => Entity
    private final Multimap<Entity, Entity> scopes = HashMultimap.create();

    // Entity => Name
    private final Map<Entity, String> names = new HashMap<>();

    // Entity => Type
    private final Map<Entity, Entity> types = new HashMap<>();

    // Type => Supertype
    private final Map<Entity, Entity> subsumptions = new HashMap<>();

    // Entity => Value
    private final Map<Entity, Object> values = new HashMap<>();

    // Template => Instantiation => Instance
    private final Map<Entity, BiMap<List<Entity>, Entity>> instances = new HashMap<>();

    // Instance => Template
    private final Map<Entity, Entity> generals = new HashMap<>();

    // Expression => Parameters => Values
    private final Map<Entity, Entity> parameters = new HashMap<>();

    // => Variables
    private final Set<Entity> variables = new HashSet<>();

    /**
     * Get the first named entity found in scope.
     * @param name the name to look up
     * @return the general form of the entity, or null if none has that name
     */
    public Entity named(String name) {
        // Scopes are searched in the order variables, locals, globals, so a variable shadows a
        // local or global of the same name. Within one scope the HashMultimap gives no order, so
        // which of two same-named entities wins is not fixed.
        for(Entity key : Collections.list(NULL, SMTH, ALL)) {
            for(Entity named : scopes.get(key)) {
                // The name argument must not be null: calling equals on it would throw
                // NullPointerException.
                if(name.equals(name(named))) {
                    // Returns the template rather than the instance when the named entity was
                    // produced by parameterize.
                    return general(named);
                }
            }
        }
        return null;
    }

    public String name(Entity named) {
        return names.get(named);
    }

    /**
     * Set the entities which are going to be defined in this scope.
     *
     * @param scope     The scope entity.
     * @param entities  Collection of entities to declare in this scope.
     */
    public void scope(Entity scope, Collection<Entity> entities) {
        scopes.putAll(scope, entities);
    }

    public void scope(Entity scope, Entity entity) {
        scopes.put(scope, entity);
    }

    public Collection<Entity> scope(Entity scope) {
        return scopes.get(scope);
    }

    public Collection<Entity> scopeOf(Entity entity) {
        // Scans every scope entry, so the cost grows with the total number of scoped entities. The
        // result is a fresh set that the caller may change.
        Collection<Entity> scopeOf = new HashSet<>();
        for(Map.Entry<Entity, Entity> entry : scopes.entries()) {
            if(entry.getValue().equals(entity)) {
                scopeOf.add(entry.getKey());
            }
        }
        return scopeOf;
    }

    /**
     * Globalize the local scope definitions.
     */
    public void global() {
        // removeAll hands back the removed entries, so every local definition moves to the global
        // scope in one step. The variables set is left untouched.
        Collection<Entity> local = scopes.removeAll(SMTH);
        Log.d("Globalizing local scope " + local);
        scopes.putAll(ALL, local);
        // Variable entries are dropped from the NULL scope, but the entities stay in the variables
        // set, so isVariable still reports them.
        scopes.removeAll(NULL);
    }

    public void global(Entity entity) {
        // A variable is never added to the global scope here; it stays in NULL until global()
        // clears that scope.
        if(!isVariable(entity)) {
            scopes.put(ALL, entity);
        }
    }

    public boolean isGlobal(Entity entity) {
        return scopes.containsEntry(ALL, entity);
    }

    public void local(Entity entity) {
        if(!isVariable(entity)) {
            scopes.put(SMTH, entity);
        }
    }

    public boolean isLocal(Entity entity) {
        return scopes.containsEntry(SMTH, entity);
    }

    public void variable(Entity entity) {
        // An entity that becomes a variable leaves both the global and the local scope, so named()
        // finds it only through the NULL scope.
        scopes.remove(ALL, entity);
        scopes.remove(SMTH, entity);
        scopes.put(NULL, entity);
        variables.add(entity);
        Log.d("Introducing variable " + entity);
    }

    public Entity type(Entity typed) {
        return types.get(typed);
    }

    public void type(Entity typed, Entity type) {
        types.put(typed, type);
    }

    public <T> T value(Entity valued) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller, not
        // here.
        return (T) values.get(valued);
    }

    public <T> void value(Entity valued, T value) {
        // Both branches leave the key mapped to the given value; a null value is stored as an
        // explicit mapping.
        if(values.containsKey(valued)) {
            values.replace(valued, value);
        } else {
            values.put(valued, value);
        }
    }

    public Entity subject(Entity statement) {
        // Guava's incidentNodes throws for an edge that is not in the network, so anything that is
        // not a statement yields null instead.
        if(store.edges().contains(statement)) {
            return store.incidentNodes(statement).source();
        }
        return null;
    }

    public Entity property(Entity statement) {
        return statements.get(statement);
    }

    public Entity object(Entity statement) {
        if(store.edges().contains(statement)) {
            return store.incidentNodes(statement).target();
        }
        return null;
    }

    public Entity statement(Entity subject, Entity property, Entity object) {
        // Any null part means no statement is created or found.
        if(subject == null || property == null || object == null) {
            return null;
        }

        // The && short-circuits: if the subject is new, the object is not added here, and addEdge
        // adds it below. The existing edges are searched only when both endpoints were already
        // nodes, since otherwise no edge between them can exist. Calling statement(a, likes, b)
        // twice therefore returns the same entity.
        if(!store.addNode(subject) && !store.addNode(object)) {
            for (Entity statement : store.edgesConnecting(subject, object)) {
                if(property.equals(statements.get(statement))) {
                    return statement;
                }
            }
        }

        // A new statement is registered in the graph, in both property indexes and with type
        // STATEMENT, which the other methods rely on to recognise it as a statement.
        Entity statement = new Entity(this);
        store.addEdge(subject, object, statement);
        statements.put(statement, property);
        properties.put(property, statement);
        type(statement, Types.STATEMENT);
        return statement;
    }

    public void removeStatement(Entity subject, Entity property, Entity object) {
        // Guava's edgesConnecting rejects nodes not in the graph, hence the membership checks.
        // Only the first matching statement is removed; statement() keeps one per triple.
        if(store.nodes().contains(subject) && store.nodes().contains(object)) {
            for (Entity statement : store.edgesConnecting(subject, object)) {
                if(property.equals(statements.get(statement))) {
                    removeStatement(statement);
                    return;
                }
            }
        }
    }

    public void removeStatement(Entity statement) {
        // The subject and object stay in the graph as nodes even when this was their last edge.
        store.removeEdge(statement);
        statements.remove(statement);

        for(Map.Entry<Entity, Entity> entry : properties.entries()) {
            Entity key = entry.getKey();
            Entity value = entry.getValue();
            // The loop breaks right after the multimap changes, so the live entries view is never
            // advanced after a modification.
            if(value.equals(statement)) {
                properties.remove(key, value);
                break;
            }
        }

        types.remove(statement);
    }

    public Collection<Entity> querry(Entity subject, Entity property, Entity object) {
        boolean s = (subject == null);
        boolean p = (property == null);
        boolean o = (object == null);

        // With no constraints, the live edge set of the network is returned, not a copy.
        if(s && p && o) {
            return store.edges();
        }

        Set<Entity> result = new HashSet<>();
        // Picks the narrowest index: both endpoints give the edges between them, only the subject
        // its outgoing edges, only the object its incoming edges, and only the property the
        // property index. For example, querry(a, null, null) returns every statement whose subject
        // is a. Given endpoints must already be graph nodes, as Guava requires.
        if(!s && !o) {
            result.addAll(store.edgesConnecting(subject, object));
        } else if(!s) {
            result.addAll(store.outEdges(subject));
        } else if(!o) {
            result.addAll(store.inEdges(object));
        } else {
            result.addAll(properties.get(property));
        }

        // The property filter runs last, so querry(a, likes, null) keeps only a's outgoing
        // statements whose property is likes.
        if(!p) {
            result.removeIf(t -> !property.equals(statements.get(t)));
        }

        return result;
    }

    public Collection<Entity> querry(Entity entity) {
        boolean e = (entity == null);

        if(e) {
            return store.edges();
        }

        Set<Entity> result = new HashSet<>();
        // Lookup uses the normalized entity. An entity that is not a node gives an empty set
        // instead of Guava's exception.
        if(!store.nodes().contains(entity.normalize())) return result;
        // incidentEdges covers statements where the entity is subject or object; statements that
        // only use it as property are not included.
        result.addAll(store.incidentEdges(entity.normalize()));

        return result;
    }

    public Collection<Entity> querry(Entity entity, Entity property) {
        boolean e = (entity == null);
        boolean p = (property == null);

        if(e && p) {
            return store.edges();
        }

        if(!e) {
            Set<Entity> result = new HashSet<>();
            if(!store.nodes().contains(entity.normalize())) return result;
            result.addAll(store.incidentEdges(entity.normalize()));

            // When property is null the predicate is always false, so nothing is filtered out.
            result.removeIf(t -> !p && !property.equals(statements.get(t)));
            return result;
        } else {
            // With only a property, the live multimap view is returned, so later changes to the
            // store show through it.
            return properties.get(property);
        }
    }

    public boolean contains(Entity subject, Entity property, Entity object) {
        // Both endpoints must be graph nodes for edgesConnecting. Each edge is expected to have a
        // property mapping, since a missing one would make the equals call fail.
        for(Entity statement : store.edgesConnecting(subject, object)) {
            if(statements.get(statement).equals(property)) return true;
        }
        return false;
    }

    /**
     * 'Modelate' is this entity based on the properties of the model entity.
     * @param clay the entity to be modelated
     * @param model the model used as reference.
     */
    public void mold(Entity clay, Entity model) {
        // Basic properties
        Object value = value(model);
        // Name, value and type are copied from the model. A null name is skipped by name(Entity,
        // String), but a null value or type is stored.
        String name = name(model);
        Entity type = type(model);

        value(clay, value);
        name(clay, name);
        type(clay, type);

        // SuperType
        if(TYPE.equals(type)) {
            // If the model has a supertype, the clay gets the same one. Otherwise, if the model is
            // some type's supertype, each such subtype is repointed to the clay. The model's own
            // entries are not removed.
            if(subsumptions.containsKey(model)) {
                subsumptions.put(clay, subsumptions.get(model));
            } else if(subsumptions.containsValue(model)) {
                for(Map.Entry<Entity, Entity> subsumption : subsumptions.entrySet()) {
                    Entity sup = subsumption.getValue();

                    if(model.equals(sup)) {
                        subsumptions.put(subsumption.getKey(), clay);
                    }
                }
            }
        }

        // Generals
        Entity general = general(model);
        // The clay becomes an instance of the model's template, unless that template is the clay
        // itself.
        if(general != null && !general.equals(clay)) {
            addInstance(general, clay);
        }
    }

    public void name(Entity named, String name) {
        // A null name is ignored, so an existing name is never cleared through this method.
        if(name != null) {
            names.put(named, name);
        }
    }

    /**
     *
     * @param sup The supertype
     * @param sub The subtype
     * @return Sub is/extends sup
     */
    public boolean subsumes(Entity sup, Entity sub) {
        // Walks up the supertype chain from sub until it meets sup, or stops at Types.ENTITY. For
        // A→B→ENTITY, subsumes(B, A) moves from A to B and returns true, while subsumes(A, B)
        // reaches ENTITY and returns false. Every chain must end at Types.ENTITY or at sup,
        // because a missing link makes sub null on the next test.
        while(!sub.equals(sup)) {
            if(Types.ENTITY.equals(sub)) return false;

            sub = subsumptions.get(sub);
        }

        return true;

    }

    /**
     * Declare that the subtype extends the supertype.
     *
     * @param sup The supertype
     * @param sub The subtype
     */
    public void subsumption(Entity sup, Entity sub) {
        // Each type has at most one supertype; declaring a second one replaces the first.
        subsumptions.put(sub, sup);
    }

    public Entity supersumption(Entity sub) {
        return subsumptions.get(sub);
    }

    public Entity general(Entity entity) {
        // An entity that other entities name as their template is its own template.
        if(generals.containsValue(entity)) return entity;
        if(generals.containsKey(entity)) return generals.get(entity);

        // Instances recorded only in an instance table, and not in generals, are found by scanning
        // the tables. Anything unrelated to a template is returned unchanged.
        for(Map.Entry<Entity, BiMap<List<Entity>, Entity>> entry : instances.entrySet()) {
            if(entry.getValue().containsValue(entity)) {
                return entry.getKey();
            }
        }

        return entity;
    }

    /**
     * Parameterize a generic entity.
     * @param entity the generic entity.
     * @param parameters the actual arguments of the instance
     * @return the resulting instance based on the entity and the parameters.
     */
    public Entity parameterize(Entity entity, List<Entity> parameters) {
        Entity general = general(entity);

        // The cached instance table is looked up under the template of the template, while new
        // instances are registered under the template itself.
        BiMap<List<Entity>, Entity> global = instances(general(general));
        if(global != null && !global.isEmpty()) {
            Entity unified = global.get(parameters);
            if(unified != null) {
                return unified;
            } else {
                // The BiMap lookup relies on list hash codes. merge rewrites parameter lists in
                // place, which can leave a key in a stale hash bucket, so this linear scan can
                // still find an equal key that get missed.
                for(Map.Entry<List<Entity>, Entity> instance : global.entrySet()) {
                    if(instance.getKey().equals(parameters)) {
                        return instance.getValue();
                    }
                }
            }
        }

        // Instances registered through addInstance or mold appear only in generals, so their
        // signatures are compared here.
        for(Map.Entry<Entity, Entity> entry : generals.entrySet()) {
            Entity key = entry.getValue();
            Entity instance = entry.getKey();

            if(key.equals(general) && parameters.equals(signature(instance))) {
                return instance;
            }
        }

        entity = new Entity(this);

        // The parameter list is wrapped in a new GROUP entity. The same list object also becomes
        // the instance-table key below, so rewriting it in place changes both.
        parameters(entity, group(parameters));
        if(instances(general) == null) {
            instances.put(general, HashBiMap.create());
        }
        instances(general).put(parameters, entity);
        generals.put(entity, general);
        // The new instance takes the template's name, type and value, and mold records it as an
        // instance again through addInstance.
        mold(entity, general);

        return entity;
    }

    /**
     * Parameterize a generic entity.
     * @param entity the generic entity.
     * @param parameters the actual arguments of the instance
     * @return the resulting instance based on the entity and the parameters.
     */
    public Entity parameterize(Entity entity, Entity parameters) {
        // Same lookup and creation as the List overload, but parameters is already an entity whose
        // value must be the parameter list; it is stored as given, without a new group.
        Entity general = general(entity);

        BiMap<List<Entity>, Entity> global = instances(general(general));
        if(global != null && !global.isEmpty()) {
            Entity unified = global.get(value(parameters));
            if(unified != null) {
                return unified;
            } else {
                for(Map.Entry<List<Entity>, Entity> instance : global.entrySet()) {
                    if(instance.getKey().equals(value(parameters))) {
                        return instance.getValue();
                    }
                }
            }
        }

        for(Map.Entry<Entity, Entity> entry : generals.entrySet()) {
            Entity key = entry.getValue();
            Entity instance = entry.getKey();

            if(key.equals(general) && value(parameters).equals(signature(instance))) {
                return instance;
            }
        }

        entity = new Entity(this);

        parameters(entity, parameters);
        if(instances(general) == null) {
            instances.put(general, HashBiMap.create());
        }
        instances(general).put(value(parameters), entity);
        generals.put(entity, general);
        mold(entity, general);

        return entity;
    }

    public boolean isInstance(Entity entity) {
        // True exactly when the entity has an instance table, that is, when it has been
        // parameterized as a template at least once.
        return instances.containsKey(entity);
    }

    public void addInstance(Entity general, Entity instance) {
        // Only generals is updated, not the template's instance table; parameterize finds such
        // instances through its scan of generals.
        generals.put(instance, general);
    }

    public BiMap<List<Entity>, Entity> instances(Entity entity) {
        return instances.get(entity);
    }

    public boolean isVariable(Entity entity) {
        return variables.contains(entity);
    }

    public List<Entity> signature(Entity entity) {
        Entity params = parameters(entity);
        // Null when the entity has no parameters. Otherwise this is the group's own list, so
        // changes to it are visible through the store.
        return (params == null) ? null : value(params);
    }

    public Entity parameters(Entity entity) {
        return parameters.get(entity);
    }

    public void parameters(Entity entity, Entity params) {
        parameters.put(entity, params);
    }

    public Entity parameterOf(Entity variable) {
        for(Map.Entry<Entity, Entity> entry : parameters.entrySet()) {
            // Each stored parameters entity must hold a List, or this loop fails. When several
            // entities list the variable, the one found first in HashMap order is returned.
            for(Entity parameter : (List<Entity>) value(entry.getValue())) {
                if(parameter.equals(variable)) return entry.getKey();
            }
        }
        return null;
    }

    public Entity subjectType(Entity property) {
        // The property's type is expected to be parameterized with [subject type, object type], so
        // index 0 is the subject type and index 1 the object type.
        return signature(type(property)).get(0);
    }

    public Entity objectType(Entity property) {
        return signature(type(property)).get(1);
    }

    public void subjectType(Entity property, Entity subjectType) {
        // The signature list is changed in place, so every property sharing this type sees the new
        // subject type, and any instance-table key that is the same list changes too.
        signature(type(property)).set(0, subjectType);
    }

    public void objectType(Entity property, Entity objectType) {
        signature(type(property)).set(1, objectType);
    }

    public void merge(Entity e1, Entity e2) {
        if(e1 != null && e2 != null && e1.id != e2.id) {
            // Reduce numbers
            // The entity with the higher id is folded into the lower one; merging ids 7 and 3
            // keeps 3.
            Entity source = (e1.id > e2.id) ? e1 : e2;
            Entity target = (e1.id < e2.id) ? e1 : e2;
            // The merge updates, in turn, statement structure, graph edges, template links, names,
            // values and types.
            Log.d("Merging " + source + "#" + source.id + " =>" + target + "#" + target.id);

            // Transform: as a statement
            if(STATEMENT.equals(type(source)) && store.edges().contains(source)) {
                Entity property = statements.remove(source);
                if(property != null) {
                    statements.put(target, property);
                }
                properties.remove(property, source);
                properties.put(property, target);

                // The endpoints are read before the edge is removed, because incidentNodes throws
                // once the edge is gone.
                EndpointPair<Entity> incidentNodes = store.incidentNodes(source);
                store.removeEdge(source);
                if(!store.edges().contains(target)) {
                    store.addEdge(incidentNodes.source(), incidentNodes.target(), target);
                }
            }

            // Transform: as an entity
            else if(store.nodes().contains(source)) {
                // A copy is iterated because removing and re-adding edges would change Guava's
                // live incident-edge view during the loop.
                Set<Entity> incidentEdges = new HashSet<>(store.incidentEdges(source));
                for(Entity statement : incidentEdges) {
                    EndpointPair<Entity> incidentNodes = store.incidentNodes(statement);
                    boolean changed = false;

                    Entity subject = incidentNodes.source();
                    Entity property = property(statement);
                    Entity object = incidentNodes.target();

                    if(subject.equals(source)) {
                        subject = target;
                        changed = true;
                    }
                    // A statement whose property is the source keeps its endpoints; only its
                    // property moves to the target.
                    if(property.equals(source)) {
                        // properties.get returns a live view, so removing the statement from it
                        // also updates the multimap.
                        properties.get(property).remove(statement);
                        properties.put(target, statement);
                        statements.put(statement, target);
                    }
                    if(object.equals(source)) {
                        object = target;
                        changed = true;
                    }

                    // Guava refuses to add an existing edge between different endpoints, so the
                    // statement edge is removed first and then re-added with the same entity
                    // between the new endpoints.
                    if(changed) {
                        store.removeEdge(statement);
                        store.addEdge(subject, object, statement);
                    }
                }
                // Every statement that touched the source as an endpoint has been moved off it, so
                // removing the node drops nothing else.
                store.removeNode(source);
            }

            // Transform: as the property of statements that do not link it
            for(Entity statement : properties.removeAll(source)) {
                statements.put(statement, target);
                properties.put(target, statement);
            }

            // Entity generals
            if(generals.containsKey(source)) {
                // An instance passes its template to the target, replacing any template the target
                // had.
                generals.put(target, generals.remove(source));
            } else if(isVariable(source)) {
                variables.remove(source);
                variables.add(target);

                // Each parameter list containing the variable is rewritten in place, matching by
                // identity; for example [x, v, y] with v merged into w becomes [x, w, y]. The
                // instance tables are not rehashed afterwards.
                for(BiMap<List<Entity>, Entity> instancesOf : instances.values()) {
                    for(List<Entity> params : instancesOf.keySet()) {
                        if(params.contains(source)) {
                            List<Entity> tmp = new ArrayList<>(params);
                            params.clear();
                            for(Entity var : tmp) {
                                params.add((var == source) ? target : var);
                            }
                        }
                    }
                }

            } else {
                BiMap<List<Entity>, Entity> instancesOf = instances(source);
                if(instancesOf != null) {
                    BiMap<List<Entity>, Entity> tmp = HashBiMap.create(instancesOf);
                    for(Map.Entry<List<Entity>, Entity> entry : tmp.entrySet()) {
                        List<Entity> key = entry.getKey();
                        Entity value = entry.getValue();

                        if(value.equals(source)) {
                            instancesOf.remove(key, source);
                            // A BiMap rejects a value already bound to another key, so the target
                            // replaces the source only where it is not yet a value.
                            if (!instancesOf.containsValue(target)) {
                                instancesOf.put(key, target);
                            }
                        }
                    }
                    // The source's instances become the target's.
                    instances.remove(source);
                    // The source's instance table is merged into the target's, and entries the
                    // target already has win. Every instance that named the source as its template
                    // is then repointed.
                    instances.putIfAbsent(target, HashBiMap.create());
                    instancesOf.forEach(instances(target)::putIfAbsent);
                    for(Map.Entry<Entity, Entity> entry : generals.entrySet()) {
                        if(entry.getValue().equals(source)) entry.setValue(target);
                    }
                }
            }

            // Transform: name
            String name = names.remove(source);
            // The target keeps its own name when it has one; the source's name is removed either
            // way.
            if(name != null && !names.containsKey(target)) {
                names.put(target, name);
            }

            // Transform: value
            Object value = value(source);
            // A source value overwrites the target's value. Because it is moved before the copy
            // below, the source key no longer appears in that copy.
            if(value != null) {
                values.put(target, values.remove(source));
            }

            // A copy is iterated because entries are removed and re-added while scanning. Any
            // value equal to the source becomes the target, and lists are rewritten in place, so
            // [a, source, b] becomes [a, target, b].
            Map<Entity, Object> tmp = new HashMap<>(values);
            for(Map.Entry<Entity, Object> entry : tmp.entrySet()) {
                Entity key = entry.getKey();
                value = entry.getValue();

                if(value instanceof Entity && value.equals(source)) {
                    values.remove(key);
                    values.put(key, target);
                }

                if(value instanceof List) {
                    List<Entity> tmpList = new ArrayList<>((List<Entity>) value);
                    ((List) value).clear();
                    for(Object object : tmpList) {
                        if(object instanceof Entity && object.equals(source)) {
                            ((List) value).add(target);
                        } else {
                            ((List) value).add(object);
                        }
                    }
                }
            }

            // Transform: type
            Entity type = type(source);
            // If the source is a type, everything typed by it is retyped to the target. Otherwise
            // the target takes the source's type, overwriting its own.
            if(TYPE.equals(type)) {
                Set<Entity> instancesOf = new HashSet<>();
                for(Map.Entry<Entity, Entity> entry : types.entrySet()) {
                    if(entry.getValue() != null && entry.getValue().equals(source)) {
                        instancesOf.add(entry.getKey());
                    }
                }
                for(Entity instance : instancesOf) {
                    types.put(instance, target);
                }
            } else if(type != null) {
                types.put(target, types.remove(source));
            }

            // Bind
            source.bind(target);
        }
    }

    /**
     * Every statement of the store, one a line.
     */
    @Override
    public String toString() {
        String result = "";
        // One line per statement, in the network's edge order.
        for(Entity statement : store.edges()) {
            result += toString(statement) + "\n";
        }
        return result;
    }

    public String toString(Entity... entities) {
        String result = "";

        if(entities == null) return result;
        for(Entity entity : entities) {
            if (entity == null) continue;
            // Each entity is normalized before any lookup, so it is rendered by its normalized
            // form.
            entity = entity.normalize();

            // A statement is written as subject, property and object joined without separators. A
            // part that is the statement itself is shown as "#" plus its id.
            if(STATEMENT.equals(type(entity)) && store.edges().contains(entity)) {
                Entity subject = subject(entity);
                result += (subject != entity) ? subject : "#" + entity.id;
                Entity property = property(entity);
                result += (property != entity) ? property : "#" + entity.id;
                Entity object = object(entity);
                result += (object != entity) ? object : "#" + entity.id;
            } else {
                String name = name(entity);
                // An unnamed entity with a value is shown by that value, with collections in
                // parentheses. Otherwise its name, or "#" plus its id, is followed by its
                // parameters entity and a space.
                if((name == null || name.isEmpty()) && value(entity) != null) {
                    if(value(entity) instanceof Collection) {
                        result += "(" + Formater.toString((Collection) value(entity)) + ")";
                    } else {
                        result += value(entity).toString();
                    }
                } else {
                    name = (name == null) ? "#" + entity.id : name;
                    toString(type(entity));
                    Entity parameters = parameters(entity);
                    result += name + ((parameters == null) ? "" : parameters ) + " ";
                }
            }
        }

        return result;
    }

    /**
     * Returns a map from variables on the target side to what they stand for, an empty map when no
     * binding is needed, or null when unification fails. Only target-side variables are bound.
     */
    public Map<Entity, Entity> unify(Entity source, Entity target) {
        Map<Entity, Entity> replacements = new HashMap<>();

        if(source.equals(target)) return replacements;
        if(isVariable(target)) {
            replacements.put(target, source);
            return replacements;
        }


        // Statements unify part by part; if any part fails, the whole fails. For example, unifying
        // (a likes b) with (X likes b), where X is a variable, gives {X: a}, and the likes and b
        // parts give empty maps.
        if(STATEMENT.equals(type(source)) && STATEMENT.equals(type(target))) {
            Map<Entity, Entity> subject = unify(subject(source), subject(target));
            Map<Entity, Entity> property = unify(property(source), property(target));
            Map<Entity, Entity> object = unify(object(source), object(target));

            if(subject == null || property == null || object == null) {
                return null;
            } else {
                return Collections.concat(subject, property, object);
            }
        } else if(value(source) instanceof Collection && value(target) instanceof Collection) {
            // Entities whose values are both collections unify element by element.
            return unify((Collection<Entity>) value(source), (Collection<Entity>) value(target));
        }

        return null;
    }

    public Map<Entity, Entity> unify(Collection<Entity> sources, Collection<Entity> targets) {
        Map<Entity, Entity> replacements = new HashMap<>();

        Iterator<Entity> sourcesIt = sources.iterator();
        Iterator<Entity> targetsIt = targets.iterator();
        // Pairs stop at the shorter collection, so extra elements on either side are ignored. A
        // variable bound twice keeps its later binding.
        while(sourcesIt.hasNext() && targetsIt.hasNext()) {
            Entity source = sourcesIt.next();
            Entity target = targetsIt.next();

            Map<Entity, Entity> unify = unify(source, target);
            if(unify == null) return null;
            replacements.putAll(unify);
       }

       return replacements;
    }

    private Entity group(List<Entity> value) {
        // The list object itself becomes the group's value, so anyone holding the list sees
        // changes made through the store.
        Entity group = new Entity(this);
        value(group, value);
        type(group, GROUP);
        return group;
    }


}
