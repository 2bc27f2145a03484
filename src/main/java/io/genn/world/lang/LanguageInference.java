package io.genn.world.lang;

import io.genn.world.CompilationException;
import io.genn.world.Flow;
import io.genn.world.Step;
import io.genn.world.data.Entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class LanguageInference extends Step {

    /**
     * Rejects duplicates with IllegalStateException so each keyword is defined only once; define
     * turns this into a LangException.
     */
    private Set<Entity> defined = new HashSet() {
        
        @Override
        public boolean add(Object e) {
            if(super.add(e)==false) throw new IllegalStateException("Cannot insert existing element.");
            return true;
        }
    };
    
    protected LanguageInference() {
    };

    public LanguageInference(Flow flow) {
        super(flow);
    }

    public Entity define(Entity entity) throws CompilationException {
        // Only keyword entities are stored, so this returns at once when a keyword itself is
        // passed in.
        if(defined.contains(entity)) return entity;
        try {
            // self definition is type definition
            if (s.contains(entity, entity, entity)) {
                s.mold(entity, Entities.DEF);
                defined.add(Entities.DEF);
                return Entities.DEF;
            }

            // definition of type of property points to type definition
            if (Types.PROPERTY.equals(s.type(entity))
                    && Types.ENTITY.equals(s.subjectType(entity))
                    && Types.TYPE.equals(s.objectType(entity))) {
                s.mold(entity, Entities.TYP);
                defined.add(Entities.TYP);
                return Entities.TYP;
            }

            // definition of boolean is matter of NULL value only
            List<Entity> parameters = s.signature(entity);
            // Without parameters, or without a first parameter typed ENTITY, nothing is inferred.
            if (parameters == null || parameters.isEmpty() || !Types.ENTITY.equals(s.type(parameters.get(0)))) {
                return entity;
            }
            Entity parameter = parameters.get(0);
            // Once DEF is known, a one-parameter entity is read as the NULL and boolean
            // definition, which needs its DEF statement.
            if(defined.contains(Entities.DEF) && parameters.size()==1) {
                return booleanDefinition(entity, parameter);
            }
            
            // any neutral entity becomes SMTH if its definition involves NULL and its second parameter is 0
            Collection<Entity> querry = s.querry(entity, Entities.DEF);
            // Only the first DEF statement about the entity is used; with none, nothing is
            // inferred.
            if(querry.isEmpty()) return entity;
            
            Entity statement = querry.iterator().next();
            Entity subject = s.subject(statement);
            Entity object = s.object(statement);
            if((subject.equals(Entities.NULL) || object.equals(Entities.NULL)) 
                    && parameters.size() == 2 
                    && s.value(parameters.get(1)) == Integer.valueOf(0)) {
                s.type(entity, Types.QUANTIFIER);
                s.mold(entity, Entities.SMTH);
                defined.add(Entities.SMTH);
                return Entities.SMTH;
            }

        } catch (IllegalStateException ex) {
            throw new LangException("Entity already defined !",ex);
        }
        return entity;
    }

    /**
     * Molds the entity as NULL, then the subject and object of its DEF statement as FALSE and
     * TRUE. Where either is the entity itself, the parameter takes its place. For example, with a
     * subject equal to the entity, the parameter becomes FALSE.
     */
    private Entity booleanDefinition(Entity entity, Entity parameter) throws LangException {
        // type and mold NULL
        s.type(entity, Types.QUANTIFIER);
        s.mold(entity, Entities.NULL);
        defined.add(Entities.NULL);
        
        // get def entity linking parameter to NULL
        Entity def;
        try {
            // A NULL definition needs at least one DEF statement; otherwise it fails as malformed.
            def = s.querry(entity, Entities.DEF).iterator().next();
        } catch (NoSuchElementException ex) {
            throw new LangException("Boolean definition malformed !",ex);
        }
        
        // if def entity contains NULL as subject or object, use parameter instead
        Entity false_ = s.subject(def);
        Entity true_ = s.object(def);
        false_ = false_.equals(entity) ? parameter : false_;
        true_ = true_.equals(entity) ? parameter : true_;
        
        // type and mold FALSE and TRUE
        s.type(false_, Types.BOOLEAN);
        s.mold(false_, Entities.FALSE);
        defined.add(Entities.FALSE);
        
        s.type(true_, Types.BOOLEAN);
        s.mold(true_, Entities.TRUE);
        defined.add(Entities.TRUE);
        
        return Entities.NULL;
    }
}
