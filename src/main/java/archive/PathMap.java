package archive;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import net.sf.saxon.trans.XPathException;

/**
 * A path map whose nodes are expressions and whose edges are path steps.
 * It is used to find the document root of a path and to normalize the
 * paths that lead away from it.
 */
public class PathMap {
    private final List pathMapNodes = new ArrayList();
    /**
     * Both lists are local nulls here, so the comparison ends in the first branch and returns true
     * whatever m2 holds.
     */
    public boolean isEqualTo(PathMap m2) {
        List a1 = null;
        List a2 = null;
        if (a1 == null) {
            if (a2 != null)
                return false;
        } else {
            if (a2 == null)
                return false;
            List c1 = a1;
            List c2 = a2;
            boolean eq;
            if (c1 == null) {
                eq = (c2 == null);
            } else if (c2 == null)
                eq = false;
            else
                eq = c2.size() == c1.size();
            if (!eq)
                return false;
            for (int i = 0; i < a1.size(); i++) {
                if (!a1.get(i).equals(a2.get(i)))
                    return false;
            }
        }

        return true;
    }

    /**
     * Find the PathMapNode corresponding to the given expression. If
     * the required expression is missing from the path map then a new
     * key is added for this expression.
     *
     * @param expr the path expression whose key we require
     */
    public PathMapNode findOrAddNode(FileNode expr) {
        List root = pathMapNodes;
        // Linear search by equals, so each expression maps to at most one node; an absent
        // expression gets a new node appended.
        for (int i = 0; i < root.size(); i++) {
            PathMapNode node = (PathMapNode) root.get(i);
            if (expr.equals(node.expression)) {
                return node;
            }
        }

        // add a new key
        PathMapNode node = new PathMapNode(expr, (byte) 0);
        root.add(node);
        return node;
    }

    /**
     * Get the nodes in this path map.
     */
    public PathMapNode[] getNodes() {
        List root = pathMapNodes;
        return (PathMapNode[]) root.toArray(new PathMapNode[root.size()]);
    }

    /**
     * Find the top of the projection tree for a document. Only
     * top-level projections over a document corresponding to the
     * baseUri are considered.
     *
     * @param baseUri the URI whose path map we want to look for
     *                in the path map.
     */
    public PathMapNode findRoot(String baseUri) {
        PathMapNode[] nodes = getNodes();
        PathMapNode baseUriNode = null;

        for (int i = 0; i < nodes.length; i++) {
            // Each node is normalized before its expression is read, so the root test sees the
            // rewritten form.
            PathMapNode node = normalize(nodes[i]);

            FileNode expr = node.expression;
            String namespaceUri = null;
            if (expr instanceof PrefixedNameExpression) {
                namespaceUri = ((PrefixedNameExpression) expr).getNamespaceUri();
            } else if (expr instanceof LocalNameExpression) {
                namespaceUri = ((LocalNameExpression) expr).getNamespaceUri();
            }

            // The cast assumes every node expression takes arguments; any other expression throws
            // ClassCastException.
            ArgumentsExpression app = ((ArgumentsExpression) expr);
            FileNode[] args = app.getArguments();

            String argUri = null;
            if (args[0] instanceof DocumentExpression) {
                DocumentExpression uriNode = (DocumentExpression) args[0];
                try {
                    String uriArg = uriNode.getValue().getText();
                    // With no namespace only absolute URIs count, so a relative document argument
                    // never matches a base URI.
                    if (namespaceUri == null) {
                        URI arg = new URI(uriArg);
                        if (arg.isAbsolute())
                            argUri = uriArg;
                        else
                            argUri = null;
                    } else {
                        argUri = UriResolverFactory.getInstance().resolve(uriArg, namespaceUri).toString();
                    }
                } catch (URISyntaxException e) {
                    // the argument is not a valid URI
                    argUri = null;
                } catch (XPathException e) {
                    // A URI that cannot be parsed or resolved is treated as no document, not as an
                    // error.
                    argUri = null;
                }
            }
            // A null argUri never equals a base URI, so unmatched nodes are skipped.
            if (baseUri.equals(argUri)) {
                // Two nodes for the same base URI are ambiguous, so this fails instead of picking
                // one.
                if (baseUriNode != null)
                    throw new IllegalStateException("More than one document root found in path map for " + baseUri);
                baseUriNode = node;
            }
        }

        return baseUriNode;
    }

    /**
     * Normalize a path map node. Nodes for path expressions are copied to a new
     * node and their edges are re-attached to it; the original node is removed
     * from the path map. The child branches of the resulting node are then
     * normalized and the node is flagged as normalized.
     *
     * @param node the PathMapNode to normalize
     */
    public PathMapNode normalize(PathMapNode node) {
        // The flag makes normalizing idempotent and stops repeated work on shared nodes.
        if (node.normalized) return node;

        PathMapNode root = node;
        if (node.expression instanceof PathExpression) {
            // copy the first node by cloning it
            ExpressionBuilder ast2 = new ExpressionBuilder();
            ast2.append(node.expression.getText());
            root = findOrAddNode(ast2);
            // copy each child edge
            for (int i = node.edges.size() - 1; i >= 0; i--) {
                PathEdge edge = (PathEdge) node.edges.get(i);
                switch (edge.step.getKind()) {
                    case 2:
                    case 8: {
                        // place the edge below a new document step
                        PathStep docStep = new PathStep((byte) 4, StepAxis.DOCUMENT);
                        PathBranch aBranch = new PathBranch((byte) 0);
                        aBranch.edges.add(edge);
                        root.addEdge(docStep, aBranch);
                    }
                    break;
                    default: {
                        PathStep newStep = new PathStep((byte) 5, edge.step.getAxis());
                        root.addEdge(newStep, edge.target);
                    }
                }
            }
            List pathMaps = pathMapNodes;
            for (int i = 0; i < pathMaps.size(); i++) {
                if (pathMaps.get(i) == node) {
                    pathMaps.remove(i);
                    break;
                }
            }
        }

        Stack stack = new Stack();
        // The stack holds the chain of ancestors, whose second-from-top entry is read below as the
        // grandparent.
        stack.push(root);
        normalizeChildren(root, stack);
        // Set only after the children are done, so a failure partway leaves the node to be
        // normalized again.
        root.normalized = true;
        return root;
    }

