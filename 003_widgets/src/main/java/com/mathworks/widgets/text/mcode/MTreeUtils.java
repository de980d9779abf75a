/*
 * Parses, walks and queries M syntax trees: a cache keyed by file that parses on demand, a
 * depth-first visitor, navigation of if/elseif/else structure, and collection of the identifiers
 * visible at an editor offset. The offset query first finds the chain of nodes whose extents
 * contain the offset (getPathToPosition). It then walks that chain from the innermost node
 * outward, collecting from each level's sibling list the assigned ids, globals, loop indexes,
 * catch ids, function names, class names and function arguments. A final filter keeps only the
 * first node for each text. The private helpers classify nodes by type and by their true parent,
 * and dumpTree prints every node indented by its depth.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Cache;
import com.mathworks.util.tree.Visitor;
import com.mathworks.widgets.text.mcode.MTree.Node;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.text.BadLocationException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.functors.UniquePredicate;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * Utilities for traversing the M tree.
 */
public class MTreeUtils
{
    private MTreeUtils() {}

    /**
     * On each cache miss the loader parses the file with MTree.parse; duration is handed to Cache
     * unchanged, and a parse failure surfaces as the loader's IOException.
     */
    public static Cache<File, MTree> createCache(final int duration)
    {
        return new Cache<File, MTree>(new Cache.Loader<File, MTree>()
        {
            public MTree load(final File key) throws IOException
            {
                return MTree.parse(key);
            }

        }, duration);
    }

    public static void visit(final MTree tree, final Visitor<MTree.Node> visitor)
    {
        if (tree == null) throw new IllegalArgumentException("'tree' cannot be null");
        if (visitor == null) throw new IllegalArgumentException("'visitor' cannot be null");

        // Starts at the root and, through doVisit, also covers every node chained after it by
        // getNext, each with its whole subtree.
        doVisit(tree.getRoot(), visitor);
    }

    /**
     * This extends Visitor.visit() to do the depth-first traversal of the subnodes
     */
    public static void visit(final Node node, final Visitor<MTree.Node> visitor)
    {
        if (node == null) throw new IllegalArgumentException("'tree' cannot be null");
        if (visitor == null) throw new IllegalArgumentException("'visitor' cannot be null");

        // Pre-order: the visitor sees a node before its children, then the left child chain and
        // then the right child chain. For node A with left B (next C) and right D, the order is A,
        // B and B's subtree, C and C's subtree, then D.
        visitor.visit(node);

        if (node.getLeft() != null)  doVisit(node.getLeft(), visitor);
        if (node.getRight() != null) doVisit(node.getRight(), visitor);
    }
    
    private static void doVisit(final Node root, final Visitor<Node> visitor)
    {
        // Siblings form a getNext linked list, so the loop stops at the first null; each one
        // recurses through visit into its own children.
        for (Node node = root; node != null; node = node.getNext())
        {
            visit(node, visitor);
        }
    }

    public static Node getIfConditionNode(Node ifNode)
    {
        // An IF node's left child is its IFHEAD, whose left child is the condition and whose right
        // child is the body.
        return getIfheadNode(ifNode).getLeft();
    }

    public static Node getIfBodyNode(Node ifNode)
    {
        return getIfheadNode(ifNode).getRight();
    }

    public static Node getElseNodeFromIf(Node ifNode)
    {
        // The ELSE and ELSEIF branches hang off the IFHEAD as its next siblings, so a longer chain
        // is followed with getElseNodeFromElse.
        return getNextElse(getIfheadNode(ifNode));
    }

    public static Node getElseNodeFromElse(Node elseNode)
    {
        if(!(elseNode.getType().equals(MTree.NodeType.ELSE) || elseNode.getType().equals(MTree.NodeType.ELSEIF)))
        {
            throw new IllegalArgumentException("Node '"+ elseNode +"' is not of type ELSE or ELSEIF.");
        }

        return getNextElse(elseNode);
    }

    private static Node getNextElse(Node ifheadNode)
    {
        Node nextElse = ifheadNode.getNext();
        // Only checked when assertions are enabled; a null return means there is no further
        // branch.
        assert nextElse == null || nextElse.getType().equals(MTree.NodeType.ELSE) || nextElse.getType().equals(MTree.NodeType.ELSEIF) : "The next node from an if should be null, else, or elseif";
        return nextElse;
    }

