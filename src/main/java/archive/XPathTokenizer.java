/*
 * Splits the text of a PositionTrackingReader into XPathToken objects, one per getNextToken call,
 * with a table-driven lexer that has four lexical states. After skipping whitespace, getNextToken
 * dispatches on the first character. Fixed operators and keywords go through the
 * jjMoveStringLiteralDfa methods, which read one or two characters ahead, and all other characters
 * go into the jjMoveNfa_0 state machine. Each path records the longest match so far in
 * jjmatchedKind and jjmatchedPos. getNextToken then backs the reader up to the end of that match
 * and uses the static tables to return the token, skip it or extend it, and to switch lexical
 * state. All methods share currentChar and the match fields, and setCharStream swaps in a new
 * reader and resets them.
 */
package archive;

import arc.xml.xpath.parser.TokenMgrError;

import java.io.IOException;
import java.io.PrintStream;

public final class XPathTokenizer implements XPathTokenImages {
  /**
   * Picks the state from which the state machine should keep scanning when a fixed-literal match
   * stops after pos + 1 characters. For some active literals it also records kind 32 as the match
   * so far. A return of -1 means scanning does not continue.
   */
  private final int jjStopStringLiteralDfa_0(int pos, long active) {
    switch(pos) {
      case 0:
        if ((0x204000000L & active) != 0L) {
          return 16;
        } else if ((939524096L & active) != 0L) {
          this.jjmatchedKind = 32;
          return 16;
        } else {
          return -1;
        }
      case 1:
        if ((134217728L & active) != 0L) {
          return 16;
        } else if ((805306368L & active) != 0L) {
          this.jjmatchedKind = 32;
          this.jjmatchedPos = 1;
          return 16;
        } else {
          return -1;
        }
      default:
        return -1;
    }
  }

  /**
   * Hands the characters already read to the state machine so that a longer non-literal token can
   * still win. A -1 start state adds no states, so the machine stops after one round.
   */
  private final int jjStartNfa_0(int pos, long active) {
    return this.jjMoveNfa_0(this.jjStopStringLiteralDfa_0(pos, active), pos + 1);
  }

  /**
   * Reads the second character of a literal that began with the character dispatched in
   * getNextToken, where active holds one bit for each kind still possible. Example: '!' followed
   * by '=' ends in jjStopAtPos(1, 21), and jjstrLiteralImages gives kind 21 the image "!=". At end
   * of input it returns 1, so any kind already set by getNextToken (such as 22 for a lone '<')
   * remains the match.
   */
  private final int jjMoveStringLiteralDfa1_0(long active) {
    try {
      this.currentChar = this.charStream.readChar();
    } catch (IOException e) {
      // The result is discarded, so only kinds already recorded survive end of input.
      this.jjStopStringLiteralDfa_0(0, active);
      return 1;
    }

    switch(this.currentChar) {
      case '*':
        if ((32L & active) != 0L) {
          return this.jjStopAtPos(1, 5);
        }
        if ((8589934592L & active) != 0L) {
          return this.jjStopAtPos(1, 33);
        }
        break;
      case '=':
        if ((2097152L & active) != 0L) {
          return this.jjStopAtPos(1, 21);
        }
        if ((8388608L & active) != 0L) {
          return this.jjStopAtPos(1, 23);
        }
        if ((33554432L & active) != 0L) {
          return this.jjStopAtPos(1, 25);
        }
        break;
      case 'n':
        // Starts the three-letter keywords: after 'a', an 'n' leads on to 'd' and kind 28 ("and"),
        // and after 'n', an 'o' leads on to 't' and kind 29 ("not"). The second argument is
        // intersected with active in the next step.
        return this.jjMoveStringLiteralDfa2_0(active, 268435456L);
      case 'o':
        return this.jjMoveStringLiteralDfa2_0(active, 536870912L);
      case 'r':
        if ((134217728L & active) != 0L) {
          // Even a complete "or" goes on into state 16, so further characters that state accepts
          // can replace it with a longer kind-32 match.
          return this.jjStartNfaWithStates_0(1, 27, 16);
        }
        break;
      default:
        break;
    }

    // No literal continues with this character, so the state machine decides whether a longer
    // token still starts at position 0.
    return this.jjStartNfa_0(0, active);
  }