    /**
     * Depth first walk over the branches on the stack. The edges of each branch are
     * rewritten from last to first according to their step kind: they are moved onto
     * the parent node or onto the grandparent branch, or removed.
     */
    public void normalizeChildren(PathMapNode parent, Stack ancestors) {
        PathBranch split = (PathBranch) ancestors.peek();

        // A marked branch marks the parent node, so marking survives the edges being moved off the
        // branch.
        if (split.marked) {
            parent.marked = true;
        }

        // Children are normalized first, so edges lifted from deeper branches are already
        // rewritten when this branch is processed.
        for (int i = 0; i < split.edges.size(); i++) {
            PathEdge edge = (PathEdge) split.edges.get(i);
            ancestors.push(edge.target);
            normalizeChildren(parent, ancestors);
            ancestors.pop();
        }

        // And now process the set of edges on this branch
        for (int i = split.edges.size() - 1; i >= 0; i--) {
            PathEdge edge = (PathEdge) split.edges.get(i);
            PathStep currentStep = edge.step;
            // Null at the top of the stack; the cases below that use the grandparent need this
            // check.
            PathBranch grandParent = (ancestors.size() < 2) ? null : (PathBranch) ancestors.get(ancestors.size() - 2);

            // kind of the step that leads from the grandparent to this branch; the last match wins
            byte parentStep = -1;
            if (grandParent != null) {
                Iterator iter2 = grandParent.edges.iterator();
                while (iter2.hasNext()) {
                    PathEdge edge2 = (PathEdge) iter2.next();
                    if (edge2.target == split) {
                        parentStep = edge2.step.getKind();
                    }
                }
            }

            switch (currentStep.getKind()) {
                case 1:
                // A kind 1 or 5 step that is not on the ROOT axis falls through to the next group.
                case 5: {
                    if (currentStep.getAxis() == StepAxis.ROOT) {
                        // remove the edge from the current branch and move
                        // all edges from the target node to this node
                        split.edges.remove(i);
                        Iterator iter = edge.target.edges.iterator();
                        while (iter.hasNext()) {
                            parent.edges.add(iter.next());
                        }
                        break;
                    }
                }
                case 0:
                case 6:
                case 10: {
                    // Kind 5 edges are left in place; the others are moved onto the parent as kind
                    // 5 steps.
                    if (currentStep.getKind() != 5) {
                        PathStep replacementStep = new PathStep((byte) 5, currentStep.getAxis());
                        replacementStep.setNodeTest(currentStep.getNodeTest());
                        parent.addEdge(replacementStep, edge.target);
                        split.edges.remove(i);
                    }
                }
                break;
                case 7:
                case 11: {
                    // move the step onto the grandparent branch, or onto the parent node at the top
                    if (grandParent != null) {
                        // The moved step takes the kind of the edge that led into this branch, or
                        // -1 if none was found.
                        PathStep replacementStep = new PathStep(parentStep, currentStep.getAxis());
                        replacementStep.setNodeTest(currentStep.getNodeTest());
                        grandParent.addEdge(replacementStep, edge.target);
                        split.edges.remove(i);
                        break;
                    }
                    // At the top there is no grandparent, so the step goes on the parent node as
                    // kind 3.
                    PathStep replacementStep = new PathStep((byte) 3, currentStep.getAxis());
                    replacementStep.setNodeTest(currentStep.getNodeTest());
                    parent.addEdge(replacementStep, edge.target);
                    split.edges.remove(i);
                }
                break;
                case 9: {
                    if (parentStep != 3 && parentStep != 2 && parentStep != 8) {
                        // Here grandParent is dereferenced without a null check, so a kind 4
                        // parent step must come from a grandparent edge.
                        if (parentStep == 4) {
                            PathStep replacementStep = new PathStep((byte) 5, currentStep.getAxis());
                            replacementStep.setNodeTest(currentStep.getNodeTest());
                            // An edge with an empty target is added without a target.
                            if (edge.target.edges.isEmpty()) {
                                grandParent.addEdge(replacementStep);
                            } else {
                                grandParent.addEdge(replacementStep, edge.target);
                            }
                            split.edges.remove(i);
                            break;
                        }
                        PathStep replacementStep = new PathStep((byte) 5, currentStep.getAxis());
                        replacementStep.setNodeTest(currentStep.getNodeTest());
                        if (edge.target.edges.isEmpty()) {
                            parent.addEdge(replacementStep);
                        } else {
                            parent.addEdge(replacementStep, edge.target);
                        }
                        split.edges.remove(i);
                        break;
                    }
                    // merge the edges of the target branch into the grandparent branch
                    if (split.shared) {
                        grandParent.shared = true;
                    }
                    PathBranch target = edge.target;
                    for (int j = 0; j < target.edges.size(); j++) {
                        grandParent.edges.add(target.edges.get(j));
                    }
                    split.edges.remove(i);
                }
                break;
                case 12: {
                    // Kind 12 edges are dropped with no replacement.
                    split.edges.remove(i);
                }
                break;
                default:
                    break;
            }
        }
    }

    public String getPrefix() {
        return null;
    }

    public String getBaseUri() {
        return null;
    }

    public String getTypeName() {
        return null;
    }
}
