/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.standin;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.service.cmr.dictionary.AspectDefinition;
import org.alfresco.service.cmr.dictionary.AssociationDefinition;
import org.alfresco.service.cmr.dictionary.ClassDefinition;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.dictionary.PropertyDefinition;
import org.alfresco.service.namespace.NamespaceException;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The dictionary and the namespaces, as the content-model XML files loaded into it declare them. */
public class Dictionary implements DictionaryService, NamespaceService {
    private final Map<String, String> uris = new LinkedHashMap<>();
    private final Map<QName, ClassDef> classes = new LinkedHashMap<>();

    /** Loads a model: its namespaces, then its types and aspects with their parents and properties. */
    public void load(String resource) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new AlfrescoRuntimeException("No model at " + resource);
            }
            Element model = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Element ns : children(model, "namespaces", "namespace")) {
                uris.put(ns.getAttribute("prefix"), ns.getAttribute("uri"));
            }
            for (String kind : List.of("type", "aspect")) {
                for (Element c : children(model, kind + "s", kind)) {
                    ClassDef def = new ClassDef(QName.createQName(c.getAttribute("name"), this), kind.equals("aspect"));
                    List<Element> parent = children(c, "parent");
                    def.parent = parent.isEmpty() ? null : QName.createQName(parent.get(0).getTextContent().trim(), this);
                    // Only the properties the class itself declares are kept, whereas Alfresco's
                    // getProperties also includes those inherited from parent classes.
                    for (Element p : children(c, "properties", "property")) {
                        QName name = QName.createQName(p.getAttribute("name"), this);
                        QName type = QName.createQName(children(p, "type").get(0).getTextContent().trim(), this);
                        def.properties.put(name, new PropertyDefinition() {
                            public QName getName() {
                                return name;
                            }

                            public QName getDataType() {
                                return type;
                            }
                        });
                    }
                    classes.put(def.name, def);
                }
            }
        } catch (AlfrescoRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AlfrescoRuntimeException("Can't load model " + resource, e);
        }
    }

    /** The elements reached from the parent through the named child elements, in order. */
    private static List<Element> children(Element parent, String... names) {
        List<Element> found = List.of(parent);
        for (String name : names) {
            found = found.stream().flatMap(e -> {
                NodeList nodes = e.getChildNodes();
                return java.util.stream.IntStream.range(0, nodes.getLength()).mapToObj(nodes::item)
                    .filter(n -> n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)).map(n -> (Element) n);
            }).collect(Collectors.toList());
        }
        return found;
    }

    /** The aspect that declares the property, or null. */
    QName aspectDeclaring(QName property) {
        return classes.values().stream().filter(c -> c.aspect && c.properties.containsKey(property)).map(c -> c.name)
            .findFirst().orElse(null);
    }

    @Override
    public ClassDefinition getClass(QName name) {
        return classes.get(name);
    }

    @Override
    public AspectDefinition getAspect(QName name) {
        ClassDef def = classes.get(name);
        return def != null && def.aspect ? def : null;
    }

    @Override
    public boolean isSubClass(QName className, QName ofClassName) {
        for (ClassDef c = classes.get(className); c != null; c = c.parent == null ? null : classes.get(c.parent)) {
            if (c.name.equals(ofClassName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getNamespaceURI(String prefix) {
        String uri = uris.get(prefix);
        if (uri == null) {
            throw new NamespaceException("Namespace prefix " + prefix + " is not mapped to a namespace URI");
        }
        return uri;
    }

    @Override
    public Collection<String> getPrefixes(String namespaceURI) {
        return uris.entrySet().stream().filter(e -> e.getValue().equals(namespaceURI)).map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }

    private static final class ClassDef implements AspectDefinition {
        private final QName name;
        private final boolean aspect;
        private QName parent;
        private final Map<QName, PropertyDefinition> properties = new LinkedHashMap<>();

        private ClassDef(QName name, boolean aspect) {
            this.name = name;
            this.aspect = aspect;
        }

        public QName getName() {
            return name;
        }

        public boolean isAspect() {
            return aspect;
        }

        public Map<QName, PropertyDefinition> getProperties() {
            return properties;
        }

        /**
         * Always empty because the loader skips associations, whereas Alfresco returns the
         * associations that the model declares.
         */
        public Map<QName, AssociationDefinition> getAssociations() {
            return Collections.emptyMap();
        }

        /**
         * Always empty here, whereas Alfresco returns the class's mandatory aspects.
         */
        public Set<QName> getDefaultAspectNames() {
            return Collections.emptySet();
        }
    }
}
