/*
 * Checks and narrows types so that a statement's subject and object fit its property. type sends
 * statements whose property is not DEF to affect. affect compares types pairwise with infer and
 * writes the chosen type onto the side infer names. A mismatch raises an InferenceException naming
 * both type pairs.
 */
package io.genn.world.inferer;

import io.genn.world.Flow;
import io.genn.world.Step;
import io.genn.world.data.Entity;
import io.genn.world.lang.Entities;
import io.genn.world.lang.Types;

import java.util.Collection;
import java.util.List;

public class TypeInference extends Step {

    protected TypeInference() {
    }

    public TypeInference(Flow flow) {
        super(flow);
    }

    public void type(Entity entity) throws InferenceException {
        if (Types.STATEMENT.equals(s.type(entity))) {

            statement(s.subject(entity), s.property(entity), s.object(entity));

        } else if (s.subsumes(Types.COLLECTION, s.type(entity))) {

            collection(s.signature(s.type(entity)), s.value(entity));

        }
    }

    private void statement(Entity subject, Entity property, Entity object) throws InferenceException {

        if (Entities.DEF.equals(property)) {

            definition(subject, object);

        } else if (!affect(subject, property, object)) {

            throw new InferenceException("Property "+s.name(property)+" of type "+s.subjectType(property)+s.name(Entities.REL)+s.objectType(property)+" can't be casted to "+s.type(subject)+s.name(Entities.REL)+s.type(object));

        }
    }

    private void definition(Entity subject, Entity object) {
        affect(subject, object);
    }

    private void collection(List<Entity> parameters, Collection<Entity> content) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

     /**
      * A null type counts as unknown: two unknowns, or unknown against Types.QUANTIFIER, give
      * EQUIV; otherwise LEFT when only minor is known and RIGHT when only major is. With both
      * known, LEFT means minor subsumes major, RIGHT the reverse, and NONE neither.
      */
     public Affectation infer(Entity major, Entity minor) {
        if (major == null)
            return minor == null || Types.QUANTIFIER.equals(minor) ? Affectation.EQUIV : Affectation.LEFT;
        if (minor == null)
            return Types.QUANTIFIER.equals(major) ? Affectation.EQUIV : Affectation.RIGHT;

        if (major.equals(minor)) {
            return Affectation.EQUIV;
        }

        if (s.subsumes(minor, major))
            return Affectation.LEFT;
        if (s.subsumes(major, minor))
            return Affectation.RIGHT;

        return Affectation.NONE;
    }

    public boolean compatible(Entity left, Entity right) {
        // Same pattern as affect but on both supersumptions, recording a subsumption via
        // s.subsumption instead of setting types; NONE means incompatible.
        switch (infer(s.supersumption(left), s.supersumption(right))) {
            case EQUIV:
                break;
            case RIGHT:
                s.subsumption(s.supersumption(left), right);
                break;
            case LEFT:
                s.subsumption(s.supersumption(right), left);
                break;
            default:
                return false;
        }

        return true;
    }

    private void affect(Entity subject, Entity object) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean affect(Entity left, Entity property, Entity right) {
        // LEFT copies the second argument's type onto the first, RIGHT the reverse, so a known
        // type fills an unknown one. NONE returns false, but a subject retyped by the first check
        // stays retyped.
        switch (infer(s.type(left), s.subjectType(property))) {
            case EQUIV:
                break;
            case RIGHT:
                s.subjectType(property, s.type(left));
                break;
            case LEFT:
                s.type(left, s.subjectType(property));
                break;
            default:
                return false;
        }

        switch (infer(s.objectType(property), s.type(right))) {
            case EQUIV:
                break;
            case RIGHT:
                s.type(right, s.objectType(property));
                break;
            case LEFT:
                s.objectType(property, s.type(right));
                break;
            default:
                return false;
        }

        return true;
    }

    public enum Affectation {
        NONE,
        RIGHT,
        LEFT,
        EQUIV;

        Affectation and(Affectation other) {
            // ANDs the two ordinals: EQUIV (3) keeps the other value, and RIGHT (1) with LEFT (2)
            // gives 0, NONE.
            return values()[(this.ordinal() & other.ordinal()) % values().length];
        }
    }
}
