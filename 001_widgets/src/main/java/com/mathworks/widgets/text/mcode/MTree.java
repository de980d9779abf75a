package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Cache;
import com.mathworks.util.tree.DefaultMutableTree;
import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public final class MTree {

    /**
     * One list holds every node and is shared by all of them through setList. Links between nodes
     * are indexes into it, with -1 meaning none.
     */
    private final List<Node> fNodes;

    public Node getNode(int index) {
        return fNodes.get(index);
    }

    public int size() {
        return fNodes.size();
    }

    MTree(int nnode, boolean isValid_) {
        fNodes = new ArrayList<Node>(nnode);
        fValid = isValid_;
    }

    private final boolean fValid;

    /**
     * Represents the type of a node in an MTree.
     * <p/>
     * The integer values must match those used by the native parser.
     *
     */
    public static enum NodeType {

        /**
         * Values must be unique and run from 1 up to the last constant, as the assertions in
         * valueOf check.
         */
        ERROR(1),
        IF(2), ELSE(3), ELSEIF(4), SWITCH(5), WHILE(6), BREAK(7), RETURN(8), GLOBAL(9), PERSISTENT(10), TRY(11), CATCH(12), CONTINUE(13), FUNCTION(14),
        FOR(15), PARFOR(16), LEFT_PAREN(17), RIGHT_PAREN(18), LEFT_BRACKET(19), RIGHT_BRACKET(20), LEFT_CURLY_BRACE(21), RIGHT_CURLY_BRACE(22), AT_SIGN(23), DOT_LEFT_PAREN(24), PLUS(25), MINUS(26), MULTIPLY(27), DIVIDE(28), LEFT_DIVIDE(29),
        EXPONENTIATION(30), COLON(31), DOT(32), DOT_MULTIPLY(33), DOT_DIVIDE(34), DOT_LEFT_DIVIDE(35), DOT_EXPONENTIATION(36), AND(37), OR(38), ANDAND(39), OROR(40),
        LT(41), GT(42), LE(43), GE(44), EQ(45), NE(46), CASE(47), OTHERWISE(48), DUAL(49), TRANS(50), DOTTRANS(51), NOT(52), ID(53),
        INT(54), DOUBLE(55), STRING(56), SEMI(57), COMMA(58), EOL(59), BANG(60), END(61), EQUALS(62), CLASSDEF(63), PROPERTIES(64),
        METHODS(65), EVENTS(66), QUEST(67), ENUMERATION(68), ERR(69), CELL(70), SUBSCR(71), CALL(72), EXPR(73),
        PRINT_EXPR(74), ANON(75), ANONID(76), DCALL(77), JOIN(78), LIST(79), EVENT(80), FIELD(81), UMINUS(82), UPLUS(83),
        ATBASE(84), CEXPR(85), ROW(86), ATTR(87), ETC(88), DISTFOR(89), CELL_TITLE(90), COMMENT(91), BLOCK_COMMENT(92), BLOCK_COMMENT_END(93),
        OLDFUN(94), PARENS(95), IFHEAD(96), PROTO(97), ATTRIBUTES(98), SPMD(99);

        private final int fValue;

        private NodeType(int value) {
            fValue = value;
        }

        private int getValue() {
            return fValue;
        }
        private static final Map<Integer, NodeType> MAP = new HashMap<Integer, NodeType>();

        /**
         * Returns the NodeType with the specified value.
         * @param value the value
         * @return the NodeType with the specified value
         * @throws AssertionError if there is no matching NodeType
         */
        public static synchronized NodeType valueOf(int value) {
            // lazy initialization
            if (MAP.isEmpty()) {
                // The map is filled on the first lookup, and all constants are added in one pass.
                for (NodeType el : NodeType.values()) {
                    assert MAP.get(el.getValue()) == null; // verify # is unique
                    MAP.put(el.getValue(), el);
                }
                assert MAP.size() == (NodeType.values()[NodeType.values().length - 1].getValue()); // verify all # are covered
                // also implicitly verifies # are sorted!
            }
            // With assertions disabled, an unknown value returns null instead of failing.
            assert MAP.get(value) != null : "No NodeType with value: " + value;
            return MAP.get(value);
        }
    }

    public static class Node {

        private final NodeType fType;
        private final int fLeftIndex;
        private final int fRightIndex;
        private final int fNextIndex;
        private final int fStartLine;
        private final int fStartColumn;
        private final int fEndLine;
        private final int fEndColumn;
        private final String fText;
        private final boolean fClosed;
        private final boolean fUpLevel;
        private List<Node> fNodes;
        private final int fParentIndex;

        private Node(int type_, int left_, int right_, int next_, int parent_, int startLine_, int startCol_, int endLine_, int endCol_, String text, boolean closed, boolean upLevel_) {
            fType = NodeType.valueOf(type_);
            // Text is kept only for ID and CELL_TITLE nodes and is dropped for all others, which
            // is why toString shows text only for those.
            fText = this.isTextSupported() ? text : null;
            fLeftIndex = left_;
            fRightIndex = right_;
            fNextIndex = next_;
            fStartLine = startLine_;
            fStartColumn = startCol_;
            fEndLine = endLine_;
            fEndColumn = endCol_;
            fClosed = closed;
            fUpLevel = upLevel_;
            fParentIndex = parent_;
        }

        public NodeType getType() {
            return fType;
        }

        /**
         * Returns the user text for this Node, e.g. for an ID, the name of the variable
         *
         * @return the text
         * @throws IllegalStateException if isTextSupported is false
         */
        public String getText() {
            if (!isTextSupported()) {
                throw new IllegalStateException("Only nodes of type MTree.NodeType.ID && MTree.NodeType.CELL_TITLE have text stored. " + "This node is of type '" + getType() + "'.");
            }
            return fText;
        }

        public boolean isTextSupported() {
            return this.getType() == NodeType.ID || getType() == NodeType.CELL_TITLE;
        }

        public int getStartLine() {
            return fStartLine;
        }

        public int getStartColumn() {
            return fStartColumn;
        }

        public int getEndLine() {
            return fEndLine;
        }

        public int getEndColumn() {
            return fEndColumn;
        }

        public Node getNext() {
            return safelyGet(fNextIndex);
        }

        public Node getLeft() {
            return safelyGet(fLeftIndex);
        }

        public Node getRight() {
            return safelyGet(fRightIndex);
        }

        @Override
        public String toString() {
            return getType().toString() + (fText != null ? " (" + fText + ")" : "") + " [" + fStartLine + ", " + fStartColumn + "] to [" + fEndLine + ", " + fEndColumn + "]";
        }

        private void setList(List<Node> nodes) {
            assert (fNodes == null) : "setList called more than once";
            fNodes = nodes;
        }

        private Node safelyGet(int index) {
            // -1 means no link. Any other index needs setList to have run first, since fNodes
            // starts out null.
            return index != -1 ? fNodes.get(index) : null;
        }

        /**
         * Returns whether this node is a statement with an end statement
         * @throws IllegalStateException if getType() != NodeType.FUNCTION
         */
        public boolean hasEnd() {
            if (this.getType() != NodeType.FUNCTION) {
                throw new IllegalStateException("hasEnd() is only valid on nodes of type FUNCTION");
            } else {
                return fClosed;
            }
        }

        /**
         * Returns whether this node is a variable that was assigned outside the function scope in which it is used
         * @throws IllegalStateException if getType() != NodeType.ID
         */
        public boolean isUsedCrossFunctions() {
            if (this.getType() != NodeType.ID) {
                throw new IllegalStateException("isUsedCrossFunctions() is only valid on nodes of type ID");
            } else {
                return fUpLevel;
            }
        }

        /**
         * Returns the parent Node of this one, i.e. the last Node that has "this" either on the left or right
         * or after with next.
         * @return the parent Node
         */
        public Node getParent() {
            return safelyGet(fParentIndex);
        }

        /**
         * Returns the parent Node if this one follows it via next, otherwise null
         * @return the previous Node
         */
        public Node getPrevious() {
            Node parent = getParent();
            // A parent reached through left or right is not a previous node. Only a parent whose
            // next is this node counts.
            return (parent != null && parent.getNext() == this) ? parent : null;
        }
    }

    public Node getRoot() {
        return fNodes.isEmpty() ? null : fNodes.get(0);
    }

    public boolean isValid() {
        return fValid;
    }

    public Tree<Node> findAsTree(NodeType... searchFor) {
        try {
            // EnumSet.copyOf throws IllegalArgumentException for an empty collection, so at least
            // one type must be given. Equal sets map to the same cache key whatever the argument
            // order or duplicates.
            EnumSet<NodeType> set = EnumSet.copyOf(Arrays.asList(searchFor));
            return fSearchResultsCache.get(set);
        } catch (IOException e) {
            // The loader declares IOException but the shown loader never throws it. If one
            // arrives, null is returned when assertions are off.
            assert false : e;
            return null;
        }
    }

    public List<Node> findAsList(NodeType... searchFor) {
        List<Node> result = new ArrayList<Node>();
        VisitStrategy strat = new VisitStrategy(TreeUtils.yes());
        Tree<Node> tree = findAsTree(searchFor);
        TreeUtils.<Node>find(tree, strat, result);
        // The result tree always has the synthetic root from the loader, which is removed so only
        // real matches remain.
        assert (result.size() > 0); // includes a root always
        result.remove(0);
        return result;
    }

    /**
     * Caches the search result tree for each requested set of node types.
     */
    private final Cache<Set<NodeType>, Tree<Node>> fSearchResultsCache = new Cache<Set<NodeType>, Tree<Node>>(new Cache.Loader<Set<NodeType>, Tree<Node>>() {

        @Override
        public Tree<Node> load(Set<NodeType> searchSet_) throws IOException {
            // Placeholder root of type ERROR. Its indexes are 0, not -1, and it has no node list,
            // so following its links would fail. It is only used as the top of the result tree.
            Node theRoot = new MTree.Node(1, 0, 0, 0, 0, 0, 0, 0, 0, null, false, false);
            DefaultMutableTree<Node> ret = new DefaultMutableTree<Node>(theRoot);
            // An empty tree gives a result holding just the placeholder root.
            if (getRoot() != null)
            find(ret, theRoot, MTree.this.getRoot(), searchSet_);
            return ret;
        }

    }, 5);

    /**
     * Adds the nodes of the searched types, starting at curr and its siblings, below parent in the result tree.
     *
     * @param nodeToAddTo the result tree
     * @param parent the result node to add matches under
     * @param curr the current node being examined
     * @param searchSet the node types to search for
     */
    private static void find(DefaultMutableTree<Node> nodeToAddTo, Node parent, Node curr, Set<NodeType> searchSet) {
        if (curr == null) {
            return;
        }
        while (curr != null) {
            // Matches become the parent of matches nested below them, while non-matching nodes
            // pass their parent on. Example: when searching {FUNCTION, ID}, an ID inside an IF
            // inside a FUNCTION is added under the FUNCTION.
            Node newParent = parent;
            if (curr.getType() != null && searchSet.contains(curr.getType())) {
                nodeToAddTo.addChild(parent, curr);
                newParent = curr;
            }
            if (curr.getLeft() != null) {
                find(nodeToAddTo, newParent, curr.getLeft(), searchSet);
            }
            if (curr.getRight() != null) {
                find(nodeToAddTo, newParent, curr.getRight(), searchSet);
            }
            // Siblings are walked in a loop, not by recursion, so only the left and right branches
            // add stack depth.
            curr = curr.getNext();
        }
    }

    /**
     * This uses MLint to get an AST
     * @param file
     * @return
     * @throws IOException
     */
    public static MTree parse(File file) throws IOException {
        // commons-io reads the file with the platform default charset.
        String mcode = FileUtils.readFileToString(file);
        String filename = file.getAbsolutePath();
        return parse(mcode, filename);

    }

    /**
     * Note that one can send in a null filename if it is not available. This is the case for example
     * with an M-Editor buffer that has never been saved
     *
     * @param mcode
     * @param filename
     * @return
     */
    public static MTree parse(String mcode, String filename) {
        return MLint.parse(mcode, filename);
    }

    /**
     * Note : this defaults to a null filename.
     */
    public static MTree parse(String mcode) {
        // Unlike the two-argument form, the code here is checked for null. The filename alone may
        // be null.
        if (mcode == null) {
            throw new IllegalArgumentException("'mcode' cannot be null");
        }
        return MLint.parse(mcode, null);
    }
}
