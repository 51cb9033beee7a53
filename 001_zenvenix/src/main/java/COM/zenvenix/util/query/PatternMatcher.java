package COM.zenvenix.util.query;

import COM.zenvenix.util.CharIterator;
import COM.zenvenix.util.StringCharIterator;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Pattern matching engine.
 *
 * <p>
 *
 * Query strings are case-sensitive with case-insensitive matching available
 * using an escape operator at the start of the string, and supports the
 * following special characters:
 *
 * <ul>
 *
 * <li> <code>?</code> matches any single character.
 *
 * <li> <code>*</code> matches any series of zero or more characters.
 *
 * <li> <code>&amp;c</code> matches the character <code>c</code> where <code>c</code> is one of <code>?</code>, <code>*</code>,
 * <code>&amp;</code>, <code>[</code>, <code>]</code>, <code>(</code>, <code>)</code> or <code>|</code>.
 *
 * <li> <code>&amp;i</code> for case-insensitive query strings.  The <code>&amp;i</code> operator must appear at the
 * start of the string.
 *
 * </ul>
 *
 * All other characters, wherever they appear, stand for themselves, and will
 * match themselves and only themselves.  The characters <code>[</code>, <code>]</code>,
 * <code>(</code>, <code>)</code> and <code>|</code> <i>must</i> be quoted using <code>&amp;</code>.
 *
 */

public final class PatternMatcher {
  public static final char ONE_CHAR = '?';
  public static final char MANY_CHARS = '*';
  public static final char ESCAPE_CHAR = '&';
  public static final char CASE_INSENSITIVE_ESCAPE_CHAR = 'i';
  public static final char[] CHARS_NEEDING_ESCAPE = {ONE_CHAR, MANY_CHARS, ESCAPE_CHAR, '[', ']', '(', ')', '|'};
  public static final char[] CHARS_ILLEGAL_UNESCAPED = {'[', ']', '(', ')', '|'};

  /**
   * Pattern inputs share one int space with literal characters. ONE_INPUT is 0x10000 (65536), one
   * past the largest char, and MANY_INPUTS is 131072, so neither can equal an escaped '?' (63) or
   * '*' (42). ILLEGAL_INPUT (-1) marks a pattern character that produced no input.
   */
  static final int ONE_INPUT = '\uffff' + 1;
  static final int MANY_INPUTS = 2 * ONE_INPUT;
  static final int ILLEGAL_INPUT = -1;

  /**
   * Deterministic finite-state automaton
   */
  DFA dfa;
  private boolean caseInsensitive;

  /**
   * When this property is set, debugging output is provided for all
   * query match operations.
   */
  static boolean debug =
    Boolean.getBoolean("COM.zenvenix.util.query.PatternMatcher.debug");

  /**
   * Reused iterator for matching strings.
   */
  private StringCharIterator stringCharIterator;

  /**
   * Construct a matcher for patterns using the above pattern operators.
   * The matcher's <code>match(String)</code> method will return <code>true</code>
   * if the specified string matches the specified query pattern.  The match
   * is case sensitive unless the pattern starts with the
   * case-insensitivity escape sequence: '&i'.
   *
   * @param pattern Query expression.  If <code>null</code>, no <code>match</code>
   * operation will ever succeed.
   * @exception InvalidPatternException the specified query pattern isn't valid.
   */

  public PatternMatcher (String pattern) {
    // A null pattern leaves dfa null, and both match methods then return false for every text.
    if (pattern != null) {
      int[] inputs = parse(pattern);
      dfa = new DFA(inputs, isCaseInsensitive(pattern));
    }
  }

  /**
   * Return the constant prefix contained in the given pattern,
   * or <code>null</code> if the pattern is <code>null</code>.  Note
   * that the returned prefix may end with an escaped pattern
   * character, which needs to be escaped again to be included in a query
   * expression.
   * @param pattern a pattern
   * @return the constant prefix
   */

