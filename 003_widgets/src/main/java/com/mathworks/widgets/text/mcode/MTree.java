/*
 * Holds one parsed code tree as a flat list of nodes that point to each other by list index (left,
 * right, next, parent), with the root at index 0. The parse methods delegate to MLint, and the
 * Node and NodeIterator classes read this same list. Callers walk it with the node navigation
 * methods, iterate it in list order, or search by a set of node types. Searches build a tree of
 * the matching nodes under a placeholder root, and those results are cached per type set.
 * getFileType reads the root's sibling chain to classify the source.
 */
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
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.Validate;

/**
 * Iteration visits nodes in list order, starting with the root at index 0.
 */
public final class MTree implements Iterable<MTree.Node> {
   /**
    * Shared with every node added through add, so each node's index lookups resolve against this
    * list.
    */
   private final List<Node> fNodes;
   /**
    * False marks a tree whose parse failed, and getFileType then reports Unknown no matter what
    * nodes are present.
    */
   private final boolean fValid;
   /**
    * The key is an EnumSet, so searches for the same types in any order or with repeats hit the
    * same entry; each load builds a new search tree from the current nodes.
    */
   private final Cache<Set<NodeType>, Tree<Node>> fSearchResultsCache = new Cache(new Cache.Loader<Set<NodeType>, Tree<Node>>() {
      public Tree<Node> load(Set<NodeType> types) throws IOException {
         // Placeholder root under which all matching nodes are collected
         MTree.Node node = new MTree.Node(1, 0, 0, 0, 0, 0, 0, 0, 0, (String)null, false, false, 0, 0, 0, 0, 0, 0);
         DefaultMutableTree tree = new DefaultMutableTree(node);
         // An empty tree yields just the placeholder root, which findAsList then removes, leaving
         // an empty list.
         if(MTree.this.getRoot() != null) {
            MTree.find(tree, node, MTree.this.getRoot(), types);
         }

         return tree;
      }
   }, 5);

   public boolean isEmpty() {
      return this.size() == 0;
   }

   public Iterator<Node> iterator() {
      return new MTree.NodeIterator();
   }

   /**
    * Index runs from 0 to size() - 1, and List.get throws IndexOutOfBoundsException outside that
    * range.
    */
   public Node getNode(int index) {
      return (Node)this.fNodes.get(index);
   }

   public int size() {
      return this.fNodes.size();
   }

   MTree(int capacity, boolean valid) {
      this.fNodes = new ArrayList(capacity);
      this.fValid = valid;
   }

   /**
    * The list is handed to the node before appending; setList asserts it is only set once, so a
    * node cannot belong to two trees.
    */
   private void add(Node node) {
      Validate.notNull(node);
      node.setList(this.fNodes);
      this.fNodes.add(node);
   }

   public Node getRoot() {
      return this.fNodes.isEmpty()?null:(Node)this.fNodes.get(0);
   }

   public boolean isValid() {
      return this.fValid;
   }

   /**
    * What the code's first top-level statement, comments aside, makes the file: a function file,
    * a class definition, else a script (an empty file too); a tree that did not parse is Unknown.
    */
   public FileType getFileType() {
      if(!this.fValid) {
         return FileType.Unknown;
      }

      for(Node node = this.getRoot(); node != null; node = node.getNext()) {
         if(node.getType() == MTree.NodeType.FUNCTION) {
            return FileType.FunctionFile;
         } else if(node.getType() == MTree.NodeType.CLASSDEF) {
            return FileType.ClassDefinitionFile;
         } else if(!EnumSet.of(MTree.NodeType.COMMENT, MTree.NodeType.BLOCK_COMMENT, MTree.NodeType.CELL_TITLE).contains(node.getType())) {
            break;
         }
      }

      return FileType.ScriptFile;
   }

   public static enum FileType {
      FunctionFile,
      ClassDefinitionFile,
      ScriptFile,
      Unknown;
   }

   /**
    * EnumSet.copyOf throws IllegalArgumentException when no types are passed; the returned tree is
    * the cached instance, so callers share it and should not change it.
    */
   public Tree<Node> findAsTree(NodeType ... types) {
      try {
         EnumSet typeSet = EnumSet.copyOf(Arrays.asList(types));
         return (Tree)this.fSearchResultsCache.get(typeSet);
      } catch (IOException e) {
         // The loader never throws here, and with assertions off a failure would surface as a null
         // result.
         assert false : e;

         return null;
      }
   }

