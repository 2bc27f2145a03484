/*
 * Source that feeds the language definition file /lang.w, loaded as a classpath resource, through
 * a parser tied to the flow. Parsing happens in provide, after which the symbols gathered by the
 * tokenizer replace the empty initial set.
 */
package io.genn.world.lang;

import io.genn.world.CompilationException;
import io.genn.world.Flow;
import io.genn.world.Source;
import io.genn.world.parser.ParseException;
import io.genn.world.parser.Parser;
import io.genn.world.parser.Tokenizer;

import java.util.HashSet;
import java.util.Set;

public class Initializer extends Source {
    
    public boolean lang = false;
    
    private final Parser parser;
    
    public Set<String> symbols;
    
    public Initializer(Flow flow) throws LangException {
        super(flow);
        parser = new Parser(getClass().getResourceAsStream("/lang.w"),flow);
        // Stays empty until provide runs, so earlier readers see no symbols.
        symbols = new HashSet();
    }
    
    @Override
    public void provide() throws CompilationException {
        
        try {
            parser.parse();
            // Relies on the parser's token source being a Tokenizer; the cast fails otherwise.
            symbols = ((Tokenizer) parser.token_source).symbols;
        } catch (ParseException ex) {
            // Parse errors are rewrapped with the file tag INIT so they report against the
            // language file.
            LangException throwing = new LangException("Error while parsing language file !",ex);
            throwing.file = "INIT";
            throw throwing;
        }
    }
    
}