  public static String constantPrefix (String pattern) {
    // A null pattern gives a null prefix; any other pattern goes through parse, so an invalid one
    // throws here as in the constructor.
    if (pattern == null) {
      return null;
    }
    //
    // Parse the pattern string
    //
    int[] inputs = parse(pattern);
    boolean caseInsensitive = isCaseInsensitive(pattern);
    int length = inputs.length;
    //
    // Find and concatenate the constant prefix
    //
    StringBuffer result = new StringBuffer();
    // The prefix ends at the first '?' or '*' input. Escaped characters are plain inputs by now,
    // so "ab&*c*" yields "ab*c".
    for (int i = 0; i < length; i++) {
      int input = inputs[i];
      if (input == ONE_INPUT || input == MANY_INPUTS) {
        break;
      }
      char ch = (char)input;
      // The inputs of a case-insensitive pattern are already lowercase. Of the lower and upper
      // case codes, the smaller one is kept, so "&iab*" gives "AB".
      if (caseInsensitive) {
        char ch2 = Character.toUpperCase(ch);
        if (ch2 < ch) {
          ch = ch2;
        }
      }
      result.append(ch);
    }
    return result.toString();
  }

  /*
   * String representation of given input.
   */
  static String inputString (int input) {
    if (input == ONE_INPUT) {
      return "ONE";
    } else if (input == MANY_INPUTS) {
      return "MANY";
    } else if (input < 256) {
      return new StringBuffer(" '").append((char)input).append('\'').toString();
    } else {
      return new StringBuffer("'\\u").append(Integer.toHexString(input)).append('\'').toString();
    }
  }

  /*
   * Return TRUE if the specified pattern expression starts with the case
   * insensitive escape sequence: '&i'.
   */

  static boolean isCaseInsensitive (String pattern) {
    // Its callers run parse first, and parse rejects "&i" anywhere but the first two characters,
    // so this test and parse always agree.
    if (pattern != null &&
        pattern.length() >= 2 &&
        pattern.charAt(0) == ESCAPE_CHAR &&
        pattern.charAt(1) == CASE_INSENSITIVE_ESCAPE_CHAR) {
      return true;
    }
    return false;
  }

  /**
   * Main program for testing.
   * The first argument is used as a pattern, and all subsequent arguments
   * are tested with the pattern matcher.
   */
  public static void main (String args[]) {
    // At least one argument is required; args[0] is read without a check.
    System.out.println(new StringBuffer("Pattern:\n  ").append(args[0]).toString());
    PatternMatcher matcher;
    try {
      matcher = new PatternMatcher(args[0]);
    } catch (InvalidPatternException exception) {
      System.out.println(new StringBuffer("Invalid pattern:\n  ").append(exception.getMessage()).toString());
      return;
    }
    if (args.length == 1) {
      return;
    }
    System.out.println("Match results:");
    for (int i = 1; i < args.length; i++) {
      System.out.println(new StringBuffer("  ").append(args[i]).append(" => ").append(matcher.match(args[i])).toString());
    }
  }

  /**
   * Matches the specified query pattern against the specified character stream.
   */
  public boolean match (CharIterator it) {
    //
    // Debugging
    //
    if (debug) {
      System.err.println("Debug matcher: Reading text:");
      // In debug mode the iterator is wrapped so that each character read, a null text and the end
      // of input are logged. Every call is passed on to the original iterator, and its
      // NoSuchElementException is rethrown.
      final CharIterator original = it;
      it = new CharIterator () {
	public boolean hasNext () {return original.hasNext();}
	public boolean isNull () {
	  boolean result = original.isNull();
	  if (result) {
	    System.err.println("  Null");
	  }
	  return result;
	}
	public char next () {
	  try {
	    char next = original.next();
	    System.err.println(new StringBuffer("  ").append(PatternMatcher.inputString(next)).toString());
	    return next;
	  } catch (NoSuchElementException exception) {
	    System.err.println("  Done");
	    throw exception;
	  }
	}
      };
    }
    //
    // Match
    //
    boolean result;
    if (dfa == null) {
      result = false;
    } else if (it.isNull()) {
      result = false;
    } else {
      result = dfa.match(it);
    }
    //
    // Debugging
    //
    if (debug) {
      System.err.println(new StringBuffer("Debug matcher: Match result: ").append(result).toString());
    }
    //
    // Return result
    //
    return result;
  }

