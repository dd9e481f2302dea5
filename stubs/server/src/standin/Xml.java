// Backend stand-in (a stand-in for the school's server): a tiny XML element tree and the XMPP stream reader.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** One element: name (with prefix), attributes (xmlns included) and children (Xml or String). */
final class Xml {
    final String name;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<Object> kids = new ArrayList<>();

    Xml(String name) { this.name = name; }

    String local() { return name.substring(name.indexOf(':') + 1); }
    String attr(String k) { return attrs.get(k); }
    Xml attr(String k, String v) { if (v == null) attrs.remove(k); else attrs.put(k, v); return this; }
    String ns() { return attrs.getOrDefault("xmlns", ""); }

    List<Xml> children(String local) {
        List<Xml> r = new ArrayList<>();
        for (Object o : kids) if (o instanceof Xml && (local == null || ((Xml) o).local().equals(local))) r.add((Xml) o);
        return r;
    }
    Xml child(String local) { List<Xml> c = children(local); return c.isEmpty() ? null : c.get(0); }
    Xml first() { return child(null); }
    String text() { StringBuilder b = new StringBuilder(); for (Object o : kids) if (o instanceof String) b.append(o); return b.toString(); }
    String childText(String local) { Xml c = child(local); return c == null ? null : c.text().trim(); }

    String toXml() {
        StringBuilder b = new StringBuilder("<").append(name);
        attrs.forEach((k, v) -> b.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
        if (kids.isEmpty()) return b.append("/>").toString();
        return b.append('>').append(inner()).append("</").append(name).append('>').toString();
    }
    String inner() {
        StringBuilder b = new StringBuilder();
        for (Object o : kids) b.append(o instanceof Xml ? ((Xml) o).toXml() : esc((String) o));
        return b.toString();
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
    /** Compact element text: <n>v</n> with v escaped. */
    static String el(String n, Object v) { return "<" + n + ">" + esc(v == null ? "" : String.valueOf(v)) + "</" + n + ">"; }

    static String unesc(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int j = c == '&' ? s.indexOf(';', i) : -1;
            if (j < 0) { b.append(c); continue; }
            String e = s.substring(i + 1, j);
            switch (e) {
                case "lt": b.append('<'); break;
                case "gt": b.append('>'); break;
                case "amp": b.append('&'); break;
                case "quot": b.append('"'); break;
                case "apos": b.append('\''); break;
                // XML 1.0 rejects a reference to an entity that is not declared, but this reader
                // copies it to the text unchanged unless the part after its first character parses
                // as a number; it keeps an "&" with no later ";" as written.
                default:
                    try { b.appendCodePoint(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))); }
                    catch (Exception ex) { b.append('&').append(e).append(';'); }
            }
            i = j;
        }
        return b.toString();
    }

    /** Reads an XMPP stream: the stream header (an element named *:stream, without children), whole stanzas, or null at the end. */
    static final class In {
        private final Reader r;
        private int back = -1;
        private boolean selfClosed;

        In(InputStream in) { r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)); }

        private int read() throws IOException {
            if (back >= 0) { int c = back; back = -1; return c; }
            int c = r.read();
            if (c < 0) throw new EOFException();
            return c;
        }
        private void skipPast(String end) throws IOException {
            StringBuilder b = new StringBuilder();
            while (!(b.length() >= end.length() && b.substring(b.length() - end.length()).equals(end))) b.append((char) read());
        }
        private String readUntil(String end) throws IOException {
            StringBuilder b = new StringBuilder();
            while (!(b.length() >= end.length() && b.substring(b.length() - end.length()).equals(end))) b.append((char) read());
            return b.substring(0, b.length() - end.length());
        }

        Xml next() throws IOException {
            while (true) {
                if (read() != '<') continue;
                int c = read();
                if (c == '?') { skipPast("?>"); continue; }
                if (c == '!') { skipPast(">"); continue; }
                if (c == '/') { skipPast(">"); return null; }
                back = c;
                Xml e = startTag();
                if (!e.local().equals("stream") && !selfClosed) body(e);
                return e;
            }
        }

        private Xml startTag() throws IOException {
            StringBuilder n = new StringBuilder();
            int c;
            while (!Character.isWhitespace(c = read()) && c != '/' && c != '>') n.append((char) c);
            Xml e = new Xml(n.toString());
            while (true) {
                while (Character.isWhitespace(c)) c = read();
                if (c == '/') { read(); selfClosed = true; return e; }
                if (c == '>') { selfClosed = false; return e; }
                StringBuilder k = new StringBuilder();
                while (c != '=' && !Character.isWhitespace(c)) { k.append((char) c); c = read(); }
                while (c != '"' && c != '\'') c = read();
                int q = c;
                StringBuilder v = new StringBuilder();
                while ((c = read()) != q) v.append((char) c);
                e.attrs.put(k.toString(), unesc(v.toString()));
                c = read();
            }
        }

        private void body(Xml e) throws IOException {
            StringBuilder t = new StringBuilder();
            while (true) {
                int c = read();
                if (c != '<') { t.append((char) c); continue; }
                if (t.length() > 0) { e.kids.add(unesc(t.toString())); t.setLength(0); }
                c = read();
                if (c == '/') { skipPast(">"); return; }
                if (c == '?') { skipPast("?>"); continue; }
                if (c == '!') {
                    String head = "" + (char) read() + (char) read();
                    if (head.equals("[C")) { readUntil("["); e.kids.add(readUntil("]]>")); } else skipPast("-->");
                    continue;
                }
                back = c;
                Xml k = startTag();
                if (!selfClosed) body(k);
                e.kids.add(k);
            }
        }
    }
}
