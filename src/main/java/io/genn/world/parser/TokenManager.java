package io.genn.world.parser;

/**
 * Source of tokens for the parser, handed over one at a time.
 */
public interface TokenManager {

   /** Get the next Token. */
public Token getNextToken();

}