  /**
   * Match the specified query pattern against the specified
   * <code>String</code>.
   */
  public boolean match (String string) {
    //
    // Construct iterator and do match
    //
    boolean result;
    if (string == null) {
      result = false;
    } else if (dfa == null) {
      result = false;
    } else {
      // The one cached StringCharIterator is reset on every call. The lock keeps concurrent
      // callers on the same matcher from resetting it in the middle of another match.
      synchronized (this) {
        if (stringCharIterator == null) {
          stringCharIterator = new StringCharIterator(string);
        } else {
          stringCharIterator.reset(string);
        }
        result = dfa.match(stringCharIterator);
      }
    }
    //
    // Debugging
    //
    if (debug) {
      System.err.println(new StringBuffer("Debug matcher: Text: ").append(string).toString());
      System.err.println(new StringBuffer("Debug matcher: Match result: ").append(result).toString());
    }
    return result;
  }

  /*
   * Returns TRUE if the given character is a member of the given
   * character set.
   */
  private static boolean member (char ch, char[] set) {
    for (char element : set) {
      if (element == ch) {
        return true;
      }
    }
    return false;
  }

  /**
   * Parse the specified character string into a vector array of
   * inputs appropriate for a state transition table
   */
  public static int[] parse (String expr) {
    //
    // Check args
    //
    if (expr == null) {
      return null;
    }
    //
    // Debugging
    //
    if (debug) {
      System.err.println(new StringBuffer("Debug matcher: Parsing \"").append(expr).append("\"").toString());
    }
    //
    // Loop through expression characters
    //
    boolean backslashed = false;
    boolean caseInsensitive = false;
    int parsedLength = 0;
    int exprLength = expr.length();
    // Each pattern character yields at most one input, so exprLength slots always suffice. Escapes
    // and "&i" yield fewer inputs, and the array is trimmed below.
    int parsed[] = new int[exprLength];
    for (int exprIndex = 0; exprIndex < exprLength; exprIndex++) {
      char ch = expr.charAt(exprIndex);
      // legalEscape stays true only for inputs that stand for a character, plain or escaped.
      // Wildcard markers set it false, so they are never case-folded.
      boolean legalEscape = true;
      int parsedInput = ILLEGAL_INPUT;
      //
      // Escape sequence
      //
      if (backslashed) {
        if (member(ch, CHARS_NEEDING_ESCAPE)) {
          parsedInput = ch;
        } else if (ch == CASE_INSENSITIVE_ESCAPE_CHAR) {
          // Index 1 means the '&' was at index 0, so "&i" is accepted only as the first two
          // characters. For example, "a&i" throws at index 2.
          if (exprIndex != 1) {
            throw new InvalidPatternException
              ("The escape sequence for a case insensitive search, \"" + String.valueOf(ESCAPE_CHAR) + CASE_INSENSITIVE_ESCAPE_CHAR + "\", must appear at the start of the pattern.", exprIndex);
          }
          // Folding applies only to inputs after this point, and "&i" itself adds no input.
          caseInsensitive = true;
        } else {
          throw new InvalidPatternException
            ("The '" + ch + "' character is not permitted after the escape character '" + ESCAPE_CHAR + "'.", exprIndex);
        }
        backslashed = false;
      //
      // Escape character
      //
      } else if (ch == ESCAPE_CHAR) {
        backslashed = true;
        legalEscape = false;
      //
      // Any character (wildcard)
      //
      } else if (ch == ONE_CHAR) {
        parsedInput = ONE_INPUT;
        legalEscape = false;
      //
      // Multi-character wildcard
      //
      } else if (ch == MANY_CHARS) {
        parsedInput = MANY_INPUTS;
        legalEscape = false;
      //
      // Illegal character
      //
      } else if (member(ch, CHARS_ILLEGAL_UNESCAPED)) {
        // Unescaped brackets, parentheses and '|' are rejected rather than matched literally.
        throw new InvalidPatternException
          ("The '" + ch + "' character is only permitted after the escape character '" + ESCAPE_CHAR + "'.", exprIndex);
      //
      // Ordinary character
      //
      } else {
        parsedInput = ch;
      }
      //
      // Add parsed character to results
      //
      if (parsedInput != ILLEGAL_INPUT) {
        //
        // Convert to lower case if in case insensitive mode
        //
        if (legalEscape && caseInsensitive) {
          parsedInput = Character.toLowerCase((char) parsedInput);
        }
        //
        // Add parsed character
        //
        parsed[parsedLength++] = parsedInput;
      }
    }
    //
    // Bad string end (ends in unterminated escape)
    //
    if (backslashed) {
      // A trailing lone '&', as in "ab&", is reported at the last index, here 2.
      throw new InvalidPatternException
        ("The pattern ends with the escape character '" + ESCAPE_CHAR + "'.", exprLength - 1);
    }
    //
    // Trim results
    //
    if (parsedLength != exprLength) {
      // Only needed when escapes consumed characters. For example, "a&?b" has 4 characters but
      // gives 3 inputs.
      int trimmedParsed[] = new int[parsedLength];
      System.arraycopy(parsed, 0, trimmedParsed, 0, parsedLength);
      parsed = trimmedParsed;
    }
    //
    // Debugging
    //
    if (debug) {
      if (caseInsensitive) {
        System.err.println("Debug matcher: Pattern is case insensitive");
      }
      System.err.print("Debug matcher: Parse result:");
      int parsedLength2 = parsed.length;
      for (int i = 0; i < parsedLength2; i++) {
        int parsedInput = parsed[i];
        System.err.print(' ');
        System.err.print(inputString(parsedInput));
      }
      System.err.println("");
    }
    //
    // Return result
    //
    return parsed;
  }

