/*
 * Holds what the processor learns about one persistent class: its name, its package, and its
 * fields grouped by persistence role. Each group maps a field's simple name to its declared type.
 * The processor fills these groups from field annotations, prunes overlaps between them, and then
 * reads them to write the parameter lists and imports of a generated interface. The collections
 * are created on first access, so callers always get a live, mutable collection.
 */
package com.fenrevo.jpa.jpasupport.annotation.processor;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.Name;
import javax.lang.model.type.TypeMirror;

class Model {

    private String packageName = null;
    private String className = null;
    private String parentClassName = null;
    private TypeMirror typeMirror = null;
    private Element element = null;

    /**
     * A hash set, so the generated import lines come out in no fixed order.
     */
    private Set<TypeMirror> types = null;

    /**
     * Insertion order is kept, and it becomes the parameter order in the generated methods;
     * putting an existing name again replaces its type without moving it.
     */
    private LinkedHashMap<Name, TypeMirror> ids = null;
    private LinkedHashMap<Name, TypeMirror> versions = null;
    private LinkedHashMap<Name, TypeMirror> associations = null;
    private LinkedHashMap<Name, TypeMirror> columns = null;
    private LinkedHashMap<Name, TypeMirror> mapsIds = null;

    public Model(String className) {
        this.className = className;
        // Everything before the last dot, e.g. "a.b.Order" gives "a.b"; a name without a dot makes
        // substring(0, -1) throw StringIndexOutOfBoundsException.
        packageName = className.substring(0, className.lastIndexOf("."));
    }

    public Model(String className, String packageName) {
        this.className = className;
        this.packageName = packageName;
    }

    public LinkedHashMap<Name, TypeMirror> getAssociations() {
        // Lazy creation means this never returns null, so the processor can add to or remove from
        // the returned map directly.
        if (associations == null) {
            associations = new LinkedHashMap<Name, TypeMirror>();
        }
        return associations;
    }

    public String getClassName() {
        return className;
    }

    public LinkedHashMap<Name, TypeMirror> getColumns() {
        if (columns == null) {
            columns = new LinkedHashMap<Name, TypeMirror>();
        }
        return columns;
    }

    public LinkedHashMap<Name, TypeMirror> getIds() {
        if (ids == null) {
            ids = new LinkedHashMap<Name, TypeMirror>();
        }
        return ids;
    }

    public LinkedHashMap<Name, TypeMirror> getMapsIds() {
        if (mapsIds == null) {
            mapsIds = new LinkedHashMap<Name, TypeMirror>();
        }
        return mapsIds;
    }

    public String getPackageName() {
        return packageName;
    }

    public Set<TypeMirror> getTypes() {
        if (types == null) {
            types = new HashSet<TypeMirror>();
        }
        return types;
    }

    public LinkedHashMap<Name, TypeMirror> getVersions() {
        if (versions == null) {
            versions = new LinkedHashMap<Name, TypeMirror>();
        }
        return versions;
    }

    public void setTypeMirror(TypeMirror typeMirror) {
        this.typeMirror = typeMirror;
    }

    public TypeMirror getTypeMirror() {
        return typeMirror;
    }

    public void setParentClassName(String parentClassName) {
        this.parentClassName = parentClassName;
    }

    public String getParentClassName() {
        return parentClassName;
    }

    public boolean hasParentClassName() {
        return parentClassName != null;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }

}
