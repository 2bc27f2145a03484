/*
 * Declares the built-in type entities as shared constants, compared by equals elsewhere; for
 * example, Typing checks STATEMENT and LanguageInference checks PROPERTY, ENTITY and TYPE.
 */
package io.genn.world.lang;

import io.genn.world.data.Entity;

public class Types {

    /**
     * Each constant is its own new Entity; the comments only group declarations, and no subtype
     * relation between them is set here.
     */
    public static final Entity
            ENTITY = new Entity(),
            TYPE = new Entity(),
            PROPERTY = new Entity(),
            
            QUANTIFIER = new Entity(),
            STATEMENT = new Entity(),
            SUGAR = new Entity(),
            
            STRUCTURE = new Entity(),
            EXPRESSION = new Entity(),
            
            // LITERAL
            LITERAL = new Entity(),
            BOOLEAN = new Entity(),
            INTEGER = new Entity(),
            FLOAT = new Entity(),
            CHARACTER = new Entity(),
            STRING = new Entity(),
            
            // COLLECTION
            GROUP = new Entity(),
            COLLECTION = new Entity(),
            SET = new Entity(),
            LIST = new Entity(),
            TUPLE = new Entity();
    
}