  /**
   * General finite state automaton
   */
  static abstract class FA {
    /**
     * Number of states for which to grow space at a time
     */
    private static final int STATES_INCREMENT = 20;
    /**
     * Number of transitions for which to grow space at a time
     */
    private static final int TRANSITIONS_INCREMENT = 3;
    /**
     * An illegal state ID.
     */
    static final int ILLEGAL_STATE = -1;

    //
    // State acceptance indicators
    //
    static final int ACCEPT_NONE = 0;
    /**
     * The accept values are bit flags, and ACCEPT_ANY (3) contains the ACCEPT_FINAL bit (1).
     * updateStateAccepting ORs them in, so a state's acceptance only rises, from NONE to FINAL to
     * ANY. FINAL matches only if the text ends there; ANY matches whatever follows.
     */
    static final int ACCEPT_FINAL = 0x1;
    static final int ACCEPT_ANY = 0x3;
    private static final int ACCEPT_MASK = 0x3;

    //
    // State storage
    //
    /**
     * states[stateId] -> int[]
     *
     * <pre>
     * transitionTable[0] (bits 0-1 => acceptInfo. bit 2-31 => NumTransitions)
     * transitionTable[1] input 1
     * transitionTable[2] newState 1
     *      ...
     * transitionTable[(n * 2)-1] input n
     * transitionTable[n * 2] newState n
     * </pre>
     */
    private int[][] states = new int[STATES_INCREMENT][];
    /**
     * Number of states in table.
     */
    public int numStates;

    /*
     * Construct.
     */

    FA () {
    }

    /*
     * String representation of the states and their transitions.
     */