   /**
    * Gathers the search tree's nodes through TreeUtils.find; the placeholder root is expected
    * first in the result, which the assert and the removal of index 0 rely on.
    */
   public List<Node> findAsList(NodeType ... types) {
      ArrayList result = new ArrayList();
      TreeUtils.find(this.findAsTree(types), new VisitStrategy(TreeUtils.yes()), result);

      assert !result.isEmpty();

      // Drop the placeholder root
      result.remove(0);
      return result;
   }

   // Adds each node of a wanted type as a child of the nearest matching ancestor
   private static void find(DefaultMutableTree<Node> tree, Node parent, Node start, Set<NodeType> types) {
      for(Node current = start; current != null; current = current.getNext()) {
         // A match becomes the parent for matches found beneath it, so searching for FUNCTION puts
         // a nested function under its enclosing function, while siblings reached through next
         // share the same parent.
         Node childParent = parent;
         // The type can be null when valueOf met an unknown code with assertions off, and such
         // nodes are skipped but still descended into.
         if(current.getType() != null && types.contains(current.getType())) {
            tree.addChild(parent, current);
            childParent = current;
         }

         if(current.getLeft() != null) {
            find(tree, childParent, current.getLeft(), types);
         }

         if(current.getRight() != null) {
            find(tree, childParent, current.getRight(), types);
         }
      }

   }

   /**
    * readFileToString without a charset uses the platform default encoding; the absolute path
    * becomes the file name given to the parser.
    */
   public static MTree parse(File file) throws IOException {
      return parse(FileUtils.readFileToString(file), file.getAbsolutePath());
   }

   public static MTree parse(String mcode, String filename) {
      return MLint.parse(mcode, filename);
   }

   /**
    * Unlike the two-argument form, null code is rejected here before reaching MLint, and no file
    * name is passed.
    */
   public static MTree parse(String mcode) {
      if(mcode == null) {
         throw new IllegalArgumentException("\'mcode\' cannot be null");
      } else {
         return MLint.parse(mcode, (String)null);
      }
   }

   /**
    * Each constant carries the integer code the parser uses; valueOf(int) maps codes back to
    * constants.
    */
   public static enum NodeType {
      ERROR(1),
      IF(2),
      ELSE(3),
      ELSEIF(4),
      SWITCH(5),
      WHILE(6),
      BREAK(7),
      RETURN(8),
      GLOBAL(9),
      PERSISTENT(10),
      TRY(11),
      CATCH(12),
      CONTINUE(13),
      FUNCTION(14),
      FOR(15),
      PARFOR(16),
      LEFT_PAREN(17),
      RIGHT_PAREN(18),
      LEFT_BRACKET(19),
      RIGHT_BRACKET(20),
      LEFT_CURLY_BRACE(21),
      RIGHT_CURLY_BRACE(22),
      AT_SIGN(23),
      DOT_LEFT_PAREN(24),
      PLUS(25),
      MINUS(26),
      MULTIPLY(27),
      DIVIDE(28),
      LEFT_DIVIDE(29),
      EXPONENTIATION(30),
      COLON(31),
      DOT(32),
      DOT_MULTIPLY(33),
      DOT_DIVIDE(34),
      DOT_LEFT_DIVIDE(35),
      DOT_EXPONENTIATION(36),
      AND(37),
      OR(38),
      ANDAND(39),
      OROR(40),
      LT(41),
      GT(42),
      LE(43),
      GE(44),
      EQ(45),
      NE(46),
      CASE(47),
      OTHERWISE(48),
      DUAL(49),
      TRANS(50),
      DOTTRANS(51),
      NOT(52),
      ID(53),
      INT(54),
      DOUBLE(55),
      STRING(56),
      SEMI(57),
      COMMA(58),
      EOL(59),
      BANG(60),
      END(61),
      EQUALS(62),
      CLASSDEF(63),
      PROPERTIES(64),
      METHODS(65),
      EVENTS(66),
      QUEST(67),
      ENUMERATION(68),
      ERR(69),
      CELL(70),
      SUBSCR(71),
      CALL(72),
      EXPR(73),
      PRINT_EXPR(74),
      ANON(75),
      ANONID(76),
      DCALL(77),
      JOIN(78),
      LIST(79),
      EVENT(80),
      FIELD(81),
      UMINUS(82),
      UPLUS(83),
      ATBASE(84),
      CEXPR(85),
      ROW(86),
      ATTR(87),
      ETC(88),
      DISTFOR(89),
      CELL_TITLE(90),
      COMMENT(91),
      BLOCK_COMMENT(92),
      BLOCK_COMMENT_END(93),
      OLDFUN(94),
      PARENS(95),
      IFHEAD(96),
      PROTO(97),
      ATTRIBUTES(98),
      SPMD(99);

