// Replacement for the app's backend, which cannot be had: a tiny JSON writer and reader.
package server;

import java.util.*;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** An ordered map from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    /** Numbers are written as integers; anything else that is not a map, list or number as a string (null as ""). */
    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                string(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            for (Object o : (Collection<?>) v) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                write(b, o);
            }
            b.append(']');
        } else if (v instanceof Number) {
            b.append(((Number) v).longValue());
        } else {
            string(b, v == null ? "" : v.toString());
        }
    }

    private static void string(StringBuilder b, String s) {
        b.append('"');
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    /** Maps become LinkedHashMap, arrays ArrayList, numbers Long or Double; bad input throws a RuntimeException. */
    static Object parse(String s) {
        Json p = new Json(s);
        Object v = p.value();
        p.ws();
        if (p.i != s.length()) throw new IllegalArgumentException("bad JSON at " + p.i);
        return v;
    }

    private Object value() {
        if (peek('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (peek('}')) return m;
            do {
                String k = str();
                expect(':');
                m.put(k, value());
            } while (peek(','));
            expect('}');
            return m;
        }
        if (peek('[')) {
            List<Object> l = new ArrayList<>();
            if (peek(']')) return l;
            do l.add(value()); while (peek(','));
            expect(']');
            return l;
        }
        if (s.charAt(i) == '"') return str();
        for (String w : new String[]{"true", "false", "null"}) {
            if (s.startsWith(w, i)) {
                i += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        int st = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(st, i);
        // This is looser than the JSON standard: "05" matches the integer pattern and gives Long
        // 5, and "+5" fails it and gives Double 5.0 through Double.valueOf, though JSON allows
        // neither.
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private String str() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') {
                b.append(c);
            } else if ((c = s.charAt(i++)) == 'u') {
                b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else {
                // An unknown escape such as \x gives the bare character x here, where the JSON
                // standard rejects it; raw control characters inside a string are also kept as
                // they are.
                int k = "bfnrt".indexOf(c);
                b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : c);
            }
        }
        return b.toString();
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    /** Skips white space, then takes c if it is next. */
    private boolean peek(char c) {
        ws();
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!peek(c)) throw new IllegalArgumentException("expected " + c + " at " + i);
    }
}