    public final String toString () {
      StringBuffer result = new StringBuffer(super.toString());
      result.append(" {\n");
      for (int stateId = 0; stateId < numStates; stateId++) {
        int[] state = states[stateId];
        result.append("  ");
        result.append(stateId);
        int accepting = state[0] & ACCEPT_MASK;
        if (accepting == ACCEPT_FINAL) {
          result.append(" (accepting final):\n");
        } else if (accepting == ACCEPT_ANY) {
          result.append(" (accepting any):\n");
        } else {
          result.append(":\n");
        }
        int numTransitions = state[0] >> 2;
        for (int transition = 0; transition < numTransitions; transition++) {
          int input = state[1 + (transition * 2)];
          int newState = state[2 + (transition * 2)];
          result.append("    ");
          result.append(inputString(input));
          result.append(" => ");
          result.append(newState);
          result.append('\n');
        }
      }
      result.append('}');
      return result.toString();
    }

    /*
     * Add a new state to the table and return the original number of states in table.
     */

    final int addState () {
      // The table grows by 20 slots when full. The returned id equals the new state's index. A new
      // state has zero transitions, acceptance NONE, and room for three transitions (7 ints).
      if (numStates == states.length) {
        int[][] newStates = new int[numStates + STATES_INCREMENT][];
        System.arraycopy(states, 0, newStates, 0, numStates);
        states = newStates;
      }
      int[] newState = new int[1 + (2 * TRANSITIONS_INCREMENT)];
      states[numStates] = newState;
      return numStates++;
    }

    /*
     * Add a new transition.
     */

    final void addTransition (int stateId, int input, int newState) {
      int[] state = states[stateId];
      // Transition pairs start at index 1, so pair n sits at 1 + 2n. For example, the fourth pair
      // (n = 3) lands at 7, equal to the initial length of 7, and the array grows by three pairs.
      int transitionOffset = 1 + ((state[0] >> 2) * 2);
      if (transitionOffset == state.length) {
        int[] newState2 = new int[state.length + (2 * TRANSITIONS_INCREMENT)];
        System.arraycopy(state, 0, newState2, 0, state.length);
        states[stateId] = state = newState2;
      }
      state[transitionOffset] = input;
      state[transitionOffset + 1] = newState;
      // Adding 4 raises the count held in bits 2 and up without touching the acceptance bits.
      state[0] += 1 << 2;
    }

    /*
     * Get information about whether a state data structure is accepting.
     */

    static final int getStateAccepting (int[] stateData) {
      return stateData[0] & ACCEPT_MASK;
    }

    /*
     * Get state data structure.
     */

    final int[] getStateData (int stateId) {
      return states[stateId];
    }

    /*
     * Get number of transitions for a state.
     */

    static final int getStateNumTransitions (int[] stateData) {
      return stateData[0] >> 2;
    }

    /*
     * Get the input of a transition.
     */

    static final int getStateTransitionInput (int[] stateData,
                                              int transition) {
      return stateData[1 + (transition * 2)];
    }

    /*
     * Get the state that is the target of a transition.
     */

    static final int getStateTransitionNext (int[] stateData,
                                             int transition) {
      return stateData[2 + (transition * 2)];
    }

    /*
     * Increment the number of transitions in a state data structure.
     */

    private static void incrStateNumTransitions (int[] stateData) {
      stateData[0] += (1 << 2);
    }

    /*
     * Update the accept information for a state.
     */

    static final void updateStateAccepting (int[] stateData,
                                            int newAccepting) {
      stateData[0] |= newAccepting;
    }
  }