  /**
   * Third-character step for the keywords. old is the set that was active after the first
   * character, and active is the set the second character allowed. An empty intersection means the
   * second character has already ruled out every keyword.
   */
  private final int jjMoveStringLiteralDfa2_0(long old, long active) {
    if ((active &= old) == 0L) {
      return this.jjStartNfa_0(0, old);
    } else {
      try {
        this.currentChar = this.charStream.readChar();
      } catch (IOException e) {
        this.jjStopStringLiteralDfa_0(1, active);
        return 2;
      }

      switch(this.currentChar) {
        case 'd':
          if ((active & 268435456L) != 0L) {
            return this.jjStartNfaWithStates_0(2, 28, 16);
          }
          break;
        case 't':
          if ((active & 536870912L) != 0L) {
            return this.jjStartNfaWithStates_0(2, 29, 16);
          }
          break;
        default:
          break;
      }

      return this.jjStartNfa_0(1, active);
    }
  }

  /**
   * Records kind as matched through pos, then reads one more character and runs the state machine
   * from state. The machine replaces the match only if it accepts a longer token. At end of input
   * the recorded match stands and pos + 1 is returned.
   */
  private final int jjStartNfaWithStates_0(int pos, int kind, int state) {
    this.jjmatchedKind = kind;
    this.jjmatchedPos = pos;

    try {
      this.currentChar = this.charStream.readChar();
    } catch (IOException e) {
      return pos + 1;
    }

    return this.jjMoveNfa_0(state, pos + 1);
  }

  /**
   * Appends the successor states jjnextStates[start..end], both ends inclusive, to the next round
   * without the duplicate check that jjCheckNAdd applies.
   */
  private final void jjAddStates(int start, int end) {
    do {
      this.jjstateSet[this.jjnewStateCnt++] = jjnextStates[start];
    } while(start++ != end);

  }

  /**
   * Adds a state to the next round at most once per round. jjrounds remembers the round in which
   * each state was last added, so the set of added states never needs clearing between characters.
   */
  private final void jjCheckNAdd(int state) {
    if (this.jjrounds[state] != this.jjround) {
      this.jjstateSet[this.jjnewStateCnt++] = state;
      this.jjrounds[state] = this.jjround;
    }

  }

  private final void jjCheckNAddStates(int start, int end) {
    do {
      this.jjCheckNAdd(jjnextStates[start]);
    } while(start++ != end);

  }

