// Stand-in for the app's backend: the parser of the "where" expressions the app sends with a search.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The forms the app sends: {@code part.key op value}, joined by and / or, with parentheses;
 * op is one of = != >= <= > <, value a number or a quoted string ("" or '' for empty).
 * A missing field reads as "", so {@code dropdown.orderStatus=""} matches a record without it.
 */
final class Where {
    interface Test {
        boolean on(JsonObject record);
    }

    private static final List<String> OPS = Arrays.asList("=", "!=", ">=", "<=", ">", "<");
    private final List<String> tokens = new ArrayList<>();
    private int pos;

    static Test parse(String text) {
        Where w = new Where(text);
        Test t = w.or();
        if (w.pos != w.tokens.size()) throw new IllegalArgumentException("多余的内容: " + w.tokens.get(w.pos));
        return t;
    }

    private Where(String s) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '"' || c == '\'') {
                j = s.indexOf(c, i + 1) + 1;
                if (j == 0) throw new IllegalArgumentException("引号未闭合");
            } else if ("<>!=".indexOf(c) >= 0) {
                if (j < s.length() && s.charAt(j) == '=') j++;
            } else if (c != '(' && c != ')') {
                while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || ".-_".indexOf(s.charAt(j)) >= 0)) j++;
            }
            tokens.add(s.substring(i, j));
            i = j;
        }
    }

    private String next() {
        if (pos >= tokens.size()) throw new IllegalArgumentException("条件不完整");
        return tokens.get(pos++);
    }

    private boolean take(String word) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private Test or() {
        Test left = and();
        while (take("or")) {
            final Test a = left, b = and();
            left = r -> a.on(r) || b.on(r);
        }
        return left;
    }

    private Test and() {
        Test left = factor();
        while (take("and")) {
            final Test a = left, b = factor();
            left = r -> a.on(r) && b.on(r);
        }
        return left;
    }

    private Test factor() {
        if (take("(")) {
            Test t = or();
            if (!take(")")) throw new IllegalArgumentException("缺少 )");
            return t;
        }
        final String path = next();
        final String op = next();
        if (!OPS.contains(op)) throw new IllegalArgumentException("不支持的比较: " + op);
        String v = next();
        final String value = v.startsWith("\"") || v.startsWith("'") ? v.substring(1, v.length() - 1) : v;
        return r -> {
            int c = compare(text(Store.at(r, path)), value);
            switch (op) {
                case "=": return c == 0;
                case "!=": return c != 0;
                case ">=": return c >= 0;
                case "<=": return c <= 0;
                case ">": return c > 0;
                default: return c < 0;
            }
        };
    }

    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Numbers compare by value (2 = 2.0), anything else as text. */
    static int compare(String a, String b) {
        BigDecimal x = number(a), y = number(b);
        return x != null && y != null ? x.compareTo(y) : a.compareTo(b);
    }

    static BigDecimal number(String s) {
        try {
            return s.isEmpty() ? null : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