  /**
   * Non-deterministic finite state automaton
   */
  static final class NFA extends FA {
    /**
     * Construct from the specified input expression.
     */
    NFA (int[] inputExpr) {
      // This NFA is a linear chain. Each literal or '?' adds one state, while '*' adds a self-loop
      // on ONE_INPUT to the current state instead. For "a*b" the chain is 0 -a-> 1, 1 -ONE-> 1, 1
      // -b-> 2, with 2 accepting. There are no empty transitions, so a subset needs no closure
      // step.
      super();
      //
      // Add initial state
      //
      int currentState = addState(); // 0
      //
      // Loop through all input characters
      //
      int inputExprLength = inputExpr.length;
      // input starts as ILLEGAL_INPUT, so an empty pattern marks state 0 FINAL and matches only
      // empty text.
      int input = ILLEGAL_INPUT;
      for (int inputIndex = 0; inputIndex < inputExprLength; inputIndex++) {
        //
        // Get next input character
        //
	input = inputExpr[inputIndex];
	//
	// Multi-character predicate: loop on any input
	//
	if (input == MANY_INPUTS) {
          // A repeated '*' adds duplicate self-loops. These yield the same moves, so the result is
          // unchanged.
          addTransition(currentState, ONE_INPUT, currentState);
        //
        // Single-character predicate
        //
	} else {
          int newState = addState();
          addTransition(currentState, input, newState);
          currentState = newState;
        }
      }
      //
      // Mark last state as accepting
      //
      int[] state = getStateData(currentState);
      // A trailing '*' makes the last state ACCEPT_ANY. Its self-loop keeps it in every later set,
      // so reaching it settles the match whatever text follows.
      int accepting = (input == MANY_INPUTS) ? ACCEPT_ANY : ACCEPT_FINAL;
      updateStateAccepting(state, accepting);
      //
      // Debugging
      //
      if (PatternMatcher.debug) {
        System.err.println(new StringBuffer("Debug matcher: ").append(this).toString());
      }
    }
  }

  /**
   * Deterministic finite state automaton
   */
  static final class DFA extends FA {
    /**
     * Whether to ignore case of the input characters.
     */
    private boolean caseInsensitive;
    /**
     * Construct from the specified input expression by building a
     * non-deterministic finite state automaton and applying subset
     * construction.
     */
    DFA (int[] inputExpr, boolean caseInsensitive) {
      // Subset construction: each DFA state stands for a set of NFA states held as a BitSet, which
      // Hashtable compares and hashes by content.
      super();
      //
      // Save initialization parameters
      //
      this.caseInsensitive = caseInsensitive;
      //
      // Construct NFA
      //
      NFA nfa = new NFA(inputExpr);
      //
      // Construct closure hash table
      //
      Hashtable closureTableFromNFAStates = new Hashtable();
      // closureNFAStatesFromTable maps every set seen so far to its DFA id and is never shrunk.
      // closureTableFromNFAStates holds only the sets whose outgoing transitions are still to be
      // built.
      Hashtable closureNFAStatesFromTable = new Hashtable();
      //
      // Create the start state from the closure holding only the NFA start state
      //
      BitSet nfaStateClosure = new BitSet(nfa.numStates);
      nfaStateClosure.set(0);
      // DFA state 0 is the set {0} and takes the NFA start state's acceptance, e.g. ANY for "*" or
      // FINAL for an empty pattern.
      addState();
      int[] stateData = getStateData(0);
      int nfaStateData[] = nfa.getStateData(0);
      int stateAccepting = getStateAccepting(nfaStateData);
      updateStateAccepting(stateData, stateAccepting);
      closureNFAStatesFromTable.put(nfaStateClosure, new Integer(0));
      closureTableFromNFAStates.put(nfaStateClosure, nfaStateClosure);
      //
      // Convert NFA states to DFA states
      //
      InputIterator inputIterator = new InputIterator();
      // Sets queued while a pass enumerates may be missed by that pass. The outer loop repeats
      // until none are pending.
      while (!closureTableFromNFAStates.isEmpty()) {
	//
        // Find the next NFA state closure
        //
        Enumeration keys = closureTableFromNFAStates.elements();
        while (keys.hasMoreElements()) {
          nfaStateClosure = (BitSet)keys.nextElement();
          Integer oldStateId = (Integer)closureNFAStatesFromTable.get(nfaStateClosure);
          // The set is taken off the worklist before its transitions are built. A set that leads
          // back to itself is then found in the id map and not queued again.
          closureTableFromNFAStates.remove(nfaStateClosure);
          //
          // Find all the unique inputs in nfaState
          //
	  inputIterator.reset(nfa, nfaStateClosure);
	  while (inputIterator.hasNext()) {
            //
            // Move from nfaState
            //
            int nextInput = inputIterator.next();
            // Literal inputs also follow ONE_INPUT edges in move, so the set reached on 'b'
            // includes everything '?' reaches from the same set.
            BitSet newNFANextState = move(nfa, nfaStateClosure, nextInput);
            //
            // See if the new set of states has been seen before, and
            // if not, add it to the table.
            //
            int newStateId;
            Object nextTableKey = closureNFAStatesFromTable.get(newNFANextState);
            if (nextTableKey == null) {
              newStateId = addState();
              closureNFAStatesFromTable.put(newNFANextState, new Integer(newStateId));
              //
              // See if the new DFA state is an accepting state
              //
              int newStateAccepting = ACCEPT_NONE;
              // Acceptance is ORed over all member NFA states. Stopping at the first ANY is
              // enough, since no value is higher.
              for (int nfaStateId = 0; nfaStateId < nfa.numStates; nfaStateId++) {
                if (newNFANextState.get(nfaStateId)) {
                  nfaStateData = nfa.getStateData(nfaStateId);
		  newStateAccepting = getStateAccepting(nfaStateData);
                  stateData = getStateData(newStateId);
                  updateStateAccepting(stateData, newStateAccepting);
		  if (newStateAccepting == ACCEPT_ANY) {
                    break;
		  }
                }
              }
              //
              // States accepting any further input need no outgoing transitions
              //
              if (newStateAccepting != ACCEPT_ANY) {
                closureTableFromNFAStates.put(newNFANextState, newNFANextState);
              }
            } else {
              newStateId = ((Integer)nextTableKey).intValue();
            }
            //
            // Add transition from old state to new state
            //
            addTransition(oldStateId, nextInput, newStateId);
          }
        }
      }
      //
      // Debugging
      //
      if (PatternMatcher.debug) {
        System.err.println(new StringBuffer("Debug matcher: ").append(this).toString());
	System.err.println(new StringBuffer("Debug matcher: NFA state sets to DFA states:\n").append(closureNFAStatesFromTable).toString());
      }
    }

