/*
 * tokenize turns a where clause into typed tokens, and generateTokenParser reads them as
 * column-operator-literal triples joined by AND. The match overloads then test either a row's
 * values against those conditions or two clauses against each other. meets is the one comparison
 * rule both rely on: numeric literals compare as doubles and string literals by String.compareTo.
 * Results are tri-state, and a single 0 outweighs any number of -1 results.
 */
package com.tencent.component.cache.smartdb;

import android.content.ContentValues;
import android.text.TextUtils;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads simple where clauses, conditions "column op literal" joined by AND, and decides whether
 * values or other clauses meet them: 1 yes, 0 no, -1 undecidable. An empty clause selects
 * everything; any other form (OR, parentheses, LIKE, IN, ...) is undecidable.
 */
public class SQLTokenizer {

    /**
     * The order matters: two-character operators are tried first, so "<=" is not read as "<"
     * followed by "=", and "==" is not read as two "=".
     */
    private static final String[] OPERATORS = {"==", "!=", "<>", "<=", ">=", "=", "<", ">"};

    /**
     * The parsed conditions of one where clause; null conditions mean the clause was not understood.
     */
    public static class TokenParser {
        /**
         * An empty list comes from an empty clause and matches every row.
         */
        final List<Condition> conditions;

        TokenParser(List<Condition> conditions) {
            this.conditions = conditions;
        }
    }

    static class Condition {
        String column;
        String operator;
        /**
         * Either a Double or a String, as produced by literalValue.
         */
        Object literal;
    }

    public static TokenParser generateTokenParser(String where) {
        List<Condition> conditions = new ArrayList<Condition>();
        // A null, empty or blank clause yields no conditions, and match treats that as selecting
        // every row.
        if (TextUtils.isEmpty(where) || where.trim().length() == 0) {
            return new TokenParser(conditions);
        }
        List<Object> tokens = tokenize(where);
        if (tokens == null) {
            return new TokenParser(null);
        }
        int i = 0;
        while (true) {
            // Each condition needs exactly a column, an operator and a literal. For example, "a =
            // 1 AND b" fails here because only one token follows AND.
            if (i + 3 > tokens.size() || !isIdentifier(tokens.get(i)) || !isOperator(tokens.get(i + 1))
                    || !isLiteral(tokens.get(i + 2))) {
                return new TokenParser(null);
            }
            Condition condition = new Condition();
            condition.column = (String) tokens.get(i);
            condition.operator = ((Operator) tokens.get(i + 1)).text;
            condition.literal = literalValue(tokens.get(i + 2));
            conditions.add(condition);
            i += 3;
            if (i == tokens.size()) {
                return new TokenParser(conditions);
            }
            // isIdentifier is checked before the cast so an operator or literal token cannot cause
            // a cast failure. Only the word AND, in any case, may join conditions, so OR makes the
            // whole clause undecidable.
            if (!isIdentifier(tokens.get(i)) || !"AND".equalsIgnoreCase((String) tokens.get(i))) {
                return new TokenParser(null);
            }
            i++;
        }
    }

    public static int match(IDBCacheDataWrapper data, TokenParser parser) {
        ContentValues values = new ContentValues();
        data.writeTo(values);
        return match(values, parser);
    }

    public static int match(ContentValues values, String where) {
        return match(values, generateTokenParser(where));
    }

