/*
 * Token kind numbers for the world-language parser, paired with a table of display images indexed
 * by the same numbers. Kinds 2, 3 and 7 have images but no named constant.
 */
package io.genn.world.parser;

public interface ParserConstants {

  int EOF = 0;
  int WHITE_SPACE = 1;
  int COMMENT = 4;
  int FORMAL_COMMENT = 5;
  int MULTI_LINE_COMMENT = 6;
  int D_QUOTE = 8;
  int QUOTE = 9;
  int INTEGER_LITERAL = 10;
  int DECIMAL_LITERAL = 11;
  int HEX_LITERAL = 12;
  int OCTAL_LITERAL = 13;
  int FLOATING_LITERAL = 14;
  int DECIMAL_FLOATING_LITERAL = 15;
  int DECIMAL_EXPONENT = 16;
  int HEXADECIMAL_FLOATING_LITERAL = 17;
  int HEXADECIMAL_EXPONENT = 18;
  int CHARACTER_LITERAL = 19;
  int STRING_LITERAL = 20;
  int NAME = 21;
  int TYPE = 22;
  int SYMBOL = 23;
  int L_LETTER = 24;
  int U_LETTER = 25;
  int PART_LETTER = 26;
  int PART_SYMBOL = 27;
  /**
   * LANG through TRUE only have placeholder images of the form "<LANG>". Tokenizer.defined treats
   * an image starting with "<" and an upper-case letter, or with "<token", as not yet defined, so
   * these kinds take their text from the input.
   */
  int LANG = 28;
  int EOS = 29;
  int NULL = 30;
  int UNIQ = 31;
  int SMTH = 32;
  int ALL = 33;
  int SOLVE = 34;
  int L_GROUP = 35;
  int R_GROUP = 36;
  int L_SET = 37;
  int R_SET = 38;
  int L_LIST = 39;
  int R_LIST = 40;
  int L_TUPLE = 41;
  int R_TUPLE = 42;
  int MIDDLE = 43;
  int DEF = 44;
  int TYP = 45;
  int SUB = 46;
  int L_REL = 47;
  int R_REL = 48;
  int AND = 49;
  int OR = 50;
  int FALSE = 51;
  int TRUE = 52;

  /**
   * Indexed by kind, so tokenImage[SYMBOL] is "<SYMBOL>". Quoted entries, such as the one at index
   * 3, name a fixed text instead of a placeholder.
   */
  String[] tokenImage = {
    "<EOF>",
    "<WHITE_SPACE>",
    "<token of kind 2>",
    "\"/*\"",
    "<COMMENT>",
    "\"*/\"",
    "\"*/\"",
    "<token of kind 7>",
    "\"\\\"\"",
    "\"\\'\"",
    "<INTEGER_LITERAL>",
    "<DECIMAL_LITERAL>",
    "<HEX_LITERAL>",
    "<OCTAL_LITERAL>",
    "<FLOATING_LITERAL>",
    "<DECIMAL_FLOATING_LITERAL>",
    "<DECIMAL_EXPONENT>",
    "<HEXADECIMAL_FLOATING_LITERAL>",
    "<HEXADECIMAL_EXPONENT>",
    "<CHARACTER_LITERAL>",
    "<STRING_LITERAL>",
    "<NAME>",
    "<TYPE>",
    "<SYMBOL>",
    "<L_LETTER>",
    "<U_LETTER>",
    "<PART_LETTER>",
    "<PART_SYMBOL>",
    "<LANG>",
    "<EOS>",
    "<NULL>",
    "<UNIQ>",
    "<SMTH>",
    "<ALL>",
    "<SOLVE>",
    "<L_GROUP>",
    "<R_GROUP>",
    "<L_SET>",
    "<R_SET>",
    "<L_LIST>",
    "<R_LIST>",
    "<L_TUPLE>",
    "<R_TUPLE>",
    "<MIDDLE>",
    "<DEF>",
    "<TYP>",
    "<SUB>",
    "<L_REL>",
    "<R_REL>",
    "<AND>",
    "<OR>",
    "<FALSE>",
    "<TRUE>",
  };

}