    public static Node getIfheadNode(Node ifNode)
    {
        // A null ifNode fails here with a NullPointerException from getType, before the type
        // check.
        if(!(ifNode.getType().equals(MTree.NodeType.IF)))
        {
            throw new IllegalArgumentException("Node '"+ ifNode +"' is not of type IF.");
        }

        Node ifhead = ifNode.getLeft();
        assert ifhead.getType().equals(MTree.NodeType.IFHEAD) : "Left child of IF should be IFHEAD";
        return ifhead;
    }

    public static List<Node> getLocalStringsAtOffset(BaseDocument document, int offset)
    {
        Validate.notNull(document, "input document cannot be null");
        final MTree tree = MTreeBaseDocumentCache.getMTree(document);

        // go back until begin of word ...
        try
        {
            // Moving to the start of the word makes the path lookup and the isBefore test measure
            // from where the identifier begins, so a name that is partly typed does not count
            // itself; if the offset is invalid the given value is used.
            offset = Utilities.getWordStart(document, offset);
        }
        catch (BadLocationException e)
        {
            // keep the given offset
        }

        return getLocalStringsAtOffset(tree, offset);
    }

    private static List<Node> getLocalStringsAtOffset(final MTree tree, final int offset)
    {
        List<Node> functions = new ArrayList<Node>();

        // getPathToPosition rejects an empty tree, so this check must come first.
        if (tree.isEmpty()) 
            return functions;

        List<Node> path = getPathToPosition(tree, offset);
        
        // An innermost node that is a COMMENT means the offset is inside a comment, and no names
        // are offered.
        if (isType(path.get(path.size() - 1), MTree.NodeType.COMMENT))
            return functions;
        
        // Start with innermost scope first and go up the hierarchy...
        for(int i = path.size()-1; i >= 0; i--)
        {
            Node node = path.get(i);

            // A METHODS block is skipped as a level, so neither its sibling list nor its contents
            // are added from here.
            if (isType(node, MTree.NodeType.METHODS)) continue;

            List<Node> nodes = getListAtSameLevel(tree, node);

            if (!nodes.isEmpty())
            {
                // && binds tighter than ||: a level is the visible scope either when it is the
                // innermost node and sits at root level, or when it lies in the same enclosing
                // function as the innermost node. Only in a visible scope are variables limited to
                // those that start before the offset.
                boolean thisIsVisibleScope = i == path.size()-1 && isRootLevelNode(tree, node) || 
                        inFunctionOfInnermost(path.get(path.size()-1), node);
                addFunctionsAndVarsAtThisLevel(offset, functions, nodes, thisIsVisibleScope, node);
            }

            // Add the function inputs and outputs to the list if we are inside a function
            if (isType(node, MTree.NodeType.FUNCTION)) addInsAndOuts(functions, node);
        }

        // UniquePredicate remembers each text it has seen, and filter removes the rejected nodes
        // in place. Inner scopes were added first, so when names repeat the innermost declaration
        // is the one kept.
        CollectionUtils.filter(functions, new Predicate()
        {
            private UniquePredicate uniquePredicate = new UniquePredicate();

            public boolean evaluate(final Object object)
            {
                return uniquePredicate.evaluate(((Node) object).getText());
            }
        });

        return functions;
    }

    private static boolean inFunctionOfInnermost(final Node innermost, final Node node)
    {
        // When neither node lies inside a function, both lookups return null, so two top-level
        // nodes count as the same function.
        return getFunctionForNode(innermost) == getFunctionForNode(node);
    }

    private static Node getFunctionForNode(final Node innermost)
    {
        Node parent = innermost;

        // Climbs true parents until it reaches a FUNCTION or runs out; the node itself is returned
        // if it is a FUNCTION.
        while (parent != null && !isType(parent, MTree.NodeType.FUNCTION))
        {
            parent = parent.getTrueParent();
        }

        return parent;
    }

    private static void addInsAndOuts(final List<Node> variables,
                                            final Node node)
    {
        for (Node input : node.getInputArguments())
        {
            variables.add(input);
        }

        for (Node output : node.getOutputArguments())
        {
            variables.add(output);
        }
    }

