/*
 * Turns source text into a linked chain of Token objects and infers from the text which symbols
 * act as language marker, statement end, bracket pairs and separator. Each lookahead skips
 * comments and whitespace, appends EOF at the end, appends the first pattern match at the cursor,
 * then breaks punctuation runs into known symbols and retags them. The first word or symbol
 * becomes LANG and the next becomes EOS. New symbols next to a name or type are collected over one
 * statement and paired from the outside in. Inferred texts are stored in the images table.
 */
package io.genn.world.parser;

import static io.genn.world.parser.ParserConstants.*;

import com.google.common.base.CharMatcher;

import io.genn.world.lang.LangDynamics;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.grea.antoine.utils.log.Log;
import me.grea.antoine.utils.text.Escaper;

public class Tokenizer implements TokenManager, LangDynamics {

  private final Deque<String> delimiters;
  private CharSequence input;
  /**
   * cursor is the offset of the next unread char, line counts from 1, and lineBegin is the offset
   * where the current line starts, so a column is cursor - lineBegin + 1.
   */
  private int cursor, line, lineBegin;
  private final List<Matcher> skips;
  private Map<Matcher, Integer> matchers;
  private Horizon horizon;
  public final Set<String> symbols;

  /**
   * The lookbehind/lookahead splits on both sides of the symbol and keeps it: "+=" split around
   * "=" gives "+" and "=".
   */
  public static final String WITH_DELIMITER = "((?<=%1$s)|(?=%1$s))";
  /**
   * Index of the next free Delimiter pair. It is static, so every Tokenizer shares it, and it only
   * grows.
   */
  private static int currentDelimiter = 0;

  public enum Delimiter {
    GROUP(L_GROUP, R_GROUP),
    SET(L_SET, R_SET),
    LIST(L_LIST, R_LIST),
    TUPLE(L_TUPLE, R_TUPLE);

    public final int left, right;

    Delimiter(int left, int right) {
      this.left = left;
      this.right = right;
    }
  }

  private class Horizon {

    public Token previous, current;

    public Horizon() {
      current = Token.newToken(-1);
      previous = Token.newToken(-1);
      previous.next = current;
    }

    public Horizon(Token previous, Token current) {
      this.previous = previous;
      this.current = current;
    }

    public Horizon(Horizon other) {
      this(other.previous, other.current);
    }

    /**
     * The first SYMBOL, NAME or TYPE text, unless it follows a string literal, becomes LANG; a
     * later one becomes EOS while EOS is still undefined.
     */
    public Token next(int kind, String string) {
      if (kind == SYMBOL || kind == NAME || kind == TYPE) {
        if (!defined(LANG) && current.kind != STRING_LITERAL) {
          define(LANG, string);
        } else if (!defined(EOS)) {
          define(EOS, string);
        }
      }

      Token next = Token.newToken(kind, string);
      // match() appends before it moves the cursor, so this is the match start; endColumn is one
      // past the last char.
      next.beginColumn = cursor - lineBegin + 1;
      next.beginLine = line;
      next.endLine = line;
      next.endColumn = next.beginColumn + string.length();

      current.next = next;
      previous = current;
      current = next;
      return next;
    }
    public String toString() {
      return previous + " => " + current;
    }
  }

  public Tokenizer(InputStream stream) {
    // "\\A" reads the whole stream as one string; an empty stream gives the empty string.
    this(new Scanner(stream).useDelimiter("\\A").tokens().findFirst().orElse(""));
  }

