package io.genn.world.lang;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import io.genn.world.data.Entity;
import io.genn.world.parser.ParserConstants;

/**
 * Keyword entities of the language, each tied to one parser token kind through a bidirectional map
 * so lookups work both ways.
 */
public class Entities {

    /** A simple mapping with tokens images. **/
    private static final BiMap<Integer, Entity> kinds = HashBiMap.create(ParserConstants.tokenImage.length);

    // KEYWORDS
    public static final Entity
            LANG = new Entity(),
            EOS = new Entity(),
            NULL = new Entity(),
            SMTH = new Entity(),
            UNIQ = new Entity(),
            ALL = new Entity(),
            SOLVE = new Entity(),
            DEF = new Entity(),
            TYP = new Entity(),
            SUB = new Entity(),
            REL = new Entity(),
            FALSE = new Entity(),
            TRUE = new Entity(),
            AND = new Entity(),
            OR = new Entity();

    static {
        // KEYWORDS (token kinds)
        kinds.put(28, LANG);
        // Kinds index LangDynamics.images, e.g. 45 is "<TYP>"; binding one entity to two kinds
        // makes the BiMap put throw.
        kinds.put(29, EOS);
        kinds.put(30, NULL);
        kinds.put(32, SMTH);
        kinds.put(31, UNIQ);
        kinds.put(33, ALL);
        kinds.put(34, SOLVE);
        kinds.put(44, DEF);
        kinds.put(45, TYP);
        kinds.put(46, SUB);
        kinds.put(47, REL);
        kinds.put(51, FALSE);
        kinds.put(52, TRUE);
        kinds.put(49, AND);
        kinds.put(50, OR);

    }

    /**
     * Returns null for token kinds that have no keyword entity.
     */
    public static Entity get(int kind) {
        return kinds.get(kind);
    }

    /**
     * Reverse lookup, e.g. TYP gives kind 45 and the image "<TYP>"; entities that are not keywords
     * give null.
     */
    public static String get(Entity entity) {
        Integer kind = kinds.inverse().get(entity);
        if (kind == null) {
            return null;
        }
        return LangDynamics.images[kind];
    }
}