  /**
   * Runs the state machine from startState, one character per round, beginning at input position
   * curPos. jjstateSet is split into two halves of 22 slots: current states are read downward from
   * i to startsAt while successors are written upward from jjnewStateCnt, and the halves swap
   * after each round. Within a round the lowest accepting kind wins and is recorded with curPos.
   * It returns one past the last position read, once no states remain or the input ends.
   */
  private final int jjMoveNfa_0(int startState, int curPos) {
    int startsAt = 0;
    this.jjnewStateCnt = 22;
    int i = 1;
    this.jjstateSet[0] = startState;
    int kind = Integer.MAX_VALUE;

    while(true) {
      // jjround goes up once per character. Near overflow, reInitRounds resets it and all the
      // marks so that the once-per-round check stays correct.
      if (++this.jjround == Integer.MAX_VALUE) {
        this.reInitRounds();
      }

      // A character below 64 is tested as bit c of the masks. One from 64 to 127 uses bit c & 63
      // of a second group of masks, so 'A' (65) becomes bit 1. Anything higher uses the Unicode
      // tables.
      if (this.currentChar < '@') {
        long l = 1L << this.currentChar;

        do {
          // --i walks the states of the current round. Each case tests the character and queues
          // successor states for the next round.
          switch(this.jjstateSet[--i]) {
            case 0:
              if ((287948969894477824L & l) != 0L) {
                if (kind > 12) {
                  kind = 12;
                }

                this.jjCheckNAddStates(0, 2);
              } else if (this.currentChar == 39) {
                this.jjCheckNAddStates(3, 6);
              }

              if ((287948969894477824L & l) != 0L) {
                if (kind > 32) {
                  kind = 32;
                }

                this.jjCheckNAdd(16);
              }
              break;
            case 1:
              if ((~0x8000002400L & l) != 0L) {
                this.jjCheckNAddStates(3, 6);
              }
              break;
            case 3:
              if (this.currentChar == 39) {
                this.jjCheckNAddStates(3, 6);
              }
              break;
            case 5:
              if ((287948969894477824L & l) != 0L) {
                this.jjstateSet[this.jjnewStateCnt++] = 6;
              }
              break;
            case 6:
              if ((287948969894477824L & l) != 0L) {
                this.jjstateSet[this.jjnewStateCnt++] = 7;
              }
              break;
            case 7:
              if ((287948969894477824L & l) != 0L) {
                this.jjstateSet[this.jjnewStateCnt++] = 8;
              }
              break;
            case 8:
              if ((287948969894477824L & l) != 0L) {
                this.jjCheckNAddStates(3, 6);
              }
              break;
            case 10:
              if (this.currentChar == 39 && kind > 11) {
                kind = 11;
              }
              break;
            case 11:
              if ((71776119061217280L & l) != 0L) {
                this.jjCheckNAddStates(7, 11);
              }
              break;
            case 12:
              if ((71776119061217280L & l) != 0L) {
                this.jjCheckNAddStates(3, 6);
              }
              break;
            case 13:
              if ((0xf000000000000L & l) != 0L) {
                this.jjstateSet[this.jjnewStateCnt++] = 14;
              }
              break;
            case 14:
              if ((71776119061217280L & l) != 0L) {
                this.jjCheckNAdd(12);
              }
              break;
            case 15:
              if ((287948969894477824L & l) != 0L) {
                if (kind > 32) {
                  kind = 32;
                }

                this.jjCheckNAdd(16);
              }
              break;
            case 16:
              if ((0x7ff600000000000L & l) != 0L) {
                if (kind > 32) {
                  kind = 32;
                }

                this.jjCheckNAdd(16);
              }
              break;
            case 17:
              if ((287948969894477824L & l) != 0L) {
                if (kind > 12) {
                  kind = 12;
                }

                this.jjCheckNAddStates(0, 2);
              }
              break;
            case 18:
              if ((287948969894477824L & l) != 0L) {
                if (kind > 12) {
                  kind = 12;
                }

                this.jjCheckNAdd(18);
              }
              break;
            case 19:
              if ((287948969894477824L & l) != 0L) {
                this.jjCheckNAdd(19);
                this.jjCheckNAdd(20);
              }
              break;
            case 20:
              if (this.currentChar == 46) {
                this.jjCheckNAdd(21);
              }
              break;
            case 21:
              if ((287948969894477824L & l) != 0L) {
                if (kind > 13) {
                  kind = 13;
                }

                this.jjCheckNAdd(21);
              }
              break;
            default:
              break;
          }
        } while(i != startsAt);
      } else if (this.currentChar < 128) {
        long l = 1L << (this.currentChar & 63);

        do {
          switch(this.jjstateSet[--i]) {
            case 0:
              if ((0x7fffffe87ffffffL & l) != 0L) {
                if (kind > 32) {
                  kind = 32;
                }

                this.jjCheckNAdd(16);
              }
              break;
            case 1:
              if ((-268435457L & l) != 0L) {
                this.jjCheckNAddStates(3, 6);
              }
              break;
            case 2:
              if (this.currentChar == 92) {
                this.jjAddStates(12, 14);
              }
              break;
            case 3:
              if ((0x14404410000000L & l) != 0L) {
                this.jjCheckNAddStates(3, 6);
              }
              break;
            case 4:
              if (this.currentChar == 117) {
                this.jjstateSet[this.jjnewStateCnt++] = 5;
              }
              break;
            case 5:
              if ((0x7e0000007eL & l) != 0L) {
                this.jjstateSet[this.jjnewStateCnt++] = 6;
              }
              break;
            case 6:
              if ((0x7e0000007eL & l) != 0L) {
                this.jjstateSet[this.jjnewStateCnt++] = 7;
              }
              break;
            case 7:
              if ((0x7e0000007eL & l) != 0L) {
                this.jjstateSet[this.jjnewStateCnt++] = 8;
              }
              break;
            case 8:
              if ((0x7e0000007eL & l) != 0L) {
                this.jjCheckNAddStates(3, 6);
              }
              break;
            case 9:
              if (this.currentChar == 92) {
                this.jjstateSet[this.jjnewStateCnt++] = 4;
              }
              break;
            case 16:
              if ((0x7fffffe87fffffeL & l) != 0L) {
                if (kind > 32) {
                  kind = 32;
                }

                this.jjCheckNAdd(16);
              }
              break;
            default:
              break;
          }
        } while(i != startsAt);
      } else {
        // characters above 127 are checked against the bit vectors by high and low byte
        int hiByte = this.currentChar >> 8;
        int hiIndex = hiByte >> 6;
        long hiMask = 1L << (hiByte & 63);
        int loIndex = (this.currentChar & 255) >> 6;
        long loMask = 1L << (this.currentChar & 63);

        do {
          switch(this.jjstateSet[--i]) {
            case 1:
              // hiByte 0 means a character from 128 to 255, checked in jjbitVec4 by its low byte.
              // Higher characters are checked in jjbitVec3 by their high byte alone.
              if ((hiByte == 0 ? jjbitVec4[loIndex] & loMask : jjbitVec3[hiIndex] & hiMask) != 0L) {
                this.jjAddStates(3, 6);
              }
              break;
            default:
              break;
          }
        } while(i != startsAt);
      }

      // Kinds from later rounds overwrite this, so across rounds the longest match wins, while
      // within one round the lowest kind wins.
      if (kind != Integer.MAX_VALUE) {
        this.jjmatchedKind = kind;
        this.jjmatchedPos = curPos;
        kind = Integer.MAX_VALUE;
      }

      ++curPos;
      // Swaps the halves: i becomes the end of the states just written, and startsAt becomes the
      // base of that half. Example: if the first round writes two states into slots 22 and 23, i
      // is 24 and startsAt is 22. If nothing was written, i equals startsAt and the machine stops.
      if ((i = this.jjnewStateCnt) == (startsAt = 22 - (this.jjnewStateCnt = startsAt))) {
        return curPos;
      }

      try {
        this.currentChar = this.charStream.readChar();
      } catch (IOException e) {
        return curPos;
      }
    }
  }