      private final int fValue;
      /**
       * Filled on first use of valueOf(int) and only read after that.
       */
      private static final Map<Integer, MTree.NodeType> MAP = new HashMap();

      private NodeType(int value) {
         this.fValue = value;
      }

      private int getValue() {
         return this.fValue;
      }

      /**
       * Synchronized on the enum class so the empty check and the filling happen together; for
       * example valueOf(14) returns FUNCTION, and an unknown code returns null once assertions are
       * off.
       */
      public static synchronized NodeType valueOf(int value) {
         // Lazily builds the value-to-type lookup
         if(MAP.isEmpty()) {
            for(MTree.NodeType type : values()) {
               // Guards against two constants sharing a code, which would make the lookup
               // ambiguous.
               assert MAP.get(Integer.valueOf(type.getValue())) == null;

               MAP.put(Integer.valueOf(type.getValue()), type);
            }
         }

         assert MAP.get(Integer.valueOf(value)) != null : "No NodeType with value: " + value;

         return (NodeType)MAP.get(Integer.valueOf(value));
      }

      private boolean isBinaryOperation() {
         return EnumSet.of(DOT_LEFT_PAREN, PLUS, MINUS, MULTIPLY, DIVIDE, LEFT_DIVIDE, EXPONENTIATION, COLON, DOT, DOT_MULTIPLY, DOT_DIVIDE, DOT_LEFT_DIVIDE, DOT_EXPONENTIATION, AND, OR, ANDAND, OROR, LT, GT, LE, GE, EQ, NE, CELL, SUBSCR, ANON, ATBASE, ATTR).contains(this);
      }

      private boolean isUnaryOperation() {
         return EnumSet.of(DOTTRANS, TRANS, NOT, QUEST, UMINUS, UPLUS, ROW, AT_SIGN, LEFT_CURLY_BRACE, LEFT_BRACKET).contains(this);
      }

      private boolean isStatement() {
         return EnumSet.of(EXPR, PRINT_EXPR, GLOBAL, PERSISTENT, BREAK, RETURN, CONTINUE, WHILE, SWITCH, CASE, IF, TRY, FOR, PARFOR, OTHERWISE, DISTFOR, CELL_TITLE, COMMENT, BLOCK_COMMENT, SPMD).contains(this);
      }

      private boolean hasLeftAndBody() {
         return EnumSet.of(WHILE, SWITCH, CASE, CATCH, SPMD, IFHEAD, ELSEIF).contains(this);
      }

      private boolean isFunction() {
         return EnumSet.of(FUNCTION, PROTO).contains(this);
      }

      public boolean isFor() {
         return EnumSet.of(FOR, PARFOR, DISTFOR).contains(this);
      }

      private boolean isClass() {
         return this == CLASSDEF;
      }

      private boolean isClassSection() {
         return EnumSet.of(PROPERTIES, METHODS, EVENTS, ENUMERATION).contains(this);
      }

      /**
       * Exactly the types whose right child getBody returns as the body.
       */
      private boolean canHaveBody() {
         return this.hasLeftAndBody() || this.isFunction() || this.isFor() || this.isClass() || this.isClassSection();
      }

      private boolean canHaveInputArguments() {
         return this.isFunction();
      }

      private boolean canHaveOutputArguments() {
         return this.isFunction();
      }
   }

