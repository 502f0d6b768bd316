/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.standin;

import static org.alfresco.model.ContentModel.ASSOC_CONTAINS;
import static org.alfresco.model.ContentModel.PROP_CONTENT;
import static org.alfresco.model.ContentModel.PROP_NAME;
import static org.alfresco.model.ContentModel.PROP_USERNAME;
import static org.alfresco.model.ContentModel.TYPE_FOLDER;
import static org.alfresco.model.ContentModel.TYPE_PERSON;
import static org.alfresco.service.cmr.repository.StoreRef.STORE_REF_WORKSPACE_SPACESSTORE;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.repo.node.NodeServicePolicies;
import org.alfresco.repo.policy.Behaviour;
import org.alfresco.repo.policy.PolicyComponent;
import org.alfresco.service.ServiceRegistry;
import org.alfresco.service.cmr.dictionary.ClassDefinition;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.model.FileInfo;
import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentService;
import org.alfresco.service.cmr.repository.ContentWriter;
import org.alfresco.service.cmr.repository.InvalidNodeRefException;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.Path;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.cmr.security.AuthenticationService;
import org.alfresco.service.cmr.security.PermissionService;
import org.alfresco.service.cmr.security.PersonService;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.GUID;

/**
 * The in-memory node store with its services. Every change runs in a unit of work, which stands in
 * for the host's transaction: behaviours bound for TRANSACTION_COMMIT run when it ends, and when
 * anything in it throws, the store is put back as it was before it began.
 */