  /**
   * In lexical state 3, '*' followed by '/' completes kind 9, which jjnewLexState sends back to
   * state 1. Any other second character returns 2 with no match, and getNextToken falls back to
   * kind 10 for the single '*'.
   */
  private final int jjMoveStringLiteralDfa1_3(long active) {
    try {
      this.currentChar = this.charStream.readChar();
    } catch (IOException e) {
      return 1;
    }

    switch(this.currentChar) {
      case '/':
        if ((active & 512L) != 0L) {
          return this.jjStopAtPos(1, 9);
        }

        return 2;
      default:
        return 2;
    }
  }

  /**
   * In lexical state 1, '/' followed by '*' completes kind 8, which jjnewLexState sends into state
   * 3. Otherwise getNextToken assigns kind 35 to the single '/'.
   */
  private final int jjMoveStringLiteralDfa1_1(long active) {
    try {
      this.currentChar = this.charStream.readChar();
    } catch (IOException e) {
      return 1;
    }

    switch(this.currentChar) {
      case '*':
        if ((active & 256L) != 0L) {
          return this.jjStopAtPos(1, 8);
        }

        return 2;
      default:
        return 2;
    }
  }

  /**
   * In lexical state 2, '*' followed by '/' completes kind 6, which jjnewLexState sends back to
   * state 0. Otherwise kind 7 covers the single '*'.
   */
  private final int jjMoveStringLiteralDfa1_2(long active) {
    try {
      this.currentChar = this.charStream.readChar();
    } catch (IOException e) {
      return 1;
    }

    switch(this.currentChar) {
      case '/':
        if ((active & 64L) != 0L) {
          return this.jjStopAtPos(1, 6);
        }

        return 2;
      default:
        return 2;
    }
  }

  /**
   * Points the tokenizer at a new reader in lexical state 0 and clears the per-state round marks,
   * so no state looks as if it were already added.
   */
  public final void setCharStream(PositionTrackingReader charStream) {
    this.jjnewStateCnt = 0;
    this.jjmatchedPos = 0;
    this.curLexStateIndex = 0;
    this.charStream = charStream;
    this.reInitRounds();
  }

  /**
   * jjround restarts one above Integer.MIN_VALUE while every mark is set to Integer.MIN_VALUE, so
   * after the next increment no mark equals the current round.
   */
  private final void reInitRounds() {
    this.jjround = -2147483647;
    int i = 22;

    while(i-- > 0) {
      this.jjrounds[i] = Integer.MIN_VALUE;
    }

  }