   /**
    * All fields are fixed at construction except the list, which add supplies; every navigation
    * method turns a stored index into a node of that list.
    */
   public static class Node {
      private final MTree.NodeType fType;
      private final String fText;
      private final int fLeftIndex;
      private final int fRightIndex;
      private final int fNextIndex;
      private final int fStartLine;
      private final int fStartColumn;
      private final int fEndLine;
      private final int fEndColumn;
      private final boolean fClosed;
      private final boolean fUpLevel;
      private List<MTree.Node> fNodes;
      private final int fParentIndex;
      private final int fSize;
      private final int fPosition;
      private final int fTrueParentIndex;
      private final int fLeftTreePosition;
      private final int fRightTreePosition;
      private final int fRightTreeIndex;

      /**
       * Type comes from the integer code, and text is kept only for ID and CELL_TITLE nodes and
       * discarded for every other type.
       */
      private Node(int typeValue, int leftIndex, int rightIndex, int nextIndex, int parentIndex, int startLine, int startColumn, int endLine, int endColumn, String text, boolean closed, boolean upLevel, int position, int size, int trueParentIndex, int leftTreePosition, int rightTreePosition, int rightTreeIndex) {
         this.fType = MTree.NodeType.valueOf(typeValue);
         this.fText = this.isTextSupported()?text:null;
         this.fLeftIndex = leftIndex;
         this.fRightIndex = rightIndex;
         this.fNextIndex = nextIndex;
         this.fStartLine = startLine;
         this.fStartColumn = startColumn;
         this.fEndLine = endLine;
         this.fEndColumn = endColumn;
         this.fClosed = closed;
         this.fUpLevel = upLevel;
         this.fParentIndex = parentIndex;
         this.fPosition = position;
         this.fSize = size;
         this.fTrueParentIndex = trueParentIndex;
         this.fLeftTreePosition = leftTreePosition;
         this.fRightTreePosition = rightTreePosition;
         this.fRightTreeIndex = rightTreeIndex;
      }

      public MTree.NodeType getType() {
         return this.fType;
      }

      /**
       * Only ID and CELL_TITLE keep text, so other types fail here instead of returning null.
       */
      public String getText() {
         if(!this.isTextSupported()) {
            throw new IllegalStateException("Only nodes of type MTree.NodeType.ID && MTree.NodeType.CELL_TITLE have text stored. This node is of type \'" + this.getType() + "\'.");
         } else {
            return this.fText;
         }
      }

      public boolean isTextSupported() {
         return this.getType() == MTree.NodeType.ID || this.getType() == MTree.NodeType.CELL_TITLE;
      }

      public int getStartLine() {
         return this.fStartLine;
      }

      public int getStartColumn() {
         return this.fStartColumn;
      }

      public int getEndLine() {
         return this.fEndLine;
      }

      public int getEndColumn() {
         return this.fEndColumn;
      }

      public MTree.Node getNext() {
         return this.safelyGet(this.fNextIndex);
      }

      public MTree.Node getLeft() {
         return this.safelyGet(this.fLeftIndex);
      }

      public MTree.Node getRight() {
         return this.safelyGet(this.fRightIndex);
      }

      public String toString() {
         return this.getType().toString() + (this.fText != null?" (" + this.fText + ")":"") + " [" + this.fStartLine + ", " + this.fStartColumn + "] to" + " [" + this.fEndLine + ", " + this.fEndColumn + "]";
      }

      private void setList(List<MTree.Node> nodes) {
         assert this.fNodes == null : "setList called more than once";

         this.fNodes = nodes;
      }

      // An index of -1 means no such node
      private MTree.Node safelyGet(int index) {
         // Any other index goes straight to List.get, so it must be within the shared list.
         return index != -1?(MTree.Node)this.fNodes.get(index):null;
      }

      /**
       * The closed flag is only exposed for FUNCTION nodes, and other types throw.
       */
      public boolean hasEnd() {
         if(this.getType() != MTree.NodeType.FUNCTION) {
            throw new IllegalStateException("hasEnd() is only valid on nodes of type FUNCTION");
         } else {
            return this.fClosed;
         }
      }

      /**
       * The up-level flag is only exposed for ID nodes, and other types throw.
       */
      public boolean isUsedCrossFunctions() {
         if(this.getType() != MTree.NodeType.ID) {
            throw new IllegalStateException("isUsedCrossFunctions() is only valid on nodes of type ID");
         } else {
            return this.fUpLevel;
         }
      }

