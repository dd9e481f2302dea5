// Replaces Smack 3.2.1's DefaultPacketExtension with the app's Smack fork: an extension element with simple child
// elements (name -> text, as in Smack), plus the fork's own text (setValue(text)), attributes on the element or on a
// child (setAttrs(element, name, value)) and nested elements (what the fork's parser keeps of unknown XML).
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class DefaultPacketExtension implements PacketExtension {
    private final String elementName, namespace;
    private final Map<String, String> map = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> attrs = new LinkedHashMap<>();
    private final List<DefaultPacketExtension> children = new ArrayList<>();
    private String value;

    public DefaultPacketExtension(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public String getElementName() { return elementName; }
    public String getNamespace() { return namespace; }

    /** Names of the child elements. */
    public synchronized Collection<String> getNames() {
        Collection<String> names = new LinkedHashSet<>(map.keySet());
        for (DefaultPacketExtension c : children) names.add(c.elementName);
        return names;
    }

    /** Text of the named child element (the first one of that name), or null. */
    public synchronized String getValue(String name) {
        if (map.containsKey(name)) return map.get(name);
        for (DefaultPacketExtension c : children) if (c.elementName.equals(name)) return c.value;
        return null;
    }

    public synchronized void setValue(String name, String value) { map.put(name, value); }

    /** The element's own text. */
    public synchronized void setValue(String value) { this.value = value; }

    /** Sets an attribute on this element (element = its name) or on its child element of that name. */
    public synchronized void setAttrs(String element, String name, String value) {
        if (!attrs.containsKey(element)) attrs.put(element, new LinkedHashMap<>());
        attrs.get(element).put(name, value);
    }

    /** Adds a nested element after the simple children. */
    public synchronized void addChild(DefaultPacketExtension child) { children.add(child); }

    /**
     * Child texts are escaped here, and a null namespace writes no xmlns; Smack 3.2.1 writes the
     * values unescaped and always writes xmlns.
     */
    public synchronized String toXML() {
        StringBuilder b = new StringBuilder();
        open(b, elementName, namespace);
        if (value != null) b.append(StringUtils.escapeForXML(value));
        for (Map.Entry<String, String> e : map.entrySet()) {
            open(b, e.getKey(), null);
            if (e.getValue() != null) b.append(StringUtils.escapeForXML(e.getValue()));
            b.append("</").append(e.getKey()).append('>');
        }
        for (DefaultPacketExtension c : children) b.append(c.toXML());
        return b.append("</").append(elementName).append('>').toString();
    }

    private void open(StringBuilder b, String name, String ns) {
        b.append('<').append(name);
        if (ns != null) Message.attr(b, "xmlns", ns);
        Map<String, String> a = attrs.get(name);
        if (a != null) for (Map.Entry<String, String> e : a.entrySet()) Message.attr(b, e.getKey(), e.getValue());
        b.append('>');
    }
}