  /**
   * Uses the fixed image from jjstrLiteralImages when the kind has one, so kind 27 always gets
   * "or", and otherwise uses the reader's getImage text.
   */
  private XPathToken buildToken() {
    int matchedKind = this.jjmatchedKind;
    XPathToken token;
    (token = new XPathToken()).kind = this.jjmatchedKind;
    String literalImage = XPathTokenizer.jjstrLiteralImages[this.jjmatchedKind];
    String image = literalImage == null ? this.charStream.getImage() : literalImage;
    token.image = image;
    token.beginOffset = this.charStream.getBeginLine();
    token.endOffset = this.charStream.getBeginColumn();
    this.charStream.getEndLine();
    this.charStream.getEndColumn();
    return token;
  }

  /**
   * Returns the next token, switching lexical state as the matched kinds require. A failing
   * beginToken yields kind 0. Skipped kinds restart the outer loop at a new token start. Kinds
   * that are neither returned nor skipped read one more character and keep matching in the inner
   * loop. A character that matches nothing throws TokenMgrError.
   */
  public final XPathToken getNextToken() {
    int curPos = 0;

    tokenLoop:
    while(true) {
      try {
        this.currentChar = this.charStream.beginToken();
      } catch (IOException e) {
        this.jjmatchedKind = 0;
        return this.buildToken();
      }

      while(true) {
        switch(this.curLexStateIndex) {
          case 0:
            try {
              this.charStream.backup(0);
              // skip tabs, line feeds, carriage returns and spaces
              while (this.currentChar <= 32 && (4294977024L & 1L << this.currentChar) != 0L) {
                this.currentChar = this.charStream.beginToken();
              }
            } catch (IOException e) {
              // End of input while skipping whitespace restarts the outer loop, where a failing
              // beginToken yields kind 0.
              continue tokenLoop;
            }

            // MAX_VALUE means no match yet. Each case below either finishes a one-character token
            // through jjStopAtPos or presets the shorter kind (such as 15 for '/') before checking
            // for a two-character form.
            this.jjmatchedKind = Integer.MAX_VALUE;
            this.jjmatchedPos = 0;
            switch(this.currentChar) {
              case '!':
                curPos = this.jjMoveStringLiteralDfa1_0(2097152L);
                break;
              case '(':
                curPos = this.jjStopAtPos(0, 30);
                break;
              case ')':
                curPos = this.jjStopAtPos(0, 31);
                break;
              case '*':
                curPos = this.jjStopAtPos(0, 34);
                break;
              case '+':
                curPos = this.jjStopAtPos(0, 18);
                break;
              case '-':
                curPos = this.jjStopAtPos(0, 19);
                break;
              case '/':
                this.jjmatchedKind = 15;
                // '/' followed by '*' gives kind 5, which jjnewLexState moves into lexical state
                // 2, while a lone '/' stays kind 15.
                curPos = this.jjMoveStringLiteralDfa1_0(32L);
                break;
              case '<':
                this.jjmatchedKind = 22;
                curPos = this.jjMoveStringLiteralDfa1_0(8388608L);
                break;
              case '=':
                curPos = this.jjStopAtPos(0, 20);
                break;
              case '>':
                this.jjmatchedKind = 24;
                curPos = this.jjMoveStringLiteralDfa1_0(33554432L);
                break;
              case '@':
                this.jjmatchedKind = 26;
                curPos = this.jjMoveStringLiteralDfa1_0(8589934592L);
                break;
              case '[':
                curPos = this.jjStopAtPos(0, 16);
                break;
              case ']':
                curPos = this.jjStopAtPos(0, 17);
                break;
              case 'a':
                curPos = this.jjMoveStringLiteralDfa1_0(268435456L);
                break;
              case 'n':
                curPos = this.jjMoveStringLiteralDfa1_0(536870912L);
                break;
              case 'o':
                curPos = this.jjMoveStringLiteralDfa1_0(134217728L);
                break;
              default:
                // Any other first character goes straight to the state machine from state 0.
                curPos = this.jjMoveNfa_0(0, 0);
                break;
            }

            // When nothing matched at the first character, kind 35 is assigned to that single
            // character instead of leaving no match.
            if (this.jjmatchedPos == 0 && this.jjmatchedKind > 35) {
              this.jjmatchedKind = 35;
            }
            break;
          case 1:
            try {
              this.charStream.backup(0);
              // skip tabs, line feeds, carriage returns and spaces
              while (this.currentChar <= 32 && (4294977024L & 1L << this.currentChar) != 0L) {
                this.currentChar = this.charStream.beginToken();
              }
            } catch (IOException e) {
              continue tokenLoop;
            }

            this.jjmatchedKind = Integer.MAX_VALUE;
            this.jjmatchedPos = 0;
            switch(this.currentChar) {
              case '/':
                curPos = this.jjMoveStringLiteralDfa1_1(256L);
                break;
              default:
                curPos = 1;
                break;
            }

            if (this.jjmatchedPos == 0 && this.jjmatchedKind > 35) {
              this.jjmatchedKind = 35;
            }
            break;
          case 2:
            // Lexical states 2 and 3 skip no whitespace. Each character either starts the
            // two-character closing sequence or falls back to the single-character kind of that
            // state.
            this.jjmatchedKind = Integer.MAX_VALUE;
            this.jjmatchedPos = 0;
            switch(this.currentChar) {
              case '*':
                curPos = this.jjMoveStringLiteralDfa1_2(64L);
                break;
              default:
                curPos = 1;
                break;
            }

            if (this.jjmatchedPos == 0 && this.jjmatchedKind > 7) {
              this.jjmatchedKind = 7;
            }
            break;
          case 3:
            this.jjmatchedKind = Integer.MAX_VALUE;
            this.jjmatchedPos = 0;
            switch(this.currentChar) {
              case '*':
                curPos = this.jjMoveStringLiteralDfa1_3(512L);
                break;
              default:
                curPos = 1;
                break;
            }

            if (this.jjmatchedPos == 0 && this.jjmatchedKind > 10) {
              this.jjmatchedKind = 10;
            }
            break;
          default:
            break;
        }

        if (this.jjmatchedKind != Integer.MAX_VALUE) {
          // The scan may have read past the match, so the extra characters are given back.
          // Example: '<' then 'x' ends with curPos 2 and jjmatchedPos 0, so one character is
          // backed up and the token is just "<".
          if (this.jjmatchedPos + 1 < curPos) {
            this.charStream.backup(curPos - this.jjmatchedPos - 1);
          }

          // jjtoToken marks the kinds that are returned as tokens. The state change is applied
          // after the token is built, so it affects only later calls.
          if ((XPathTokenizer.jjtoToken[this.jjmatchedKind >> 6] & 1L << (this.jjmatchedKind & 63)) != 0L) {
            XPathToken token = this.buildToken();
            if (XPathTokenizer.jjnewLexState[this.jjmatchedKind] != -1) {
              this.curLexStateIndex = XPathTokenizer.jjnewLexState[this.jjmatchedKind];
            }

            return token;
          }

          // Kinds marked in jjtoSkip are dropped, possibly changing lexical state, and matching
          // restarts at a fresh token start.
          if ((XPathTokenizer.jjtoSkip[this.jjmatchedKind >> 6] & 1L << (this.jjmatchedKind & 63)) != 0L) {
            if (XPathTokenizer.jjnewLexState[this.jjmatchedKind] != -1) {
              this.curLexStateIndex = XPathTokenizer.jjnewLexState[this.jjmatchedKind];
            }
            continue tokenLoop;
          }

          if (XPathTokenizer.jjnewLexState[this.jjmatchedKind] != -1) {
            this.curLexStateIndex = XPathTokenizer.jjnewLexState[this.jjmatchedKind];
          }

          // Any other kind extends the current token, so matching resumes at position 0 with the
          // next character.
          curPos = 0;
          this.jjmatchedKind = Integer.MAX_VALUE;

          try {
            this.currentChar = this.charStream.readChar();
            continue;
          } catch (IOException e) {
          }
        }

        // Reached with no match, or when input ends while a token is being extended. The error
        // position starts at the reader's end position.
        int errorLine = this.charStream.getEndLine();
        int errorColumn = this.charStream.getEndColumn();
        String errorAfter = null;
        boolean eofSeen = false;

        // A probe read shows whether input has ended. At end of input, eofSeen is set and the
        // column, or the line for a line break, moves past currentChar. Otherwise the probe is
        // backed up.
        try {
          this.charStream.readChar();
          this.charStream.backup(1);
        } catch (IOException e) {
          eofSeen = true;
          errorAfter = curPos <= 1 ? "" : this.charStream.getImage();
          if (this.currentChar != '\n' && this.currentChar != '\r') {
            ++errorColumn;
          } else {
            ++errorLine;
            errorColumn = 0;
          }
        }

        if (!eofSeen) {
          this.charStream.backup(1);
          errorAfter = curPos <= 1 ? "" : this.charStream.getImage();
        }

        throw new TokenMgrError(eofSeen, this.curLexStateIndex, errorLine, errorColumn, errorAfter, this.currentChar, 0);
      }
    }
  }