    private static void addFunctionsAndVarsAtThisLevel(final int offset,
                                                       final List<Node> variables,
                                                       final List<Node> nodes,
                                                       final boolean thisIsVisibleScope,
                                                       final Node parent)
    {
       for(Node node : nodes)
       {
           // A class definition contributes only its class name, and none of its contents.
           if (isType(node, MTree.NodeType.CLASSDEF))
           {
               Node className = getClassNameNode(node);
               if (className != null)
                   variables.add(className);

               continue;
           }
          
           List<Node> subTree = node.getSubtree();

           if (isType(node, MTree.NodeType.FUNCTION))
           {
               // A function that is not the current path node is reduced to itself, so its locals
               // stay hidden and only its name is added below.
               if (node != parent) subTree = Arrays.asList(node);

               Node functionBody = node.getBody();

               // Add function names - for example "function thisIsAFunctionName()" 
               addFunctionNameNode(variables, node);

               if (functionBody != null)
               {
                   Node fnSubTree = functionBody;

                   List<Node> nextsInFnBody = fnSubTree.getListOfNextNodes();
                   // Only nested functions directly in the body's sibling list are found. Their
                   // subtrees are removed so that their locals do not appear as variables of the
                   // enclosing function.
                   List<Node> subFns = find(nextsInFnBody, MTree.NodeType.FUNCTION);

                   for (Node subFn : subFns)
                   {
                       if (subFn != node)
                       {
                           subTree.removeAll(subFn.getSubtree());
                       }

                       /* Tricky bit. If our current parent scope (which is the innermost node's parent) happens to be the same function scope, 
                        * then we will get this sub-function listed with the local functions from the inner. This is one way to get 
                        * the subfunction to appear on the list when intellisense is triggered.
                       */
                       if (parent == node)
                       {
                           addFunctionNameNode(variables, subFn);
                       }
                   }
               }
           }

           for(Node subnode : subTree)
           {
               // In a scope that is not visible every matching id counts; in the visible one, with
               // an offset of 40, an id at 12 is kept and an id at 55 is dropped.
               if (isVarOrGlobal(subnode) && (!thisIsVisibleScope || isBefore(subnode, offset)))
               {
                   variables.add(subnode);
               }
           }
       }
    }



    private static void addFunctionNameNode(final List<Node> variables, final Node node)
    {
        // Functions declared inside a classdef METHODS block are never offered by name.
        if (node.getTrueParent() == null || 
            !isType(node.getTrueParent(), MTree.NodeType.METHODS))
        {
            variables.add(node.getFunctionName());
        }
    }

    private static boolean isBefore(final Node child, final int offset)
    {
        return child.getPosition() < offset;
    }

    private static List<Node> find(final List<Node> nodes, final MTree.NodeType type)
    {
        List<Node> subFns = new ArrayList<Node>();

        for (Node node : nodes)
        {
            if (isType(node, type)) subFns.add(node);
        }

        return subFns;
    }

    /**
     * A node qualifies only as an ID with a true parent, and then in one of these cases: that
     * parent is PERSISTENT, GLOBAL or EQUALS; the id is a for-loop index; it sits inside the
     * target of an indexed or field assignment; or its direct parent is a CATCH.
     */
    private static boolean isVarOrGlobal(final Node child)
    {
        boolean result = false;

        boolean id = isType(child, MTree.NodeType.ID);
        Node parent = child.getTrueParent();
        boolean hasParent = parent != null;

        if (id && hasParent)
        {
            boolean global = isType(parent, MTree.NodeType.PERSISTENT) || isType(parent, MTree.NodeType.GLOBAL);
            boolean equals = isType(parent, MTree.NodeType.EQUALS);
            boolean catchNode = isType(child.getParent(), MTree.NodeType.CATCH);

            result = global ||
                     equals ||
                     isForLoopIndex(child) ||
                     isComplexAssignment(parent) ||
                     catchNode;
        }

        return result;
    }

    private static boolean isForLoopIndex(final Node child)
    {
        Node parent = child.getParent();

        // A loop index is the left child of an ETC node whose parent's type reports isFor; with no
        // grandparent the answer is false.
        boolean etcLeft = isType(parent, MTree.NodeType.ETC) && child == parent.getLeft();
        boolean forLoop = false;

        if (etcLeft)
        {
            Node grandparent = parent.getParent();
            
            if (grandparent != null)
            {
                forLoop = grandparent.getType().isFor();    
            }
        }

        return etcLeft && forLoop;
    }

