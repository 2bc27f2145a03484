/*
 * Holds the language's keyword entities as shared constants and a two-way map between parser token
 * kinds and them, so a token kind gives its entity and an entity gives the image of its kind. The
 * map is filled once in the static initializer, and get(Entity) uses its inverse to reach
 * LangDynamics.images.
 */
package io.genn.world.lang;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import io.genn.world.data.Entity;
import io.genn.world.parser.ParserConstants;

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
        kinds.put(ParserConstants.LANG, LANG);
        // Kinds index LangDynamics.images, e.g. TYP is "<TYP>"; binding one entity to two kinds
        // makes the BiMap put throw.
        kinds.put(ParserConstants.EOS, EOS);
        kinds.put(ParserConstants.NULL, NULL);
        kinds.put(ParserConstants.SMTH, SMTH);
        kinds.put(ParserConstants.UNIQ, UNIQ);
        kinds.put(ParserConstants.ALL, ALL);
        kinds.put(ParserConstants.SOLVE, SOLVE);
        kinds.put(ParserConstants.DEF, DEF);
        kinds.put(ParserConstants.TYP, TYP);
        kinds.put(ParserConstants.SUB, SUB);
        // REL is bound to the L_REL kind, so its image is that of the opening relation token.
        kinds.put(ParserConstants.L_REL, REL);
        kinds.put(ParserConstants.FALSE, FALSE);
        kinds.put(ParserConstants.TRUE, TRUE);
        kinds.put(ParserConstants.AND, AND);
        kinds.put(ParserConstants.OR, OR);

    }

    /**
     * Returns null for any kind with no keyword entity, such as a literal or bracket kind.
     */
    public static Entity get(int kind) {
        return kinds.get(kind);
    }

    /**
     * Entities outside the map, such as the Types constants, are absent from the inverse and give
     * null; keyword entities index images directly by their kind number.
     */
    public static String get(Entity entity) {
        Integer kind = kinds.inverse().get(entity);
        if (kind == null) {
            return null;
        }
        return LangDynamics.images[kind];
    }
}