  static {
    // Names of lexical states 0 to 3 in the order curLexStateIndex uses them.
    String[] lexStateNames = {"DEFAULT", "XPATH_STATE", "WithinComment", "WithinXPathComment"};
    // Fixed image for each token kind, indexed by kind. A null entry marks a kind whose text
    // buildToken takes from the reader.
    jjstrLiteralImages = new String[]{"", null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, "/", "[", "]", "+", "-", "=", "!=", "<", "<=", ">", ">=", "@", "or", "and", "not", "(", ")", null,
            "@*", "*", null};
    // Lexical state to enter after each kind, or -1 to stay. Kinds 5 and 8 enter states 2 and 3,
    // and kinds 6 and 9 return to states 0 and 1.
    jjnewLexState = new int[]{-1, -1, -1, -1, -1, 2, 0, -1, 3, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    // One bit per kind, read at index kind >> 6 and bit kind & 63. Set bits mark the kinds that
    // are returned as tokens here and the kinds that are dropped in jjtoSkip.
    jjtoToken = new long[]{68719458305L};
    jjtoSkip = new long[]{894L};
    (new long[1])[0] = 1152L;
  }

  /**
   * Starts in lexical state 0 with one round mark for each of the 22 states and a 44-slot state
   * set, which jjMoveNfa_0 uses as two halves. The marks start at 0 and the first round is
   * numbered 1, so no state looks added.
   */
  public XPathTokenizer(PositionTrackingReader charStream) {
    PrintStream debugStream = System.out;
    this.jjrounds = new int[22];
    this.jjstateSet = new int[44];
    this.curLexStateIndex = 0;
    this.defaultLexState = 0;
    this.charStream = charStream;
  }

  /**
   * Records a fixed-literal match of kind ending at pos and returns pos + 1, which getNextToken
   * compares with jjmatchedPos to decide how much to back up.
   */
  private final int jjStopAtPos(int pos, int kind) {
    this.jjmatchedKind = kind;
    this.jjmatchedPos = pos;
    return pos + 1;
  }

  private static long[] jjtoToken;
  private static long[] jjtoSkip;
  private static String[] jjstrLiteralImages;
  private static int[] jjnewLexState;
  /**
   * Membership tables for characters above 127, read by the high- and low-byte test in
   * jjMoveNfa_0.
   */
  private static long[] jjbitVec3 = new long[]{-2L, -1L, -1L, -1L};
  private static long[] jjbitVec4 = new long[]{0L, 0L, -1L, -1L};
  /**
   * Successor lists for the state machine, addressed by the inclusive index ranges given to
   * jjAddStates and jjCheckNAddStates. For example, range 3 to 6 yields states 1, 2, 9 and 10.
   */
  private static int[] jjnextStates = new int[]{18, 19, 20, 1, 2, 9, 10, 1, 2, 12, 9, 10, 3, 11, 13};
  private PositionTrackingReader charStream;
  /**
   * Round in which each of the 22 states was last queued.
   */
  private final int[] jjrounds;
  /**
   * Two halves of 22 slots that hold the current round's states and the next round's states.
   */
  private final int[] jjstateSet;
  /**
   * Last character read. Every matching method shares it and reads the next character into it.
   */
  private char currentChar;
  /**
   * Lexical state 0 to 3, which selects the branch taken in getNextToken.
   */
  private int curLexStateIndex;
  private int defaultLexState;
  private int jjnewStateCnt;
  private int jjround;
  private int jjmatchedPos;
  /**
   * Best kind so far, with Integer.MAX_VALUE meaning none. jjmatchedPos holds the index of its
   * last character.
   */
  private int jjmatchedKind;
}