    private static boolean isComplexAssignment(final Node child)
    {
        boolean variableAssignment = false;

        Node currentNode = child;

        // Climbs a chain of DOT, SUBSCR, CELL and LEFT_BRACKET nodes and returns true once one of
        // them is the left operand of an EQUALS. The climb stops without a match at the first node
        // of any other type.
        while (currentNode != null && isType(currentNode, MTree.NodeType.DOT, MTree.NodeType.SUBSCR, MTree.NodeType.CELL, MTree.NodeType.LEFT_BRACKET))
        {
            Node parent = currentNode.getTrueParent();

            if (parent != null && isType(parent, MTree.NodeType.EQUALS) && currentNode == parent.getLeft())
            {
                variableAssignment = true;
                break;
            }

            currentNode = parent;
        }
        
        return variableAssignment;
    }

    private static List<Node> getListAtSameLevel(final MTree tree, final Node node)
    {
        List<Node> nodes;

        // A root-level node's siblings are the top-level list. For any other node the list comes
        // from the body of its true parent, so that parent must have a body.
        if (isRootLevelNode(tree, node))
        {
            nodes = tree.getRoot().getListOfNextNodes();
        }
        else 
        {
            // Need to unwrap from the functionbody node to the actual body node
            nodes = node.getTrueParent().getBody().getListOfNextNodes();
        }

        return nodes;
    }

    private static boolean isType(final Node node, MTree.NodeType sixDotFive, MTree.NodeType... nodeType)
    {
        // Merges the first type into the varargs array, so at least one type is always given.
        nodeType = (MTree.NodeType[])ArrayUtils.add(nodeType, sixDotFive);

        return isType(node, nodeType);
    }

    private static boolean isType(final Node node, MTree.NodeType[] nodeType)
    {
        return ArrayUtils.contains(nodeType, node.getType());
    }


    private static boolean isRootLevelNode(final MTree tree, final Node node)
    {
        // root-level variable
        return tree.getRoot().getListOfNextNodes().contains(node);
    }

    public static Node getClassNameNode(final Node node)
    {
        Validate.notNull(node);
        Validate.isTrue(isType(node, MTree.NodeType.CLASSDEF));

        Node className = null;
        List<Node> subNodes = node.getSubtree();

        for (Node subnode : subNodes)
        {
            Node right;

            // Only the first CEXPR in the subtree decides. Its right child is either the ID of the
            // name or an LT node whose left child is the name; the result is null when there is no
            // CEXPR or the right child is neither.
            if (!isType(subnode, MTree.NodeType.CEXPR)) continue;

            right = subnode.getRight();
            if (isType(right, MTree.NodeType.ID))
            {
                className = right;
            }
            else if (isType(right, MTree.NodeType.LT))
            {
                className = right.getLeft();
            }

            break;
        }

        return className;
    }

    public static List<Node> getPathToPosition(MTree tree, int offset)
    {
        Validate.notNull(tree);
        // Validate throws IllegalArgumentException on a null or empty tree.
        Validate.isTrue(!tree.isEmpty());

        List<Node> path = getPathToPosition(tree.getRoot(), offset);

        // Need to verify that at least the root node is included
        if (path.isEmpty()) path.add(tree.getRoot());

        return path;
    }
    
    // Get the tree of nodes from top scope down to the innermost scope containing given position
    private static List<Node> getPathToPosition(final Node parent, final int offset)
    {
        List<Node> path = new Vector<Node>();

        for(Node child : parent.getListOfNextNodes())
        {
            // The bounds are inclusive, so an offset on the border of two adjacent siblings can
            // match both, and every match is added to the path together with its own path below.
            if (child.getMinimumPosition() <= offset && child.getMaximumPosition() >= offset)
            {
                Node body = child.getBody();
                
                // Add in top-down fashion
                path.add(child);

                if (body != null)
                {
                    path.addAll(getPathToPosition(body, offset));
                }
            }
        }

        return path;
    }

    public static void dumpTree(MTree mTree)
    {
        int i = 0;

        for(Node node : mTree)
        {
            String indention = "  ";

            Node parent = node;

            // Depth is the number of true-parent steps up to the root, two spaces per step, on top
            // of a base indent of two spaces.
            while(parent != mTree.getRoot() && parent.getTrueParent() != null)
            {
                indention += "  ";
                parent = parent.getTrueParent();
            }

            // Prints a running index, the node type and its start line and column, and the text
            // only when the node supports text.
            System.out.println((i++) +"=== "+ indention +" * "+ node.getType() +": "+
                node.getStartLine() +"/"+ node.getStartColumn() +
                (node.isTextSupported() ? " (\""+ node.getText() +"\")" : ""));
        }
    }
}