public class Store implements ServiceRegistry, NodeService, FileFolderService, ContentService, SearchService, PersonService,
        AuthenticationService, PermissionService, PolicyComponent {

    /** Work that a unit of work runs. */
    public interface Work<T> {
        T run() throws Exception;
    }

    private static final class Node {
        private QName type;
        private ChildAssociationRef parent;
        private final Map<QName, Serializable> props = new HashMap<>();
        private final Set<QName> aspects = new LinkedHashSet<>();
        private final List<ChildAssociationRef> children = new ArrayList<>();

        private Node copy() {
            Node n = new Node();
            n.type = type;
            n.parent = parent;
            n.props.putAll(props);
            n.aspects.addAll(aspects);
            n.children.addAll(children);
            return n;
        }
    }

    private static final class Unit {
        private final String user;
        private final Map<NodeRef, Node> snapshot;
        private final Deque<List<Object>> queue = new ArrayDeque<>();
        private final Set<List<Object>> seen = new HashSet<>();

        private Unit(String user, Map<NodeRef, Node> snapshot) {
            this.user = user;
            this.snapshot = snapshot;
        }
    }

    private record Binding(QName policy, QName classRef, Behaviour behaviour) {
    }

    private final Dictionary dictionary;
    private final List<Binding> bindings = new ArrayList<>();
    private final ThreadLocal<Unit> unit = new ThreadLocal<>();
    private Map<NodeRef, Node> nodes = new LinkedHashMap<>();
    private final NodeRef people;

    public Store(Dictionary dictionary) {
        this.dictionary = dictionary;
        NodeRef root = new NodeRef(STORE_REF_WORKSPACE_SPACESSTORE, "root");
        // The root node gets no type and no aspects, so getType on it gives null, unlike Alfresco,
        // where the store root is of type sys:store_root.
        nodes.put(root, new Node());
        NodeRef companyHome = add(root, ASSOC_CONTAINS, QName.createQName(NamespaceService.APP_MODEL_1_0_URI, "company_home"),
            TYPE_FOLDER, Map.of(PROP_NAME, "Company Home")).getChildRef();
        add(companyHome, ASSOC_CONTAINS, QName.createQName(NamespaceService.APP_MODEL_1_0_URI, "dictionary"), TYPE_FOLDER,
            Map.of(PROP_NAME, "Data Dictionary"));
        // People sit directly under the root here, whereas in Alfresco the sys:people container
        // lies under sys:system.
        people = add(root, ASSOC_CONTAINS, QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "people"),
            QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "container"), Map.of(PROP_NAME, "People")).getChildRef();
    }

    /**
     * Runs the work in a unit of work as the user, or in the unit that is open already. The
     * behaviours that it queues run at its end, with those that they queue in turn.
     */
    public synchronized <T> T runAs(String user, Work<T> work) {
        // Being synchronized, units on different threads run one at a time, unlike Alfresco
        // transactions, which run concurrently; a nested call joins the open unit and keeps its
        // user, ignoring the user argument.
        Unit outer = unit.get();
        Unit u = outer != null ? outer : new Unit(user, copy(nodes));
        unit.set(u);
        try {
            T result = work.run();
            // Every queued behaviour runs only at the end of the outermost unit, whatever its
            // notification frequency, whereas Alfresco runs EVERY_EVENT behaviours at the moment
            // of the event.
            for (List<Object> call; outer == null && (call = u.queue.poll()) != null;) {
                ((Behaviour) call.get(0)).invoke(call.subList(1, call.size()).toArray());
            }
            return result;
        } catch (Exception e) {
            if (outer == null) {
                nodes = u.snapshot;
            }
            throw e instanceof RuntimeException ? (RuntimeException) e : new AlfrescoRuntimeException(e.getMessage(), e);
        } finally {
            if (outer == null) {
                unit.remove();
            }
        }
    }

    private <T> T inUnit(Work<T> work) {
        return runAs(getCurrentUserName(), work);
    }

    private static Map<NodeRef, Node> copy(Map<NodeRef, Node> from) {
        Map<NodeRef, Node> to = new LinkedHashMap<>();
        from.forEach((ref, n) -> to.put(ref, n.copy()));
        return to;
    }

    private Node node(NodeRef ref) {
        Node n = nodes.get(ref);
        if (n == null) {
            throw new InvalidNodeRefException(ref);
        }
        return n;
    }

    /** Setting a property that an aspect declares adds that aspect. */
    private void addDeclaringAspects(Node n) {
        n.props.keySet().stream().map(dictionary::aspectDeclaring).filter(Objects::nonNull).forEach(n.aspects::add);
    }

    private ChildAssociationRef add(NodeRef parent, QName assocType, QName assocQName, QName type,
                                    Map<QName, Serializable> props) {
        Node n = new Node();
        n.type = type;
        if (props != null) {
            n.props.putAll(props);
        }
        // The type's mandatory aspects are not added here, unlike Alfresco, whose createNode adds
        // them.
        addDeclaringAspects(n);
        NodeRef ref = new NodeRef(STORE_REF_WORKSPACE_SPACESSTORE, GUID.generate());
        n.parent = new ChildAssociationRef(assocType, parent, assocQName, ref);
        node(parent).children.add(n.parent);
        nodes.put(ref, n);
        return n.parent;
    }

    /** Queues the behaviours bound to the policy for the node's type or aspects, each distinct call once. */
    private void fire(QName policy, NodeRef ref, Object... args) {
        Node n = node(ref);
        Unit u = unit.get();
        for (Binding b : bindings) {
            if (b.policy.equals(policy) && (dictionary.isSubClass(n.type, b.classRef)
                || n.aspects.stream().anyMatch(a -> dictionary.isSubClass(a, b.classRef)))) {
                List<Object> call = new ArrayList<>(List.of(b.behaviour));
                call.addAll(List.of(args));
                if (u.seen.add(call)) {
                    u.queue.add(call);
                }
            }
        }
    }

    /** Edits a node; a real change of its properties or aspects fires the update policies. */
    private void change(NodeRef ref, Consumer<Node> edit) {
        inUnit(() -> {
            Node n = node(ref);
            Map<QName, Serializable> before = new HashMap<>(n.props);
            Set<QName> aspectsBefore = new HashSet<>(n.aspects);
            edit.accept(n);
            addDeclaringAspects(n);
            if (!before.equals(n.props) || !aspectsBefore.equals(n.aspects)) {
                fire(NodeServicePolicies.OnUpdateNodePolicy.QNAME, ref, ref);
                fire(NodeServicePolicies.OnUpdatePropertiesPolicy.QNAME, ref, ref, before, new HashMap<>(n.props));
            }
            return null;
        });
    }

    private static QName cm(String name) {
        return QName.createQName(NamespaceService.CONTENT_MODEL_1_0_URI, QName.createValidLocalName(name));
    }

    @Override
    public ChildAssociationRef createNode(NodeRef parentRef, QName assocTypeQName, QName assocQName, QName nodeTypeQName,
                                          Map<QName, Serializable> properties) {
        return inUnit(() -> {
            // A second child with the same cm:name under one parent is accepted, while Alfresco
            // throws DuplicateChildNodeNameException.
            ChildAssociationRef assoc = add(parentRef, assocTypeQName, assocQName, nodeTypeQName, properties);
            fire(NodeServicePolicies.OnCreateNodePolicy.QNAME, assoc.getChildRef(), assoc);
            return assoc;
        });
    }

    @Override
    public boolean exists(NodeRef nodeRef) {
        return nodes.containsKey(nodeRef);
    }

    @Override
    public QName getType(NodeRef nodeRef) {
        return node(nodeRef).type;
    }

    @Override
    public Path getPath(NodeRef nodeRef) {
        List<ChildAssociationRef> elements = new ArrayList<>();
        for (Node n = node(nodeRef); n.parent != null; n = node(n.parent.getParentRef())) {
            elements.add(0, n.parent);
        }
        return new Path(elements);
    }

    @Override
    public ChildAssociationRef getPrimaryParent(NodeRef nodeRef) {
        return node(nodeRef).parent;
    }

    @Override
    public List<ChildAssociationRef> getChildAssocs(NodeRef nodeRef) {
        return new ArrayList<>(node(nodeRef).children);
    }

    @Override
    public NodeRef getChildByName(NodeRef nodeRef, QName assocTypeQName, String childName) {
        return node(nodeRef).children.stream().filter(a -> a.getTypeQName().equals(assocTypeQName)
            && childName.equalsIgnoreCase((String) getProperty(a.getChildRef(), PROP_NAME))).map(ChildAssociationRef::getChildRef)
            .findFirst().orElse(null);
    }

    @Override
    public Serializable getProperty(NodeRef nodeRef, QName qname) {
        return node(nodeRef).props.get(qname);
    }

    @Override
    public Map<QName, Serializable> getProperties(NodeRef nodeRef) {
        return new HashMap<>(node(nodeRef).props);
    }

    @Override
    public void setProperty(NodeRef nodeRef, QName qname, Serializable value) {
        change(nodeRef, n -> n.props.put(qname, value));
    }

    @Override
    public void setProperties(NodeRef nodeRef, Map<QName, Serializable> properties) {
        change(nodeRef, n -> {
            n.props.clear();
            n.props.putAll(properties);
        });
    }

    @Override
    public void removeProperty(NodeRef nodeRef, QName qname) {
        change(nodeRef, n -> n.props.remove(qname));
    }

    @Override
    public boolean hasAspect(NodeRef nodeRef, QName aspectTypeQName) {
        return node(nodeRef).aspects.contains(aspectTypeQName);
    }

    @Override
    public Set<QName> getAspects(NodeRef nodeRef) {
        return new LinkedHashSet<>(node(nodeRef).aspects);
    }

    @Override
    public void removeAspect(NodeRef nodeRef, QName aspectTypeQName) {
        ClassDefinition aspect = dictionary.getClass(aspectTypeQName);
        // Only the update policies fire, not onRemoveAspect as in Alfresco.
        change(nodeRef, n -> {
            n.aspects.remove(aspectTypeQName);
            if (aspect != null) {
                n.props.keySet().removeAll(aspect.getProperties().keySet());
            }
        });
    }

    @Override
    public FileInfo create(NodeRef parentNodeRef, String name, QName typeQName) {
        NodeRef ref = createNode(parentNodeRef, ASSOC_CONTAINS, cm(name), typeQName, Map.of(PROP_NAME, name)).getChildRef();
        return () -> ref;
    }

    /** Re-parents and renames the node; this fires no policy. */
    @Override
    public FileInfo move(NodeRef sourceNodeRef, NodeRef targetParentRef, String newName) {
        return inUnit(() -> {
            // A name already used in the target folder is not rejected, where Alfresco throws
            // FileExistsException.
            Node n = node(sourceNodeRef);
            node(n.parent.getParentRef()).children.remove(n.parent);
            n.parent = new ChildAssociationRef(ASSOC_CONTAINS, targetParentRef, cm(newName), sourceNodeRef);
            node(targetParentRef).children.add(n.parent);
            n.props.put(PROP_NAME, newName);
            return () -> sourceNodeRef;
        });
    }

    @Override
    public ContentReader getReader(NodeRef nodeRef) {
        String content = (String) getProperty(nodeRef, PROP_CONTENT);
        return () -> content;
    }

    /** A writer puts a String as the property's value, which is a change of the node. */
    @Override
    public ContentWriter getWriter(NodeRef nodeRef, QName propertyQName, boolean update) {
        // The update flag is ignored, and the content is kept as a plain String property rather
        // than in a content store.
        return content -> setProperty(nodeRef, propertyQName, content);
    }

    @Override
    public ResultSet query(StoreRef store, String language, String query) {
        // Only Lucene and FTS are accepted, while the Alfresco search service also takes other
        // languages such as XPath and CMIS.
        if (!LANGUAGE_LUCENE.equals(language) && !LANGUAGE_FTS_ALFRESCO.equals(language)) {
            throw new AlfrescoRuntimeException("Unsupported query language: " + language);
        }
        List<NodeRef> found = nodes.keySet().stream().filter(new Query(query, this, dictionary).parse())
            .collect(Collectors.toList());
        return new ResultSet() {
            public int length() {
                return found.size();
            }

            public NodeRef getNodeRef(int n) {
                return found.get(n);
            }

            public List<NodeRef> getNodeRefs() {
                return new ArrayList<>(found);
            }

            /** Releases the rows; the lists handed out before stay as they are. */
            public void close() {
                found.clear();
            }
        };
    }

    @Override
    public NodeRef getPerson(String userName) {
        return node(people).children.stream().map(ChildAssociationRef::getChildRef)
            .filter(p -> userName != null && userName.equalsIgnoreCase((String) getProperty(p, PROP_USERNAME)))
            .findFirst().orElseThrow(() -> new AlfrescoRuntimeException("No person " + userName));
    }

    @Override
    public NodeRef createPerson(Map<QName, Serializable> properties) {
        // A user name that already has a person is not rejected, unlike Alfresco, which throws.
        return createNode(people, ASSOC_CONTAINS, cm((String) properties.get(PROP_USERNAME)), TYPE_PERSON, properties)
            .getChildRef();
    }

    @Override
    public String getCurrentUserName() {
        Unit u = unit.get();
        return u == null ? null : u.user;
    }

    @Override
    public void bindClassBehaviour(QName policy, QName classRef, Behaviour behaviour) {
        bindings.add(new Binding(policy, classRef, behaviour));
    }

    @Override
    public NodeService getNodeService() {
        return this;
    }

    @Override
    public FileFolderService getFileFolderService() {
        return this;
    }

    @Override
    public SearchService getSearchService() {
        return this;
    }

    @Override
    public PermissionService getPermissionService() {
        return this;
    }

    @Override
    public DictionaryService getDictionaryService() {
        return dictionary;
    }

    @Override
    public NamespaceService getNamespaceService() {
        return dictionary;
    }
}