  /**
   * input is set first because every skip and match Matcher is bound to it.
   */
  public Tokenizer(String string) {
    this.input = string;
    cursor = 0;
    line = 1;
    lineBegin = 0;
    delimiters = new ArrayDeque<>();
    symbols = new HashSet<String>() {{
      for (int i = 0; i < images.length; i++) {
        if (defined(i)) {
          add(image(i));
        }
      }
    }};
    skips = new ArrayList<Matcher>() {
      public void add(String expression) {
        super.add(Pattern.compile(expression).matcher(input));
      }
    {
      add("\\/\\/[^\\r\\n]*");// single line
      add("/\\*[^*]*\\*+(?:[^/*][^*]*\\*+)*/");// multiline
      add("\\s");// whitespace
    }};
    matchers = new LinkedHashMap<Matcher, Integer>() {
      public void put(String expression, int token) {
        super.put(Pattern.compile(expression).matcher(input), token);
      }
    {
      put("\"(\\\\\"|[^\"])*\"",                               STRING_LITERAL);
      put("'(\\\\'|[^'])*'",                                   CHARACTER_LITERAL);
      put("(0[xX][0-9a-fA-F]*(\\.([0-9a-fA-F]+|[pP][+-]?\\d+)))|(\\d+\\.\\d+)", FLOATING_LITERAL);
      put("(0[xX][0-9a-fA-F]*)|\\d+",                          INTEGER_LITERAL);
      put("[a-z][A-Za-z]*",                                    NAME);
      put("[A-Z][A-Za-z]*",                                    TYPE);
      put("[!-/:-@\\[-`{-~]+",                                 SYMBOL);
    }};
    horizon = new Horizon();
  }

  /**
   * Returns the first token appended after the old tail. Once EOF is in the chain nothing more is
   * appended, so later calls return null.
   */
  @Override
  public Token getNextToken() {
    Token old = horizon.current;
    lookahead();
    return old.next;
  }

  /**
   * delimiter() calls this so the rest of the statement is tokenized before candidates are paired.
   * The nested lookaheads can add more candidates.
   */
  public void loadStatement(Token from) {
    Token it = from;
    // EOS must already be defined; this reads ahead until a token contains its text, or to the end.
    while (it.kind != EOF && !it.image.contains(image(EOS))) {
      if (it.next == null) {
        lookahead();
      }
      it = it.next;
    }
  }

  /**
   * skip() runs before eof() so trailing whitespace or comments still end in EOF, and split()
   * refines the token that match() just appended.
   */
  public void lookahead() {
    skip();
    eof();
    match();
    split();
  }

  public boolean defined(int kind) {
    // Placeholders such as "<EOS>" or "<token of kind 2>" count as undefined; quoted or inferred
    // text counts as defined.
    return !images[kind].matches("^<([A-Z]|token).*");
  }

  public String image(int kind) {
    String image = images[kind];
    if (image == null) {
      return "";
    }

    image = Escaper.unescape(image);

    if (image.startsWith("\"")) {
      return image.substring(1, image.length() - 1);
    }
    return image;
  }

  private void define(int kind, String image) {
    if (defined(kind)) {
      return;
    }
    Log.v("Infered Token : " + images[kind] + " => " + image);
    images[kind] = image;
  }

  private void define(String left, String right) {
    // After four pairs every Delimiter is used up and any further pair throws.
    if (currentDelimiter < Delimiter.values().length) {
      define(Delimiter.values()[currentDelimiter].left,  left);
      define(Delimiter.values()[currentDelimiter].right, right);
      currentDelimiter++;
    } else {
      throw new ArrayIndexOutOfBoundsException("No more free delimiters for "
              + "\"" + left + "\" and \"" + right + "\"");
    }
  }

  private void skip() {
    int old;
    // Repeats until a whole pass consumes nothing, so alternating comments and whitespace are all
    // skipped. find(cursor) searches forward, hence the start check.
    do {
      old = cursor;
      for (Matcher matcher : skips) {
        if (matcher.find(cursor) && matcher.start() == cursor) {
          int lines = CharMatcher.is('\n').countIn(matcher.group());
          if (lines > 0) {
            line += lines;
            lineBegin = matcher.start() + 1 + matcher.group().lastIndexOf("\n");
          }
          cursor = matcher.end();
        }
      }
    } while (old != cursor);
  }

  private void eof() {
    if (input.length() <= cursor && horizon.current.kind != EOF) {
      horizon.next(EOF, "");
    }
  }