    /*
     * Get the next state from the state transition table.
     */

    private int getNext (int state, char nextInputChar) {
      //
      // Convert to lower case if in case insensitive mode
      //
      if (caseInsensitive) {
        // Pattern literals were lowercased in parse, so the text character is lowercased before
        // comparing.
        nextInputChar = Character.toLowerCase(nextInputChar);
      }
      //
      // Look for transition with matching input char
      //
      int matchingNext = ILLEGAL_STATE;
      int[] stateData = getStateData(state);
      int numTransitions = getStateNumTransitions(stateData);
      // A state can carry both literal and ONE_INPUT edges. An exact literal wins at once, and the
      // ONE_INPUT edge is taken only when no literal matches. ILLEGAL_STATE (-1) means the text
      // cannot match.
      for (int transition = 0; transition < numTransitions; transition++) {
        int input = getStateTransitionInput(stateData, transition);
        if (input == nextInputChar) {
          return getStateTransitionNext(stateData, transition);
        } else if (input == ONE_INPUT) {
          matchingNext = getStateTransitionNext(stateData, transition);
        }
      }
      //
      // Debugging
      //
      if (debug && matchingNext == ILLEGAL_STATE) {
	System.err.println(new StringBuffer("Debug matcher: Mismatch: Input ").append(inputString(nextInputChar)).append(", state = ").append(state).toString());
      }
      //
      // See if there was a wildcard to match the input char
      //
      return matchingNext;
    }