    private static int match(ContentValues values, TokenParser parser) {
        if (parser.conditions == null) {
            return -1;
        }
        int result = 1;
        for (Condition condition : parser.conditions) {
            // A column missing from the values cannot be judged, so the result drops to -1. A
            // later condition can still return 0.
            if (!values.containsKey(condition.column)) {
                result = -1;
                continue;
            }
            int met = meets(values.get(condition.column), condition);
            // Example: "a = 1 AND b = 2" against a=5 returns 0 here even when b is missing.
            if (met == 0) {
                return 0;
            }
            if (met < 0) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * 0 when no row can meet both selections, 1 when some row may, -1 when either is not understood.
     */
    public static int match(TokenParser x, TokenParser y) {
        if (x.conditions == null || y.conditions == null) {
            return -1;
        }
        // Only equalities can exclude. "a = 1" against "a > 5" gives 0, while "a > 5" against "a <
        // 3" gives 1, because neither side holds an equality.
        return excludes(x, y) || excludes(y, x) ? 0 : 1;
    }

    /**
     * Whether an equality in the first selection fails a condition of the second on that column.
     */
    private static boolean excludes(TokenParser equalities, TokenParser other) {
        for (Condition equality : equalities.conditions) {
            if (!equality.operator.equals("=") && !equality.operator.equals("==")) {
                continue;
            }
            for (Condition condition : other.conditions) {
                // Column names are compared ignoring case here.
                if (condition.column.equalsIgnoreCase(equality.column) && meets(equality.literal, condition) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 1 when the value meets the condition, 0 when not (a null value meets none), -1 when the two
     * cannot be compared.
     */
    private static int meets(Object value, Condition condition) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            // Booleans become 1 or 0 so they can compare with numeric literals. For example, true
            // meets "flag = 1".
            value = ((Boolean) value) ? 1L : 0L;
        }
        int compared;
        if (condition.literal instanceof Number) {
            Double number = null;
            if (value instanceof Number) {
                number = ((Number) value).doubleValue();
            } else if (value instanceof String) {
                try {
                    // A numeric string such as "3.0" is parsed, so it equals the literal 3. Text
                    // that is not a number cannot be compared.
                    number = Double.valueOf((String) value);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
            if (number == null) {
                // This is reached for values that are neither a number nor a string, such as byte
                // arrays.
                return -1;
            }
            compared = Double.compare(number, ((Number) condition.literal).doubleValue());
        } else if (value instanceof String || value instanceof Number) {
            // String literals compare as text, so a number value is turned into its string first.
            // For example, Long 10 against '9' counts as less, because "10" sorts before "9".
            compared = value.toString().compareTo((String) condition.literal);
        } else {
            return -1;
        }
        boolean met;
        switch (condition.operator) {
            case "=":
            case "==":
                met = compared == 0;
                break;
            case "!=":
            case "<>":
                met = compared != 0;
                break;
            case "<":
                met = compared < 0;
                break;
            case "<=":
                met = compared <= 0;
                break;
            case ">":
                met = compared > 0;
                break;
            // The default case is ">=", the only operator left, since tokenize takes operators
            // only from OPERATORS.
            default:
                met = compared >= 0;
                break;
        }
        return met ? 1 : 0;
    }

    /**
     * Splits the clause into identifiers (String), operators (Operator), numbers (Double) and quoted
     * strings (StringBuilder); null when it holds anything else.
     */
    private static List<Object> tokenize(String where) {
        List<Object> tokens = new ArrayList<Object>();
        int i = 0;
        int length = where.length();
        while (i < length) {
            char c = where.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isLetter(c) || c == '_') {
                int start = i;
                // Keywords such as AND come out as plain identifiers, and generateTokenParser
                // tells them apart by their position.
                while (i < length && (Character.isLetterOrDigit(where.charAt(i)) || where.charAt(i) == '_')) {
                    i++;
                }
                tokens.add(where.substring(start, i));
            } else if (Character.isDigit(c) || c == '-' || c == '.') {
                int start = i++;
                while (i < length && (Character.isDigit(where.charAt(i)) || where.charAt(i) == '.')) {
                    i++;
                }
                try {
                    tokens.add(Double.valueOf(where.substring(start, i)));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (c == '\'') {
                StringBuilder text = new StringBuilder();
                i++;
                while (true) {
                    if (i >= length) {
                        // An unclosed quote makes the clause unreadable.
                        return null;
                    }
                    if (where.charAt(i) == '\'') {
                        // Two quotes in a row stand for one quote inside the string, as in SQL, so
                        // 'it''s' becomes it's.
                        if (i + 1 < length && where.charAt(i + 1) == '\'') {
                            text.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    text.append(where.charAt(i++));
                }
                // Kept as a StringBuilder so isLiteral can tell a quoted string apart from an
                // identifier String.
                tokens.add(text);
            } else {
                String operator = null;
                for (String candidate : OPERATORS) {
                    if (where.startsWith(candidate, i)) {
                        operator = candidate;
                        break;
                    }
                }
                if (operator == null) {
                    // Any other character, such as '(' or ',', stops tokenizing with a null
                    // result.
                    return null;
                }
                tokens.add(new Operator(operator));
                i += operator.length();
            }
        }
        return tokens;
    }

    private static class Operator {
        final String text;

        Operator(String text) {
            this.text = text;
        }
    }

    private static boolean isIdentifier(Object token) {
        return token instanceof String;
    }

    private static boolean isOperator(Object token) {
        return token instanceof Operator;
    }

    private static boolean isLiteral(Object token) {
        return token instanceof Double || token instanceof StringBuilder;
    }

    private static Object literalValue(Object token) {
        return token instanceof StringBuilder ? token.toString() : token;
    }
}
