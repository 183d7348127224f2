package unnamed;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parcel/label code validator: isValidCode tells whether a code has the shape of a known carrier's
 * label, and typeCode then holds that carrier's type code.
 */
public final class PostalCodeValidator {
    /** Starts null and receives the type code of a successful match. */
    public String typeCode;
    /**
     * True makes every checksum branch and the pattern lookup fail. The only exception is a
     * 15-character code with "G" in the places checkFifteenDigit requires.
     */
    public boolean paused;
    public final String code;

    public PostalCodeValidator(String code) {
        // The code is upper-cased because the later checks compare case-sensitively against "G",
        // "A", "R" and the letter table in the 18-character branch, which only has upper-case
        // letters.
        this.code = code.toUpperCase();
        paused = false;
    }

    /**
     * Validates the code with the checksum rule for its length, falling back to the
     * configured patterns. On success the matched type code is stored in {@code typeCode}.
     */
    public boolean isValidCode() {
        String code = this.code;
        // Only the "adhoc" base runs the length-specific checksums. Every other base checks only
        // 15-character codes by checksum, and all other lengths go to the pattern table.
        if(ColixAppState.base.compareTo("adhoc") == 0) {
            if(code.length() == 13) {
                boolean bP = false;
                // All three prefixes have digits at indices 2 and 3, so those digits also feed the
                // checksum below.
                if (code.substring(0, 4).compareToIgnoreCase("XY41") == 0
                        || code.substring(0, 4).compareToIgnoreCase("XW57") == 0
                        || code.substring(0, 4).compareToIgnoreCase("XW64") == 0) {
                    bP = true;
                    if(paused || code.length() != 13 || !ConfigUtils.matchesRange(code, 2, 3, ColixAppState.instance, "\\d+")) {
                        bP = false;
                    } else {
                        int i1 = Integer.parseInt(code.substring(2, 3));
                        if(!ConfigUtils.matchesRange(code, 3, 4, ColixAppState.instance, "\\d+")) {
                            bP = false;
                        } else {
                            int i2 = Integer.parseInt(code.substring(3, 4));
                            if(!ConfigUtils.matchesRange(code, 4, 5, ColixAppState.instance, "\\d+")) {
                                bP = false;
                            } else {
                                int i3 = Integer.parseInt(code.substring(4, 5));
                                if(!ConfigUtils.matchesRange(code, 5, 6, ColixAppState.instance, "\\d+")) {
                                    bP = false;
                                } else {
                                    int i4 = Integer.parseInt(code.substring(5, 6));
                                    if(!ConfigUtils.matchesRange(code, 6, 7, ColixAppState.instance, "\\d+")) {
                                        bP = false;
                                    } else {
                                        int i5 = Integer.parseInt(code.substring(6, 7));
                                        if(!ConfigUtils.matchesRange(code, 7, 8, ColixAppState.instance, "\\d+")) {
                                            bP = false;
                                        } else {
                                            int i6 = Integer.parseInt(code.substring(7, 8));
                                            if(!ConfigUtils.matchesRange(code, 8, 9, ColixAppState.instance, "\\d+")) {
                                                bP = false;
                                            } else {
                                                int i7 = Integer.parseInt(code.substring(8, 9));
                                                if(!ConfigUtils.matchesRange(code, 9, 10, ColixAppState.instance, "\\d+")) {
                                                    bP = false;
                                                } else {
                                                    int i8 = Integer.parseInt(code.substring(9, 10));
                                                    if(!ConfigUtils.matchesRange(code, 10, 11, ColixAppState.instance, "\\d+")) {
                                                        bP = false;
                                                    } else {
                                                        int i9 = Integer.parseInt(code.substring(10, 11));
                                                        // The digits at indices 2..9 are weighted
                                                        // 8,6,4,2,3,5,9,7, and the check digit is at index
                                                        // 10. Indices 11 and 12 are never examined. Example:
                                                        // with prefix "XY41" and 1 at indices 4..9, the sum
                                                        // is 32+6+4+2+3+5+9+7 = 68. 68 % 11 = 2, so index 10
                                                        // must be 9.
                                                        int i10 = i1 * 8 + i2 * 6 + i3 * 4 + i4 * 2 + i5 * 3 + i6 * 5 + i7 * 9 + i8 * 7;
                                                        i10 %= 11;
                                                        // A remainder of 0 maps to 5, 1 maps to 0, and any
                                                        // other remainder r maps to 11 - r. This keeps the
                                                        // check value a single digit.
                                                        i10 = i10 != 0 ? i10 != 1? 11 - i10 : 0 : 5;
                                                        if(i10 != i9) bP = false;
                                                        if(bP) {
                                                            this.typeCode = "A026";
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // When the checksum fails, the pattern table decides. It may set typeCode to its own
                // code.
                if(!bP) {
                    return matchPattern(paused);
                } else {
                    return bP;
                }
            } else if(code.length() == 18) {
                boolean bP = false;
                if(paused) {
                    bP = false;
                } else {
                    String letterArray[] = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z",};
                    String codeNumArray[] = {"2","3","4","5","6","7","8","9","0","1","2","3","4","5","6","7","8","9","0","1","2","3","4","5","6","7",};
                    if(code.length() != 18) {
                        bP = false;
                    } else {
                        try
                        {
                            // The prefix is tested before the letter replacement, so "1Z" is
                            // matched as typed and its digits are never used.
                            if( code.substring(0, 2).compareToIgnoreCase("1Z") == 0 )
                            {
                                // Each upper-case letter becomes the digit at the same index in
                                // codeNumArray. Because the code was upper-cased, no lower-case
                                // letters remain. A character that is neither a letter nor a digit
                                // makes parseInt throw, which results in false.
                                for (int i = 0; i < 26; i++) {
                                    code=code.replace(letterArray[i],codeNumArray[i]);
                                }
                                int i1 = Integer.parseInt(code.substring(2, 3));
                                int i2 = Integer.parseInt(code.substring(3, 4));
                                int i3 = Integer.parseInt(code.substring(4, 5));
                                int i4 = Integer.parseInt(code.substring(5, 6));
                                int i5 = Integer.parseInt(code.substring(6, 7));
                                int i6 = Integer.parseInt(code.substring(7, 8));
                                int i7 = Integer.parseInt(code.substring(8, 9));
                                int i8 = Integer.parseInt(code.substring(9, 10));
                                int i9 = Integer.parseInt(code.substring(10, 11));
                                int i10= Integer.parseInt(code.substring(11, 12));
                                int i11= Integer.parseInt(code.substring(12, 13));
                                int i12= Integer.parseInt(code.substring(13, 14));
                                int i13= Integer.parseInt(code.substring(14, 15));
                                int i14= Integer.parseInt(code.substring(15, 16));
                                int i15= Integer.parseInt(code.substring(16, 17));
                                int i16= Integer.parseInt(code.substring(17, 18));
                                // The values at even positions i2..i14 are doubled, the odd ones
                                // are added once, and the check is (10 - sum % 10) % 10 at index
                                // 17. Example: if all fifteen values are 1, the sum is 7*2 + 8 =
                                // 22, so the check digit is 8.
                                int i17=(i2+i4+i6+i8+i10+i12+i14)*2+(i1+i3+i5+i7+i9+i11+i13+i15);
                                int i19=(i17%10);
                                i19 = (10 - i19) % 10;
                                if(i19 != i16) bP = false;
                                else bP = true;
                            }
                            else
                                bP = false;
                        }
                        catch(Exception ex)
                        {
                            bP = false;
                        }
                    }
                }
                if(bP) {
                    this.typeCode = "A005";
                } else {
                    return matchPattern(paused);
                }
                return bP;
            } else if(code.length() == 24) {
                boolean bP = false;
                if(!paused && code.length() == 24 && ConfigUtils.matchesRange(code, 22, 24, ColixAppState.instance, "\\d+")) {

                    // The last two characters are the check value. The first 22 characters are
                    // read as eleven two-digit pairs.
                    int i = Integer.parseInt(code.substring(22, 24));
                    String z = code.substring(0, 22);
                    int sum = 105;

                    try {
                        for(int j = 0; j < 22; ++j) {
                            if(j % 2 == 0) {
                                // The pair starting at index j gets weight j/2 + 1, which gives 1
                                // for the pair at index 0 and 11 for the pair at index 20.
                                int codeWeight = (j + 2) / 2;
                                int pair = Integer.parseInt(z.substring(j, j + 2));
                                sum += codeWeight * pair;
                            }
                        }

                        int mod = sum % 103;
                        // A remainder mod 103 can be 100..102, which does not fit in two digits,
                        // so those values are reduced by 100. Example: if every pair is "00"
                        // except the first pair "01", the sum is 106 and the remainder is 3, so
                        // the code must end in "03".
                        if(mod > 99) {
                            mod -= 100;
                        }

                        if(mod == i) {
                            bP = true;
                        }
                    } catch(NumberFormatException ex) {
                        bP = false;
                    }
                }
                if(bP) {
                    this.typeCode = "A016";
                } else {
                    return matchPattern(paused);
                }
                return bP;

            } else if(code.length() == 26) {
                boolean bP = false;
                // A 26-character code is accepted only on its first character being 0 or 1. No
                // checksum is computed.
                if(!paused && code.length() == 26) {
                    if(code.substring(0, 1).compareTo("0") == 0 || code.substring(0, 1).compareTo("1") == 0) {
                        bP = true;
                    }
                }
                if(bP) {
                    this.typeCode = "A016";
                } else {
                    return matchPattern(paused);
                }
                return bP;
            } else if(code.length() == 28) {
                boolean bP = false;
                if(paused || code.length() != 28) {
                    bP = false;
                } else {
                    if(ConfigUtils.matchesRange(code, 0, 2, ColixAppState.instance, "\\d+")) {
                        int dimension = Integer.parseInt(code.substring(0, 2));
                        // A char plus a String concatenates, so the characters at indices 2 and 5
                        // form a two-digit string rather than being added together.
                        String month = code.charAt(2) + code.substring(5,6);
                        if(month.matches("\\d+")) {
                            int iMonth = Integer.parseInt(month);
                            if(ConfigUtils.matchesRange(code, 6, 8, ColixAppState.instance, "\\d+")) {
                                int date = Integer.parseInt(code.substring(6, 8));
                                if(ConfigUtils.matchesRange(code, 8, 10, ColixAppState.instance, "\\d+")) {
                                    int hour = Integer.parseInt(code.substring(8, 10));
                                    if(ConfigUtils.matchesRange(code, 10, 12, ColixAppState.instance, "\\d+")) {
                                        int minute = Integer.parseInt(code.substring(10, 12));
                                        if(ConfigUtils.matchesRange(code, 12, 14, ColixAppState.instance, "\\d+")) {
                                            int second = Integer.parseInt(code.substring(12, 14));
                                            if(ConfigUtils.matchesRange(code, 14, 16, ColixAppState.instance, "\\d+")) {

                                                int series14 = Integer.parseInt(code.substring(14, 16));
                                                if(ConfigUtils.matchesRange(code, 16, 18, ColixAppState.instance, "\\d+")) {

                                                    int series16 = Integer.parseInt(code.substring(16, 18));
                                                    if(ConfigUtils.matchesRange(code, 18, 20, ColixAppState.instance, "\\d+")) {

                                                        int series18 = Integer.parseInt(code.substring(18, 20));
                                                        if(ConfigUtils.matchesRange(code, 20, 22, ColixAppState.instance, "\\d+")) {

                                                            int series20 = Integer.parseInt(code.substring(20, 22));
                                                            if(ConfigUtils.matchesRange(code, 22, 24, ColixAppState.instance, "\\d+")) {

                                                                int series22 = Integer.parseInt(code.substring(22, 24));
                                                                if(ConfigUtils.matchesRange(code, 24, 26, ColixAppState.instance, "\\d+")) {

                                                                    int series24 = Integer.parseInt(code.substring(24, 26));
                                                                    if(ConfigUtils.matchesRange(code, 26, 28, ColixAppState.instance, "\\d+")) {

                                                                        int series26= Integer.parseInt(code.substring(26, 28));
                                                                        if(ConfigUtils.matchesRange(code, 3, 5, ColixAppState.instance, "\\d+")) {
                                                                            // The check value sits inside the code at indices
                                                                            // 3..4. It is not covered by any weighted field.
                                                                            int checksum = Integer.parseInt(code.substring(3, 5));
                                                                            // The pair at index 0 has weight 1, the value from
                                                                            // indices 2 and 5 has weight 2, and the pairs from
                                                                            // index 6 onward have weights 3..13. Example: "01",
                                                                            // then "0", "03", "0" and 22 zeros gives a sum of
                                                                            // 106, a remainder of 3, and therefore "03" at
                                                                            // indices 3..4.
                                                                            int sum = 105;
                                                                            sum += series26 * 13;
                                                                            sum += series24 * 12;
                                                                            sum += series22 * 11;
                                                                            sum += series20 * 10;
                                                                            sum += series18 * 9;
                                                                            sum += series16 * 8;
                                                                            sum += series14 * 7;
                                                                            sum += second * 6;
                                                                            sum += minute * 5;
                                                                            sum += hour * 4;
                                                                            sum += date * 3;
                                                                            sum += iMonth * 2;
                                                                            sum += dimension;

                                                                            // The mod 103 and over-99 reduction are the same as
                                                                            // in the 24-character branch.
                                                                            int mod = sum % 103;
                                                                            if(mod > 99) {
                                                                                mod -= 100;
                                                                            }

                                                                            if(mod == checksum) {
                                                                                bP = true;
                                                                            } else bP = false;
                                                                        } else bP = false;
                                                                    } else bP = false;
                                                                } else bP = false;
                                                            } else bP = false;
                                                        } else bP = false;
                                                    } else bP = false;
                                                } else bP = false;
                                            } else bP = false;
                                        } else bP = false;
                                    } else bP = false;
                                } else bP = false;
                            } else bP = false;
                        } else bP = false;
                    } else bP = false;
                }
                if(bP) {
                    this.typeCode = "A016";
                } else {
                    return matchPattern(paused);
                }
                return bP;
            } else if(code.length() == 15) {
                boolean bP = checkFifteenDigit(paused);
                if(!bP) {
                    return matchPattern(paused);
                }
                return bP;
            } else if(code.length() == 16) {
                boolean bP = false;
                if(code.length() != 16) {
                    bP = false;
                } else if( !paused && ConfigUtils.matchesRange(code, 0, 1, ColixAppState.instance, "\\d+")) {
                    int mod7 = Integer.parseInt(code.substring(0, 1));
                    if(ConfigUtils.matchesRange(code, 1, 2, ColixAppState.instance, "\\d+")) {
                        int mod6 = Integer.parseInt(code.substring(1, 2));
                        if(ConfigUtils.matchesRange(code, 2, 3, ColixAppState.instance, "\\d+")) {
                            int mod5 = Integer.parseInt(code.substring(2, 3));
                            if(ConfigUtils.matchesRange(code, 3, 4, ColixAppState.instance, "\\d+")) {
                                int mod4 = Integer.parseInt(code.substring(3, 4));
                                if(ConfigUtils.matchesRange(code, 4, 5, ColixAppState.instance, "\\d+")) {
                                    int mod3 = Integer.parseInt(code.substring(4, 5));
                                    if(ConfigUtils.matchesRange(code, 5, 6, ColixAppState.instance, "\\d+")) {
                                        int mod2 = Integer.parseInt(code.substring(5, 6));
                                        if(ConfigUtils.matchesRange(code, 6, 7, ColixAppState.instance, "\\d+")) {
                                            int mod1 = Integer.parseInt(code.substring(6, 7));
                                            if(ConfigUtils.matchesRange(code, 7, 8, ColixAppState.instance, "\\d+")) {
                                                int mod0 = Integer.parseInt(code.substring(7, 8));
                                                if(ConfigUtils.matchesRange(code, 8, 9, ColixAppState.instance, "\\d+")) {
                                                    int num8 = Integer.parseInt(code.substring(8, 9));
                                                    if(ConfigUtils.matchesRange(code, 9, 10, ColixAppState.instance, "\\d+")) {
                                                        int num9 = Integer.parseInt(code.substring(9, 10));
                                                        if(ConfigUtils.matchesRange(code, 10, 11, ColixAppState.instance, "\\d+")) {
                                                            int num10 = Integer.parseInt(code.substring(10, 11));
                                                            if(ConfigUtils.matchesRange(code, 11, 12, ColixAppState.instance, "\\d+")) {
                                                                int num11 = Integer.parseInt(code.substring(11, 12));
                                                                if(ConfigUtils.matchesRange(code, 12, 13, ColixAppState.instance, "\\d+")) {
                                                                    int num12 = Integer.parseInt(code.substring(12, 13));
                                                                    if(ConfigUtils.matchesRange(code, 13, 14, ColixAppState.instance, "\\d+")) {
                                                                        int num13 = Integer.parseInt(code.substring(13, 14));
                                                                        if(ConfigUtils.matchesRange(code, 14, 15, ColixAppState.instance, "\\d+")) {
                                                                            int num14 = Integer.parseInt(code.substring(14, 15));
                                                                            if(ConfigUtils.matchesRange(code, 15, 16, ColixAppState.instance, "\\d+")) {
                                                                                int num15 = Integer.parseInt(code.substring(15, 16));

                                                                                // Indices 0..7 are weighted 16 down to 2 in steps of
                                                                                // 2, and indices 8..14 are weighted 3 up to 15 in
                                                                                // steps of 2. Example: if all fifteen digits are 1,
                                                                                // the sum is 72 + 63 = 135. 135 % 11 = 3, so the
                                                                                // check is 11 - 3 = 8.
                                                                                int result = (mod7 * 16) + (mod6 * 14) + (mod5 * 12) + (mod4 * 10) + (mod3 * 8) + (mod2 * 6) + (mod1 * 4) + (mod0 * 2)
                                                                                        + (num8 * 3) + (num9 * 5) + (num10 * 7) + (num11 * 9) + (num12 * 11) + (num13 * 13) + (num14 * 15);
                                                                                result = 11 - result % 11;
                                                                                // A result of 11 (remainder 0) becomes 5, and 10
                                                                                // (remainder 1) becomes 0, so the check digit at
                                                                                // index 15 is always one digit.
                                                                                if(result == 11) result = 5;
                                                                                if(result == 10) result = 0;

                                                                                if(result == num15) {
                                                                                    bP = true;
                                                                                } else bP = false;
                                                                            } else bP = false;
                                                                        } else bP = false;
                                                                    } else bP = false;
                                                                } else bP = false;
                                                            } else bP = false;
                                                        } else bP = false;
                                                    } else bP = false;
                                                } else bP = false;
                                            } else bP = false;
                                        } else bP = false;
                                    } else bP = false;
                                } else bP = false;
                            } else bP = false;
                        } else bP = false;
                    } else bP = false;
                } else bP = false;

                if(bP) {
                    // The type code depends on the six characters at indices 3..8 and on
                    // ColixAppState.login. It is assigned only after the checksum passes.
                    String subCode = code.substring(3, 9);
                    if(subCode.compareToIgnoreCase("777704") == 0) {
                        typeCode = "P003";
                    } else if(ColixAppState.login.compareTo("mach3") == 0) {
                        typeCode = "P001";
                    } else typeCode = "P003";
                } else {
                    return matchPattern(paused);
                }
                return bP;
            } else {
                // When paused, lengths with no branch return false without querying the pattern
                // table.
                if(!paused) {
                    return matchPattern(paused);
                }
            }
        } else {

            // Outside "adhoc", a 15-character code still goes through checkFifteenDigit before
            // falling back to the patterns.
            if(code.length() == 15) {
                boolean bP = checkFifteenDigit(paused);
                if(!bP) {
                    return matchPattern(paused);
                }
                return bP;
            } else {
                if(!paused) {
                    return matchPattern(paused);
                }
            }
        }
        // This is reached only when paused is true and the length has no checksum branch.
        return false;
    }

    /**
     * This finds entries whose format_qte equals the code length. The first entry whose regex
     * matches the whole code, ignoring case, wins. If any regex is invalid, compiling it throws
     * out of this method.
     */
    public boolean matchPattern(boolean paused) {
        boolean patternMatch = false;
        PatternDatabase patternDatabase = new PatternDatabase(ColixAppState.instance.appContext);
        if(!paused){
            List patternList = patternDatabase.queryList("format_qte="+String.valueOf(code.length()));
            for(int i=0; i<patternList.size(); i++){
                // currentEntry is overwritten on every iteration, so after the break it holds the
                // matched entry.
                Pattern pattern = Pattern.compile(((patternDatabase.currentEntry = (LineRecord)patternList.get(i))).label,Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(code) ;
                if(matcher.matches()){
                    patternMatch = true;
                    break;
                }
            }
        }


        if(patternMatch == true) {
            // An entry with an empty code leaves typeCode at its previous value, even though the match
            // still counts.
            if(patternDatabase.currentEntry.detail.compareTo("") != 0) {
                typeCode = patternDatabase.currentEntry.detail;
            }
        }

        return patternMatch;
    }

    /**
     * This validates a 15-character code. The method follows one of two layouts, chosen by whether
     * index 2 is a digit. Both layouts require the last character to be "A" or "R".
     */
    public boolean checkFifteenDigit(boolean paused) {
        boolean bP = false;

        if(code.length() == 15) {
            if (ConfigUtils.matchesRange(code, 2, 3, ColixAppState.instance, "\\d+")) {
                // The trim check rejects codes whose first or last character is a space or control
                // character.
                if (code.length() == 15 && code.trim().length() == 15) {
                    // When paused, index 13 must be "G". Otherwise any character is allowed there.
                    if (!paused || code.substring(13, 14).compareTo("G") == 0) {
                        String lastChar = code.substring(14, 15);
                        if (lastChar.compareTo("A") == 0 || lastChar.compareTo("R") == 0) {
                            bP = true;
                            // typeCode is set before the checksum runs, so it keeps this value even if
                            // the method then returns false.
                            typeCode = code.substring(1, 5);

                            char weight6 = code.charAt(0);
                            char weight5 = code.charAt(1);
                            char weight4 = code.charAt(2);
                            char weight3 = code.charAt(3);
                            char weight2 = code.charAt(4);
                            char weight1 = code.charAt(5);
                            char weight0 = code.charAt(6);
                            char weight0EndIndex = code.charAt(7);

                            char price8 = code.charAt(8);
                            char price7 = code.charAt(9);
                            char price6 = code.charAt(10);
                            char price5 = code.charAt(13);

                            // checksum over the character codes, two digits at 11..12
                            if (ConfigUtils.matchesRange(code, 11, 13, ColixAppState.instance, "\\d+")) {
                                int checksum = Integer.parseInt(code.substring(11, 13));

                                int sum2 = 0;
                                // The sum uses character codes, not digit values. Example: with
                                // '0' (48) at indices 0..10 and 'G' (71) at index 13, the sum is
                                // 48*88 + 71*2 = 4366, so indices 11..12 must be "66".
                                sum2 = weight6 * 13 + weight5 * 12 + weight4 * 11 + weight3 * 10 + weight2 * 9 + weight1 * 8 + weight0 * 7 + weight0EndIndex * 6
                                        + price8 * 5 + price7 * 4 + price6 * 3 + price5 * 2;

                                if (sum2 % 100 != checksum) {
                                    bP = false;
                                }
                            } else {
                                bP = false;
                            }
                        } else {
                            bP = false;
                        }
                    }
                }
            } else {
                if (code.length() == 15 && code.trim().length() == 15) {
                    if (!paused || code.substring(13, 14).compareTo("G") == 0) {
                        // When paused, this layout also needs "G" at index 3.
                        if(!paused || code.substring(3, 4).compareTo("G") == 0)
                        {
                            String lastChar = code.substring(14, 15);
                            if (lastChar.compareTo("A") == 0 || lastChar.compareTo("R") == 0) {
                                bP = true;
                                // As in the other layout, typeCode is assigned before the checksum and
                                // is not reset on failure.
                                typeCode = code.substring(3, 7);

                                if (ConfigUtils.matchesRange(code, 4, 5, ColixAppState.instance, "\\d+")) {
                                    int price3 = Integer.parseInt(code.substring(4, 5));
                                    if (ConfigUtils.matchesRange(code, 5, 6, ColixAppState.instance, "\\d+")) {
                                        int price2 = Integer.parseInt(code.substring(5, 6));
                                        if (ConfigUtils.matchesRange(code, 6, 7, ColixAppState.instance, "\\d+")) {
                                            int price1 = Integer.parseInt(code.substring(6, 7));
                                            if (ConfigUtils.matchesRange(code, 7, 8, ColixAppState.instance, "\\d+")) {
                                                int price0 = Integer.parseInt(code.substring(7, 8));

                                                if (ConfigUtils.matchesRange(code, 8, 9, ColixAppState.instance, "\\d+")) {
                                                    int weight5 = Integer.parseInt(code.substring(8, 9));
                                                    if (ConfigUtils.matchesRange(code, 9, 10, ColixAppState.instance, "\\d+")) {
                                                        int weight4 = Integer.parseInt(code.substring(9, 10));
                                                        if (ConfigUtils.matchesRange(code, 10, 11, ColixAppState.instance, "\\d+")) {
                                                            int weight3 = Integer.parseInt(code.substring(10, 11));
                                                            if (ConfigUtils.matchesRange(code, 11, 12, ColixAppState.instance, "\\d+")) {
                                                                int weight2 = Integer.parseInt(code.substring(11, 12));

                                                                // check digit at position 12
                                                                if (ConfigUtils.matchesRange(code, 12, 13, ColixAppState.instance, "\\d+")) {
                                                                    int checksum = Integer.parseInt(code.substring(12, 13));

                                                                    int sum = 0;
                                                                    // The digits at indices 4..11 are weighted 9 down to
                                                                    // 2. Example: if all eight are 1, the sum is 44, so
                                                                    // index 12 must be 4.
                                                                    sum = price3 * 9 + price2 * 8 + price1 * 7 + price0 * 6 + weight5 * 5 + weight4 * 4 + weight3 * 3 + weight2 * 2;
                                                                    sum = sum % 10;
                                                                    if (sum != checksum)
                                                                        bP = false;
                                                                } else
                                                                    bP = false;
                                                            } else
                                                                bP = false;
                                                        } else bP = false;
                                                    } else bP = false;
                                                } else bP = false;
                                            } else bP = false;
                                        } else bP = false;
                                    } else bP = false;
                                } else bP = false;
                            } else {
                                bP = false;
                            }
                        }else{
                            bP = false;
                        }
                    }

                }

            }
        }
        return bP;


    }

    /** Whether the code's characters from start to end match the pattern startStr. */
    static final class ConfigUtils {
    public static boolean matchesRange(String source, int start, int end, ColixAppState project, String startStr) {
        return source.substring(start, end).matches(startStr);
    }
    }
}