      public MTree.Node getParent() {
         return this.safelyGet(this.fParentIndex);
      }

      /**
       * The parent index may name the preceding sibling; that node counts as previous only when
       * its next is this node, so a left or right child gets null.
       */
      public MTree.Node getPrevious() {
         MTree.Node parent = this.getParent();
         return parent != null && parent.getNext() == this?parent:null;
      }

      /**
       * Holds this node followed by each node reached through next, so it is never empty.
       */
      public List<MTree.Node> getListOfNextNodes() {
         ArrayList nodes = new ArrayList();
         nodes.add(this);

         for(MTree.Node next = this.getNext(); next != null; next = next.getNext()) {
            nodes.add(next);
         }

         return nodes;
      }

      public int getMinimumPosition() {
         return this.fLeftTreePosition;
      }

      public int getMaximumPosition() {
         return this.fRightTreePosition;
      }

      public int getPosition() {
         return this.fPosition;
      }

      public int getSize() {
         return this.fSize;
      }

      public MTree.Node getBody() {
         return this.getType().canHaveBody()?this.getRight():null;
      }

      public MTree.Node getTrueParent() {
         return this.safelyGet(this.fTrueParentIndex);
      }

      /**
       * Follows left, then its right, then that node's right to the first argument, and returns it
       * with its siblings; any missing link, or a type other than FUNCTION or PROTO, gives an
       * empty immutable list.
       */
      public List<MTree.Node> getInputArguments() {
         List<MTree.Node> arguments = Collections.emptyList();
         if(this.getType().canHaveInputArguments()) {
            MTree.Node left = this.getLeft();
            if(left != null) {
               MTree.Node right = left.getRight();
               if(right != null) {
                  MTree.Node firstArgument = right.getRight();
                  if(firstArgument != null) {
                     arguments = firstArgument.getListOfNextNodes();
                  }
               }
            }
         }

         return arguments;
      }

      /**
       * Follows left, then its left to the first output, and returns it with its siblings;
       * otherwise an empty immutable list.
       */
      public List<MTree.Node> getOutputArguments() {
         List<MTree.Node> arguments = Collections.emptyList();
         if(this.getType().canHaveOutputArguments()) {
            MTree.Node left = this.getLeft();
            if(left != null) {
               MTree.Node firstArgument = left.getLeft();
               if(firstArgument != null) {
                  arguments = firstArgument.getListOfNextNodes();
               }
            }
         }

         return arguments;
      }

      /**
       * Validate.isTrue throws IllegalArgumentException for non-function types; the name is left,
       * then right, then left, and is null when any link is missing.
       */
      public MTree.Node getFunctionName() {
         Validate.isTrue(this.getType().isFunction(), this + " is not a Function Node");

         MTree.Node name = null;
         MTree.Node left = this.getLeft();
         if(left != null) {
            MTree.Node right = left.getRight();
            if(right != null) {
               name = right.getLeft();
            }
         }

         return name;
      }

      /**
       * Copies the contiguous slice from this node's list position through getRightTreeIndex
       * inclusive; for example position 4 and right tree index 9 give 6 nodes.
       */
      public List<MTree.Node> getSubtree() {
         int endIndex = this.getRightTreeIndex() + 1;
         // indexOf uses Node's inherited identity equals, so this finds this exact node by a
         // linear scan.
         int startIndex = this.fNodes.indexOf(this);
         ArrayList subtree = new ArrayList(endIndex - startIndex);

         for(MTree.Node node : this.fNodes.subList(startIndex, endIndex)) {
            subtree.add(node);
         }

         return subtree;
      }

      public int getRightTreeIndex() {
         return this.fRightTreeIndex;
      }
   }

   /**
    * Reads the outer tree's list by index, and removal is not supported.
    */
   private class NodeIterator implements Iterator<Node> {
      private int iIndex;

      private NodeIterator() {
         this.iIndex = 0;
      }

      public boolean hasNext() {
         return !MTree.this.isEmpty() && this.iIndex < MTree.this.size();
      }

      public MTree.Node next() {
         if(this.iIndex >= MTree.this.size()) {
            throw new NoSuchElementException();
         } else {
            return MTree.this.getNode(this.iIndex++);
         }
      }

      public void remove() {
         throw new NotImplementedException();
      }
   }
}