  private void match() {
    // Patterns are tried in insertion order and the first one matching exactly at the cursor wins,
    // so "1.5" is one FLOATING_LITERAL rather than INTEGER "1". A punctuation run such as ");" is
    // one SYMBOL that split() later breaks apart.
    for (Map.Entry<Matcher, Integer> entry : matchers.entrySet()) {
      Matcher matcher = entry.getKey();

      if (matcher.find(cursor) && matcher.start() == cursor) {
        horizon.next(entry.getValue(), matcher.group());
        cursor = matcher.end();
        // A string or character literal may span lines.
        int lines = CharMatcher.is('\n').countIn(matcher.group());
        if (lines > 0) {
          line += lines;
          lineBegin = matcher.start() + 1 + matcher.group().lastIndexOf("\n");
        }
        return;
      }
    }
    // No pattern covers the character at the cursor.
    if (cursor < input.length()) {
      throw new TokenMgrError(false, 0, line, cursor - lineBegin + 1, "", input.charAt(cursor), TokenMgrError.LEXICAL_ERROR);
    }
  }

  private List<String> split(String image) {
    List<String> split = new ArrayList<>();
    split.add(image);
    // Each known symbol in turn cuts every piece that is not already a known symbol. With "(" and
    // ";" known, "(;" gives "(" and ";", and "(#" gives "(" and "#". Cut order follows set
    // iteration.
    for (String symbol : symbols) {
      List<String> stack = new ArrayList<>();
      for (String string : split) {
        if (!symbols.contains(string)
          && string.contains(symbol)) {

          stack.addAll(Arrays.asList(string.split(
            String.format(WITH_DELIMITER, Pattern.quote(symbol)))
          ));
        } else {
          stack.add(string);
        }
      }
      split = stack;
    }
    return split;
  }

  private void split() {
    if (horizon.current.kind == SYMBOL) {
      List<String> split = split(horizon.current.image);
      if (split.size() == 1) {
        if (!symbols.contains(horizon.current.image)
          && (horizon.current.image != null
          && !horizon.current.image.isEmpty())) {
            if (symbols.add(horizon.current.image)) {
              color(horizon.current);
              delimiter(horizon);
            }
        } else {
          color(horizon.current);
        }
      } else {
        // Stepping back to previous unlinks the combined token, because the next append overwrites
        // previous.next.
        horizon.current = horizon.previous;
        List<Horizon> newSymbols = new ArrayList<>();
        for (String symbol : split) {
          horizon.next(SYMBOL, symbol);
          if (symbols.add(symbol)) {
            // A snapshot keeps each new piece with its left neighbour. delimiter() runs only after
            // all pieces are in the chain.
            newSymbols.add(new Horizon(horizon));
          } else {
            color(horizon.current);
          }
        }
        for (Horizon newSymbol : newSymbols) {
          delimiter(newSymbol);
        }
      }
    }
  }

  private void delimiter(Horizon horizon) {
    Token previous = horizon.previous;
    Token current  = horizon.current;

    // kind > 0 excludes EOF and the kind -1 placeholders. Nothing is inferred until EOS is known.
    if (current.kind > 0
      && current.kind != EOS
      && defined(EOS)) {
        if (current.image.equals(image(EOS))) {
          current.kind = EOS;
          return;
        }
        // A delimiter must touch a name or a type on at least one side
        if (previous.kind != NAME
                && previous.kind != TYPE) {
          // The right neighbour may not be tokenized yet, so one more lookahead is run.
          if (current.next == null) {
            lookahead();
          }
          if (current.next.kind != NAME
                  && current.next.kind != TYPE) {
            return;
          }
        }
        delimiters.addLast(current.image);
        loadStatement(current);

        // Pairs candidates from the outside in: "(", "|", ")" makes "(" and ")" the next Delimiter
        // pair and "|" becomes MIDDLE.
        if (delimiters.size() > 1) {
          while (delimiters.size() > 1) {
            define(delimiters.removeFirst(), delimiters.removeLast());
          }
          if (!delimiters.isEmpty()) {
            define(MIDDLE, delimiters.pop());
          }
        }

        delimiters.clear();
        color(current);
    }
  }

  private void color(Token token) {
    // The lowest defined kind whose image equals the token text wins, so once L_GROUP is "(", a
    // "(" symbol becomes L_GROUP.
    for (int i = 0; i < images.length; i++) {
      String image = image(i);
      if (image.equals(token.image)) {
        if (defined(i)) {
          token.kind = i;
          return;
        }
      }
    }
  }
}
