/*
 * Supplies the image string for every token kind as a constant array indexed by kind number, and
 * inherits the parser's kind constants by extending ParserConstants.
 */
package io.genn.world.lang;

import io.genn.world.parser.ParserConstants;

public interface LangDynamics extends ParserConstants {

    /**
     * Entries must stay in kind-number order, since Entities.get(Entity) reads images[kind]
     * directly; inserting or dropping an entry shifts every later image. Unnamed kinds get
     * placeholders such as "<token of kind 2>", and the two quote tokens are stored as quoted
     * literals.
     */
    public static final String[] images
            = {
                "<EOF>", "<WHITE_SPACE>", "<token of kind 2>", "<token of kind 3>",
                "<COMMENT>", "<FORMAL_COMMENT>", "<MULTI_LINE_COMMENT>", "<token of kind 7>",
                "\"\\\"\"", "\"\\\'\"",
                "<INTEGER_LITERAL>", "<DECIMAL_LITERAL>", "<HEX_LITERAL>",
                "<OCTAL_LITERAL>",
                "<FLOATING_LITERAL>", "<DECIMAL_FLOATING_LITERAL>", "<DECIMAL_EXPONENT>",
                "<HEXADECIMAL_FLOATING_LITERAL>", "<HEXADECIMAL_EXPONENT>",
                "<CHARACTER_LITERAL>", "<STRING_LITERAL>",
                "<NAME>", "<TYPE>", "<SYMBOL>",
                "<L_LETTER>", "<U_LETTER>", "<PART_LETTER>", "<PART_SYMBOL>",
                "<LANG>", "<EOS>", "<NULL>", "<UNIQ>", "<SMTH>", "<ALL>", "<SOLVE>",
                "<L_GROUP>", "<R_GROUP>", "<L_SET>", "<R_SET>", "<L_LIST>", "<R_LIST>",
                "<L_TUPLE>", "<R_TUPLE>", "<MIDDLE>", "<DEF>", "<TYP>", "<SUB>", "<L_REL>", "<R_REL>",
                "<AND>", "<OR>", "<FALSE>", "<TRUE>"
            };
}
