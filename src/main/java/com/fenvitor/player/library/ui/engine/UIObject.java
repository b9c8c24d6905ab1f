package com.fenvitor.player.library.ui.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes a screen or a part of one: its type name, the component that opens it, its
 * attributes, the private params that code hands in, and its children.
 */
public class UIObject {

    private final String typeName;
    private final UIComponent parent;
    private final Attributes attributes = new Attributes();
    private final Attributes privateParams = new Attributes();
    private final List<UIObject> children = new ArrayList<>();

    public UIObject(String typeName, UIComponent parent) {
        this.typeName = typeName;
        this.parent = parent;
    }

    public String getTypeName() {
        return typeName;
    }

    public UIComponent getParent() {
        return parent;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Attributes getPrivateParams() {
        return privateParams;
    }

    public List<UIObject> getChildren() {
        return children;
    }

    /** Attributes by name. */
    public static class Attributes {
        private final Map<String, UIAttribute> byName = new LinkedHashMap<>();

        public void addAttribute(UIAttribute attribute) {
            byName.put(attribute.getName(), attribute);
        }

        public UIAttribute getAttribute(String name) {
            return byName.get(name);
        }
    }
}