    /**
     * Test for a match with the current DFA
     */
    boolean match (CharIterator it) {
      // Example for "a?c": "abc" moves 0 -a-> 1 -?-> 2 -c-> 3 and ends in a FINAL state, giving
      // true. "ab" ends in state 2 with NONE, giving false. "abcd" gets -1 from getNext on 'd'.
      int state;
      //
      // Loop through all input characters
      //
      for (state = 0; it.hasNext() && state >= 0; state = getNext(state, it.next())) {
        //
        // If we reach an accepting state before the input runs out,
        // then we have a match.
        //
        int accepting = getStateAccepting(getStateData(state));
        // ANY is checked before each character is consumed, so once it is reached the rest of the
        // text is never read.
        if (accepting == ACCEPT_ANY) {
          return true;
        }
      }
      //
      // If we finished up in an accepting state, we have a match
      //
      if (state < 0) {
        // The loop also stops when getNext returned ILLEGAL_STATE, which is a mismatch.
        return false;
      } else if (getStateAccepting(getStateData(state)) != ACCEPT_NONE) {
        return true;
      }
      //
      // Debugging
      //
      if (debug) {
	System.err.println(new StringBuffer("Debug matcher: Mismatch: No more input in state ").append(state).toString());
      }
      //
      // Otherwise we have a mismatch
      //
      return false;
    }

    /*
     * Returns a BitSet representing the closure after moving from the
     * given NFA state closure on the given input.
     */

    private BitSet move (NFA nfa, BitSet state, int input) {
      // Every member state's edges on the given input or on ONE_INPUT add their targets. Moving on
      // ONE_INPUT therefore follows only wildcard edges, which matches how getNext prefers
      // literals.
      BitSet result = new BitSet(nfa.numStates);
      for (int thisStateId = 0; thisStateId < nfa.numStates; thisStateId++) {
        if (state.get(thisStateId)) {
          int[] thisState = nfa.getStateData(thisStateId);
          int numTransitions = getStateNumTransitions(thisState);
          for (int transition = 0; transition < numTransitions; transition++) {
            int transitionInput = nfa.getStateTransitionInput(thisState, transition);
	    if (transitionInput == input || transitionInput == ONE_INPUT) {
              int newState = nfa.getStateTransitionNext(thisState, transition);
              result.set(newState);
            }
          }
        }
      }
      return result;
    }

    /**
     * Iterator over all inputs used in transitions from the given closure.
     */
    static class InputIterator {
      /**
       * found is indexed by input. NFA edges carry only characters and ONE_INPUT (65536), because
       * '*' never becomes an edge; the BitSet grows to hold index 65536.
       */
      private BitSet found = new BitSet(ONE_INPUT);
      private int[] unique = new int[128];
      private int pos;
      private int length;
      /**
       * Whether there are any more inputs.
       */
      boolean hasNext () {
        if (pos >= length) {
          return false;
        }
        return true;
      }
      /**
       * Returns the next input.
       */
      int next () {
        if (pos < length) {
          return unique[pos++];
        } else {
	  throw new NoSuchElementException();
        }
      }
      /**
       * Reset iterator to be for the specified state closure.
       */
      void reset (NFA nfa, BitSet closure) {
        //
        // Clear iterator
        //
	found.xor(found);
        // Clearing found with xor, and zeroing pos and length, lets one iterator serve every set
        // in turn.
        pos = 0;
        length = 0;
        //
        // Find all unique inputs
        //
        for (int nfaStateId = 0; nfaStateId < nfa.numStates; nfaStateId++) {
          if (closure.get(nfaStateId)) {
            int[] nfaState = nfa.getStateData(nfaStateId);
            int numTransitions = DFA.getStateNumTransitions(nfaState);
            for (int transition = 0; transition < numTransitions; transition++) {
              int input = nfa.getStateTransitionInput(nfaState, transition);
              // Each input is kept once per set, in order of first appearance. unique grows by 128
              // slots when full.
              if (!found.get(input)) {
                found.set(input);
                if (length >= unique.length) {
                  int[] newUnique = new int[unique.length + 128];
                  System.arraycopy(unique, 0, newUnique, 0, unique.length);
                  unique = newUnique;
                }
                unique[length++] = input;
              }
            }
          }
        }
      }
    }
  }
}
