/*
 * Stand-in for the host's native code analyser library "nativemlint": its M parser, written here
 * in Java. It reads M code statement by statement (with the expressions in them) into nodes laid
 * out as the library's parse tree is (see NativeMLint), and stops at the first syntax error.
 */
package com.mathworks.nativemlint;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MParser {
    /** A node of the tree: its type (a name of MTree.NodeType), its own token and its extent. */
    static final class Node {
        final String type;
        String text;
        final int pos;
        final int size;
        int start;
        int end;
        boolean closed;
        boolean upLevel;
        Node left;
        Node right;
        Node next;

        Node(String type, int pos, int size) {
            this.type = type;
            this.pos = pos;
            this.size = size;
            start = pos;
            end = pos + size;
        }

        boolean is(String... types) {
            return Arrays.asList(types).contains(type);
        }
    }

    /** The first syntax error: where it is (an offset and length), and the rule it breaks. */
    static final class ParseError extends Exception {
        final int offset;
        final int length;
        final String tag;

        ParseError(String message, String tag, int offset, int length) {
            super(message);
            this.tag = tag;
            this.offset = offset;
            this.length = length;
        }
    }

    private enum Kind { ID, KEYWORD, NUMBER, STRING, OP, NEWLINE, COMMENT, CELL_TITLE, BLOCK_COMMENT, EOF }

    private static final class Token {
        final Kind kind;
        final String text;
        final int off;
        final int end;
        final boolean space;

        Token(Kind kind, String text, int off, int end, boolean space) {
            this.kind = kind;
            this.text = text;
            this.off = off;
            this.end = end;
            this.space = space;
        }

        boolean is(String op) {
            return (kind == Kind.OP || kind == Kind.KEYWORD) && text.equals(op);
        }
    }

    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("break", "case", "catch",
            "classdef", "continue", "else", "elseif", "end", "for", "function", "global", "if", "otherwise",
            "parfor", "persistent", "return", "spmd", "switch", "try", "while"));
    private static final String[] OPERATORS = {"==", "~=", "!=", "<=", ">=", "&&", "||", ".*", "./", ".\\", ".^",
            ".'", ".(", "+", "-", "*", "/", "\\", "^", "'", "<", ">", "&", "|", "~", "!", "=", ":", ",", ";", "(",
            ")", "[", "]", "{", "}", "@", "."};
    private static final String[][] BINARY = {{"||", "OROR"}, {"&&", "ANDAND"}, {"|", "OR"}, {"&", "AND"},
            {"<", "LT", "<=", "LE", ">", "GT", ">=", "GE", "==", "EQ", "~=", "NE", "!=", "NE"}, {":", "COLON"},
            {"+", "PLUS", "-", "MINUS"},
            {"*", "MULTIPLY", "/", "DIVIDE", "\\", "LEFT_DIVIDE", ".*", "DOT_MULTIPLY", "./", "DOT_DIVIDE", ".\\",
                    "DOT_LEFT_DIVIDE"}};
    private static final Set<String> SECTIONS = new HashSet<String>(Arrays.asList("properties", "methods",
            "events", "enumeration"));

    private final String fSource;
    /** The first statement of the text (null when it has none); the rest follow as its next siblings. */
    Node fRoot;
    /** Trailing comments (after code, or inside brackets) by one-based line, for the analyser's pragmas. */
    final Map<Integer, String> fComments = new HashMap<Integer, String>();
    private int fIndex;
    private final Deque<Character> fBrackets = new ArrayDeque<Character>();
    private Token fLast;
    private Token fToken;
    private Token fPeeked;
    private boolean fClosedFunctions;
    private int fIndexDepth;
    private final Deque<Character> fContext = new ArrayDeque<Character>();
    private final Deque<Set<String>> fScopes = new ArrayDeque<Set<String>>();

    private final int[] fLineStarts;

    private MParser(String source, boolean closedFunctions) {
        fSource = source;
        fClosedFunctions = closedFunctions;
        List<Integer> starts = new ArrayList<Integer>();
        starts.add(0);
        for (int i = source.indexOf('\n'); i >= 0; i = source.indexOf('\n', i + 1)) {
            starts.add(i + 1);
        }
        fLineStarts = new int[starts.size()];
        for (int i = 0; i < fLineStarts.length; i++) {
            fLineStarts[i] = starts.get(i);
        }
    }

    /**
     * The statements of the text, first to last. Functions are taken as closed by "end" where the
     * text allows it, else (a file of functions without "end") as ended by the next function.
     */
    static MParser parse(String source) throws ParseError {
        MParser closed = new MParser(source, true);
        try {
            closed.parseFile();
            return closed;
        } catch (ParseError error) {
            if (!"NOEND".equals(error.tag) || !source.startsWith("function", error.offset)) {
                throw error;
            }
            MParser open = new MParser(source, false);
            try {
                open.parseFile();
                return open;
            } catch (ParseError ignored) {
                throw error;
            }
        }
    }

    private void parseFile() throws ParseError {
        fScopes.push(new HashSet<String>());
        advance();
        fRoot = statements(true);
        if (fToken.kind != Kind.EOF) {
            throw unexpected();
        }
        extent(fRoot);
    }

    // ---------------------------------------------------------------- lexer

    private char ch(int i) {
        return i < fSource.length() ? fSource.charAt(i) : '\0';
    }

    private static boolean isBlank(char c) {
        return c == ' ' || c == '\t' || c == '\r';
    }

    private int lineEnd(int i) {
        int end = fSource.indexOf('\n', i);
        return end < 0 ? fSource.length() : end;
    }

    private int lineStart(int i) {
        return fSource.lastIndexOf('\n', i - 1) + 1;
    }

    private boolean onlyBlanks(int from, int to) {
        return fSource.substring(from, to).trim().isEmpty();
    }

    /** The one-based line of an offset. */
    int lineOf(int offset) {
        int index = Arrays.binarySearch(fLineStarts, offset);
        return index >= 0 ? index + 1 : -index - 1;
    }

    /** The offset where a one-based line starts. */
    int lineStartOf(int line) {
        return fLineStarts[line - 1];
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isIdStart(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    private static boolean isIdPart(char c) {
        return isIdStart(c) || isDigit(c) || c == '_';
    }

    private boolean inMatrixBrackets() {
        return !fBrackets.isEmpty() && fBrackets.peek() != '(';
    }

    private void advance() throws ParseError {
        if (fPeeked != null) {
            fToken = fPeeked;
            fPeeked = null;
        } else {
            fToken = lex();
        }
    }

    private Token peek() throws ParseError {
        if (fPeeked == null) {
            Token current = fToken;
            advance();
            fPeeked = fToken;
            fToken = current;
        }
        return fPeeked;
    }

    private Token lex() throws ParseError {
        Token token = scan();
        fLast = token;
        return token;
    }

    private Token scan() throws ParseError {
        boolean space = false;
        while (true) {
            char c = ch(fIndex);
            if (isBlank(c)) {
                fIndex++;
                space = true;
            } else if (c == '.' && ch(fIndex + 1) == '.' && ch(fIndex + 2) == '.') {
                // A continuation: the rest of the line is a comment, and the statement goes on.
                fIndex = Math.min(lineEnd(fIndex) + 1, fSource.length());
                space = true;
            } else if (c == '%') {
                Token comment = comment(space);
                if (comment != null) {
                    return comment;
                }
            } else {
                break;
            }
        }
        int start = fIndex;
        char c = ch(start);
        if (start >= fSource.length()) {
            return new Token(Kind.EOF, "", start, start, space);
        }
        if (c == '\n') {
            fIndex++;
            if (inMatrixBrackets()) {
                return new Token(Kind.OP, ";", start, start + 1, space);
            }
            return new Token(Kind.NEWLINE, "\n", start, start + 1, space);
        }
        if (isIdStart(c)) {
            int end = start + 1;
            while (isIdPart(ch(end))) {
                end++;
            }
            fIndex = end;
            String word = fSource.substring(start, end);
            return new Token(KEYWORDS.contains(word) ? Kind.KEYWORD : Kind.ID, word, start, end, space);
        }
        if (isDigit(c) || c == '.' && isDigit(ch(start + 1))) {
            return number(start, space);
        }
        if (c == '"' || c == '\'' && !isTranspose(space)) {
            return string(start, c, space);
        }
        for (String op : OPERATORS) {
            if (fSource.startsWith(op, start)) {
                fIndex = start + op.length();
                if (op.equals(".(")) {
                    fBrackets.push('(');
                } else if ("([{".contains(op)) {
                    fBrackets.push(op.charAt(0));
                } else if (")]}".contains(op) && !fBrackets.isEmpty()) {
                    fBrackets.pop();
                }
                return new Token(Kind.OP, op, start, fIndex, space);
            }
        }
        throw new ParseError("Parse error: the character '" + c + "' is not valid M syntax.", "SYNTAX", start, 1);
    }

    /** A quote after a value (a name, number, closing bracket or transpose) transposes it. */
    private boolean isTranspose(boolean space) {
        if (fLast == null || space && inMatrixBrackets()) {
            return false;
        }
        return fLast.kind == Kind.ID || fLast.kind == Kind.NUMBER || fLast.kind == Kind.STRING
                || fLast.is("end") || fLast.is(")") || fLast.is("]") || fLast.is("}") || fLast.is("'")
                || fLast.is(".'");
    }

    private Token number(int start, boolean space) {
        int end = start;
        boolean integer = true;
        while (isDigit(ch(end))) {
            end++;
        }
        if (ch(end) == '.' && !(ch(end + 1) == '.' && ch(end + 2) == '.') && !"*/\\^'".contains(String.valueOf(ch(end + 1)))) {
            integer = false;
            end++;
            while (isDigit(ch(end))) {
                end++;
            }
        }
        if ((ch(end) == 'e' || ch(end) == 'E') && (isDigit(ch(end + 1))
                || "+-".indexOf(ch(end + 1)) >= 0 && isDigit(ch(end + 2)))) {
            integer = false;
            end += 2;
            while (isDigit(ch(end))) {
                end++;
            }
        }
        if (ch(end) == 'i' || ch(end) == 'j') {
            integer = false;
            end++;
        }
        fIndex = end;
        // A number's text is the type of its node.
        return new Token(Kind.NUMBER, integer ? "INT" : "DOUBLE", start, end, space);
    }

    private Token string(int start, char quote, boolean space) throws ParseError {
        int i = start + 1;
        while (true) {
            char c = ch(i);
            if (i >= fSource.length() || c == '\n') {
                throw new ParseError("Parse error: the string is not terminated.", "SYNTAX", start, 1);
            }
            if (c == quote) {
                if (ch(i + 1) != quote) {
                    break;
                }
                i++;
            }
            i++;
        }
        fIndex = i + 1;
        return new Token(Kind.STRING, fSource.substring(start + 1, i), start, fIndex, space);
    }

    /**
     * A comment at fIndex. A line of its own gives a comment, cell title or block comment token;
     * a comment after code, or within brackets, is passed over (and kept for the pragmas).
     */
    private Token comment(boolean space) {
        int start = fIndex;
        int lineStart = lineStart(start);
        int end = lineEnd(start);
        String text = fSource.substring(start, end);
        if (!fBrackets.isEmpty() || !onlyBlanks(lineStart, start)) {
            fComments.put(lineOf(start), text);
            fIndex = end;
            return null;
        }
        if (text.trim().equals("%{")) {
            // A block comment runs to its matching "%}", each on a line of its own; they nest.
            int depth = 0;
            int line = lineStart;
            while (line < fSource.length()) {
                String row = fSource.substring(line, lineEnd(line)).trim();
                depth += row.equals("%{") ? 1 : row.equals("%}") ? -1 : 0;
                end = lineEnd(line);
                line = end + 1;
                if (depth == 0) {
                    break;
                }
            }
            fIndex = end;
            return new Token(Kind.BLOCK_COMMENT, "", start, end, space);
        }
        fIndex = end;
        if (text.startsWith("%%") && (text.length() == 2 || isBlank(text.charAt(2)))) {
            return new Token(Kind.CELL_TITLE, text.substring(2).trim(), start, end, space);
        }
        return new Token(Kind.COMMENT, text, start, end, space);
    }

    /**
     * Whether the name just read starts a command (as in "hold on"): blanks, then a word that is
     * no assignment, call or binary operator, and the name is no variable here.
     */
    private boolean isCommand(Token name) {
        int i = name.end;
        if (!isBlank(ch(i)) || fScopes.peek().contains(name.text) || fPeeked != null) {
            return false;
        }
        while (isBlank(ch(i))) {
            i++;
        }
        char c = ch(i);
        if (i >= fSource.length() || "\n;,%=(".indexOf(c) >= 0 || c == '.' && ch(i + 1) == '.' && ch(i + 2) == '.') {
            return false;
        }
        if (isIdPart(c) || c == '\'' || c == '"') {
            return true;
        }
        for (String op : OPERATORS) {
            if (fSource.startsWith(op, i)) {
                return !isBlank(ch(i + op.length())) && ch(i + op.length()) != '\n' && !op.equals("[")
                        && !op.equals("{") && !op.equals("@");
            }
        }
        return true;
    }

    /** The words of a command, up to the end of its statement, as strings. */
    private Node commandWords() throws ParseError {
        Node first = null;
        Node last = null;
        int i = fIndex;
        while (true) {
            while (isBlank(ch(i))) {
                i++;
            }
            char c = ch(i);
            if (i >= fSource.length() || "\n;,%".indexOf(c) >= 0) {
                break;
            }
            int start = i;
            while (i < fSource.length() && !isBlank(ch(i)) && "\n;,%".indexOf(ch(i)) < 0) {
                if (ch(i) == '\'') {
                    int close = fSource.indexOf('\'', i + 1);
                    if (close < 0 || close > lineEnd(i)) {
                        throw new ParseError("Parse error: the string is not terminated.", "SYNTAX", i, 1);
                    }
                    i = close;
                }
                i++;
            }
            Node word = new Node("STRING", start, i - start);
            if (first == null) {
                first = word;
            } else {
                last.next = word;
            }
            last = word;
        }
        fIndex = i;
        fLast = null;
        advance();
        return first;
    }

    // ---------------------------------------------------------------- statements

    private ParseError unexpected() {
        Token t = fToken;
        String what = t.kind == Kind.EOF ? "the end of the file" : t.kind == Kind.NEWLINE ? "the end of the line"
                : "'" + fSource.substring(t.off, t.end) + "'";
        return new ParseError("Parse error at " + what + ": usage might be invalid M syntax.", "SYNTAX", t.off,
                Math.max(1, t.end - t.off));
    }

    private ParseError notClosed(Token opener, String closer) {
        return new ParseError("'" + opener.text + "' has no matching '" + closer + "'.",
                closer.equals("end") ? "NOEND" : "SYNTAX", opener.off, opener.end - opener.off);
    }

    private Node node(String type, Token token) {
        return new Node(type, token.off, token.end - token.off);
    }

    private Token expect(String op) throws ParseError {
        if (!fToken.is(op)) {
            throw unexpected();
        }
        Token token = fToken;
        advance();
        return token;
    }

    private Token expectEnd(Token opener) throws ParseError {
        if (!fToken.is("end")) {
            throw fToken.kind == Kind.EOF ? notClosed(opener, "end") : unexpected();
        }
        return expect("end");
    }

    private static Node chain(List<Node> nodes) {
        for (int i = 1; i < nodes.size(); i++) {
            nodes.get(i - 1).next = nodes.get(i);
        }
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    private boolean isComment() {
        return fToken.kind == Kind.COMMENT || fToken.kind == Kind.CELL_TITLE || fToken.kind == Kind.BLOCK_COMMENT;
    }

    private boolean atTerminator() {
        return fToken.is(";") || fToken.is(",") || fToken.kind == Kind.NEWLINE || fToken.kind == Kind.EOF;
    }

    private void skipTerminator() throws ParseError {
        if (fToken.is(";") || fToken.is(",")) {
            advance();
        }
    }

    /** Statements up to a keyword of the stops (not read) or the end of the text. */
    private Node statements(boolean allowFunctions, String... stops) throws ParseError {
        List<Node> nodes = new ArrayList<Node>();
        while (true) {
            if (atTerminator() && fToken.kind != Kind.EOF) {
                advance();
            } else if (fToken.kind == Kind.EOF || fToken.kind == Kind.KEYWORD && Arrays.asList(stops).contains(fToken.text)) {
                return chain(nodes);
            } else {
                nodes.add(statement(allowFunctions));
            }
        }
    }

    private Node statement(boolean allowFunctions) throws ParseError {
        Token t = fToken;
        switch (t.kind) {
            case COMMENT:
                advance();
                return node("COMMENT", t);
            case CELL_TITLE: {
                advance();
                Node title = node("CELL_TITLE", t);
                title.text = t.text;
                return title;
            }
            case BLOCK_COMMENT:
                advance();
                return node("BLOCK_COMMENT", t);
            case KEYWORD:
                return keywordStatement(t, allowFunctions);
            default:
                return expressionStatement();
        }
    }

    private Node keywordStatement(Token t, boolean allowFunctions) throws ParseError {
        switch (t.text) {
            case "if":
                return ifStatement(t);
            case "for":
            case "parfor":
                return forStatement(t);
            case "while":
            case "spmd": {
                advance();
                Node loop = node(t.text.toUpperCase(), t);
                if (t.text.equals("while") || fToken.is("(")) {
                    loop.left = expression();
                }
                skipTerminator();
                loop.right = statements(false, "end");
                loop.end = expectEnd(t).end;
                return loop;
            }
            case "switch":
                return switchStatement(t);
            case "try":
                return tryStatement(t);
            case "global":
            case "persistent": {
                advance();
                Node declaration = node(t.text.toUpperCase(), t);
                List<Node> names = new ArrayList<Node>();
                while (fToken.kind == Kind.ID) {
                    names.add(id(fToken));
                    fScopes.peek().add(fToken.text);
                    advance();
                }
                declaration.left = chain(names);
                return declaration;
            }
            case "break":
            case "continue":
            case "return":
                advance();
                return node(t.text.toUpperCase(), t);
            case "function":
                if (allowFunctions) {
                    return function(t);
                }
                break;
            case "classdef":
                if (allowFunctions && fScopes.size() == 1) {
                    return classdef(t);
                }
                break;
            default:
                break;
        }
        throw unexpected();
    }

    private Node ifStatement(Token ifToken) throws ParseError {
        advance();
        Node head = node("IFHEAD", ifToken);
        head.left = expression();
        skipTerminator();
        head.right = statements(false, "elseif", "else", "end");
        Node last = head;
        while (fToken.is("elseif") || fToken.is("else")) {
            Token t = fToken;
            advance();
            Node branch = node(t.text.toUpperCase(), t);
            if (t.is("elseif")) {
                branch.left = expression();
            }
            skipTerminator();
            branch.right = t.is("elseif") ? statements(false, "elseif", "else", "end") : statements(false, "end");
            last.next = branch;
            last = branch;
        }
        Node node = node("IF", ifToken);
        node.left = head;
        node.end = expectEnd(ifToken).end;
        return node;
    }

    private Node forStatement(Token forToken) throws ParseError {
        advance();
        Node loop = node(forToken.text.toUpperCase(), forToken);
        boolean parens = fToken.is("(");
        if (parens) {
            advance();
        }
        if (fToken.kind != Kind.ID) {
            throw unexpected();
        }
        Node index = id(fToken);
        fScopes.peek().add(fToken.text);
        advance();
        Node etc = node("ETC", expect("="));
        etc.left = index;
        etc.right = expression();
        if (parens) {
            if (fToken.is(",")) {
                advance();
                etc.right.next = expression();
            }
            expect(")");
        }
        loop.left = etc;
        skipTerminator();
        loop.right = statements(false, "end");
        loop.end = expectEnd(forToken).end;
        return loop;
    }

    private Node switchStatement(Token switchToken) throws ParseError {
        advance();
        Node node = node("SWITCH", switchToken);
        node.left = expression();
        List<Node> cases = new ArrayList<Node>();
        while (true) {
            if (atTerminator() && fToken.kind != Kind.EOF || cases.isEmpty() && isComment()) {
                advance();
            } else if (fToken.is("case") || fToken.is("otherwise")) {
                Token t = fToken;
                advance();
                Node branch = node(t.text.toUpperCase(), t);
                if (t.is("case")) {
                    branch.left = expression();
                }
                skipTerminator();
                branch.right = statements(false, "case", "otherwise", "end");
                cases.add(branch);
            } else {
                break;
            }
        }
        node.right = chain(cases);
        node.end = expectEnd(switchToken).end;
        return node;
    }

    private Node tryStatement(Token tryToken) throws ParseError {
        advance();
        Node node = node("TRY", tryToken);
        skipTerminator();
        node.left = statements(false, "catch", "end");
        if (fToken.is("catch")) {
            Token t = fToken;
            advance();
            Node handler = node("CATCH", t);
            if (fToken.kind == Kind.ID && lineOf(fToken.off) == lineOf(t.off)) {
                handler.left = id(fToken);
                fScopes.peek().add(fToken.text);
                advance();
            }
            skipTerminator();
            handler.right = statements(false, "end");
            node.right = handler;
        }
        node.end = expectEnd(tryToken).end;
        return node;
    }

    private Node id(Token token) {
        Node id = node("ID", token);
        id.text = token.text;
        return id;
    }

    private Node expressionStatement() throws ParseError {
        Token first = fToken;
        Node expression;
        if (first.kind == Kind.ID && isCommand(first)) {
            expression = node("DCALL", first);
            expression.left = id(first);
            expression.right = commandWords();
        } else {
            expression = expression();
            if (fToken.is("=")) {
                Node equals = node("EQUALS", fToken);
                equals.left = target(expression);
                advance();
                equals.right = expression();
                expression = equals;
            }
        }
        if (!atTerminator()) {
            throw unexpected();
        }
        Node statement = new Node(fToken.is(";") ? "EXPR" : "PRINT_EXPR", first.off, 0);
        statement.left = expression;
        return statement;
    }

    /** The left side of an assignment; its variables become this scope's. */
    private Node target(Node lhs) throws ParseError {
        if (lhs.is("LEFT_BRACKET")) {
            if (lhs.left != null && lhs.left.next != null) {
                throw unexpected();
            }
            lhs.left = lhs.left == null ? null : lhs.left.left;
            for (Node output = lhs.left; output != null; output = output.next) {
                assigned(output);
            }
        } else {
            assigned(lhs);
        }
        return lhs;
    }

    private void assigned(Node target) throws ParseError {
        Node base = target;
        while (base.is("SUBSCR", "CELL", "DOT", "DOT_LEFT_PAREN")) {
            base = base.left;
        }
        if (base.is("ID")) {
            fScopes.peek().add(base.text);
        } else if (!(base.is("NOT") && base.left == null)) {
            throw unexpected();
        }
    }

    // ---------------------------------------------------------------- functions and classes

    private Node function(Token functionToken) throws ParseError {
        advance();
        Node function = node("FUNCTION", functionToken);
        fScopes.push(new HashSet<String>());
        function.left = header();
        skipTerminator();
        if (fClosedFunctions) {
            function.right = statements(true, "end");
            function.end = expectEnd(functionToken).end;
            function.closed = true;
        } else {
            function.right = statements(false, "function");
        }
        fScopes.pop();
        return function;
    }

    /** [outputs] = name(inputs), as an EQUALS of the outputs and a CALL of the name and inputs. */
    private Node header() throws ParseError {
        List<Node> outputs = new ArrayList<Node>();
        Token equalsToken = null;
        if (fToken.is("[")) {
            advance();
            while (!fToken.is("]")) {
                if (fToken.kind != Kind.ID) {
                    throw unexpected();
                }
                outputs.add(argument());
                skipTerminator();
            }
            advance();
            equalsToken = expect("=");
        } else if (fToken.kind == Kind.ID && peek().is("=")) {
            outputs.add(argument());
            equalsToken = fToken;
            advance();
        }
        if (fToken.kind != Kind.ID) {
            throw unexpected();
        }
        Node name = id(fToken);
        advance();
        while (fToken.is(".") && peek().kind == Kind.ID) {
            advance();
            name.text += "." + fToken.text;
            name.end = fToken.end;
            advance();
        }
        Node equals = equalsToken != null ? node("EQUALS", equalsToken) : new Node("EQUALS", name.pos, 0);
        equals.left = chain(outputs);
        Node call = new Node("CALL", name.pos, name.size);
        call.left = name;
        if (fToken.is("(")) {
            advance();
            List<Node> inputs = new ArrayList<Node>();
            while (!fToken.is(")")) {
                if (fToken.is("~")) {
                    inputs.add(node("NOT", fToken));
                    advance();
                } else if (fToken.kind == Kind.ID) {
                    inputs.add(argument());
                } else {
                    throw unexpected();
                }
                if (!fToken.is(")")) {
                    expect(",");
                }
            }
            advance();
            call.right = chain(inputs);
        }
        equals.right = call;
        return equals;
    }

    private Node argument() throws ParseError {
        Node argument = id(fToken);
        fScopes.peek().add(fToken.text);
        advance();
        return argument;
    }

    private Node classdef(Token classToken) throws ParseError {
        advance();
        Node node = node("CLASSDEF", classToken);
        Node cexpr = new Node("CEXPR", fToken.off, 0);
        if (fToken.is("(")) {
            cexpr.left = attributes();
        }
        if (fToken.kind != Kind.ID) {
            throw unexpected();
        }
        Node name = id(fToken);
        advance();
        if (fToken.is("<")) {
            Node lt = node("LT", fToken);
            advance();
            lt.left = name;
            lt.right = expression();
            cexpr.right = lt;
        } else {
            cexpr.right = name;
        }
        node.left = cexpr;
        List<Node> body = new ArrayList<Node>();
        while (!fToken.is("end")) {
            if (atTerminator() && fToken.kind != Kind.EOF) {
                advance();
            } else if (isComment()) {
                body.add(statement(false));
            } else if (fToken.kind == Kind.ID && SECTIONS.contains(fToken.text)) {
                body.add(section(fToken));
            } else if (fToken.kind == Kind.EOF) {
                throw notClosed(classToken, "end");
            } else {
                throw unexpected();
            }
        }
        node.right = chain(body);
        node.end = expectEnd(classToken).end;
        return node;
    }

    /** (Name, Name = value, ...) after classdef or a section keyword. */
    private Node attributes() throws ParseError {
        Node attributes = node("ATTRIBUTES", expect("("));
        List<Node> list = new ArrayList<Node>();
        while (!fToken.is(")")) {
            boolean negated = fToken.is("~") || fToken.is("!");
            if (negated) {
                advance();
            }
            if (fToken.kind != Kind.ID) {
                throw unexpected();
            }
            Node attribute = node("ATTR", fToken);
            attribute.left = id(fToken);
            advance();
            if (fToken.is("=")) {
                advance();
                attribute.right = expression();
            }
            list.add(attribute);
            if (!fToken.is(")")) {
                expect(",");
            }
        }
        advance();
        attributes.left = chain(list);
        return attributes;
    }

    private Node section(Token keyword) throws ParseError {
        advance();
        Node section = node(keyword.text.toUpperCase(), keyword);
        if (fToken.is("(")) {
            section.left = attributes();
        }
        List<Node> body = new ArrayList<Node>();
        boolean closedFunctions = fClosedFunctions;
        fClosedFunctions = true;
        while (!fToken.is("end")) {
            if (atTerminator() && fToken.kind != Kind.EOF) {
                advance();
            } else if (fToken.kind == Kind.EOF) {
                throw notClosed(keyword, "end");
            } else if (fToken.kind != Kind.ID && fToken.kind != Kind.KEYWORD && !fToken.is("[")) {
                body.add(statement(false));
            } else if (keyword.text.equals("methods")) {
                body.add(fToken.is("function") ? function(fToken) : prototype());
            } else if (keyword.text.equals("properties")) {
                body.add(property());
            } else {
                body.add(expression());
            }
        }
        fClosedFunctions = closedFunctions;
        section.right = chain(body);
        section.end = expectEnd(keyword).end;
        return section;
    }

    /** A method signature without a body (defined in a file of its own). */
    private Node prototype() throws ParseError {
        Node prototype = new Node("PROTO", fToken.off, 0);
        fScopes.push(new HashSet<String>());
        prototype.left = header();
        fScopes.pop();
        return prototype;
    }

    /** name [size] [class] [{validators}] [= default]. */
    private Node property() throws ParseError {
        if (fToken.kind != Kind.ID) {
            throw unexpected();
        }
        Node name = id(fToken);
        advance();
        int depth = 0;
        while (!(depth == 0 && (atTerminator() || fToken.is("=")))) {
            if (fToken.kind == Kind.EOF || fToken.kind == Kind.NEWLINE && depth > 0) {
                throw unexpected();
            }
            depth += fToken.is("(") || fToken.is("{") ? 1 : fToken.is(")") || fToken.is("}") ? -1 : 0;
            advance();
        }
        if (!fToken.is("=")) {
            return name;
        }
        Node equals = node("EQUALS", fToken);
        advance();
        equals.left = name;
        equals.right = expression();
        return equals;
    }

    // ---------------------------------------------------------------- expressions

    private Node expression() throws ParseError {
        return binary(0);
    }

    private boolean inMatrix() {
        return !fContext.isEmpty() && fContext.peek() == 'M';
    }

    private Node binary(int level) throws ParseError {
        if (level == BINARY.length) {
            return unary();
        }
        Node left = binary(level + 1);
        while (true) {
            String type = binaryType(level);
            if (type == null) {
                return left;
            }
            Node operator = node(type, fToken);
            advance();
            operator.left = left;
            operator.right = binary(level + 1);
            left = operator;
        }
    }

    private String binaryType(int level) {
        if (fToken.kind != Kind.OP) {
            return null;
        }
        String[] ops = BINARY[level];
        for (int i = 0; i < ops.length; i += 2) {
            if (fToken.text.equals(ops[i])) {
                // In brackets, "a -b" is two elements and "a - b" one.
                boolean sign = fToken.text.equals("+") || fToken.text.equals("-");
                if (sign && inMatrix() && fToken.space && !isBlank(ch(fToken.end))) {
                    return null;
                }
                return ops[i + 1];
            }
        }
        return null;
    }

    private Node unary() throws ParseError {
        String type = fToken.is("-") ? "UMINUS" : fToken.is("+") ? "UPLUS"
                : fToken.is("~") || fToken.is("!") ? "NOT" : null;
        if (type == null) {
            return power();
        }
        Node operator = node(type, fToken);
        advance();
        if (type.equals("NOT") && inMatrix() && (fToken.is(",") || fToken.is("]"))) {
            return operator;
        }
        operator.left = unary();
        return operator;
    }

    private Node power() throws ParseError {
        Node left = postfix();
        while (fToken.is("^") || fToken.is(".^")) {
            Node operator = node(fToken.is("^") ? "EXPONENTIATION" : "DOT_EXPONENTIATION", fToken);
            advance();
            operator.left = left;
            operator.right = fToken.is("-") || fToken.is("+") || fToken.is("~") ? unary() : postfix();
            left = operator;
        }
        return left;
    }

    private Node postfix() throws ParseError {
        Node left = primary();
        while (true) {
            Token t = fToken;
            if (inMatrix() && t.space && (t.is("(") || t.is("{"))) {
                return left;
            }
            Node operator;
            if (t.is("(") || t.is("{")) {
                operator = node(t.is("(") ? "SUBSCR" : "CELL", t);
                advance();
                operator.right = arguments(t, t.is("(") ? ")" : "}");
            } else if (t.is(".") && (peek().kind == Kind.ID || fPeeked.kind == Kind.KEYWORD)) {
                operator = node("DOT", t);
                advance();
                operator.right = node("FIELD", fToken);
                advance();
            } else if (t.is(".(")) {
                operator = node("DOT_LEFT_PAREN", t);
                advance();
                fContext.push('P');
                operator.right = expression();
                fContext.pop();
                closing(t, ")");
            } else if (t.is("'") || t.is(".'")) {
                operator = node(t.is("'") ? "TRANS" : "DOTTRANS", t);
                advance();
            } else {
                return left;
            }
            operator.left = left;
            left = operator;
        }
    }

    private void closing(Token opener, String closer) throws ParseError {
        if (fToken.is(closer)) {
            advance();
        } else if (fToken.kind == Kind.EOF || fToken.kind == Kind.NEWLINE || fToken.kind == Kind.KEYWORD
                || fToken.is(";")) {
            throw notClosed(opener, closer);
        } else {
            throw unexpected();
        }
    }

    /** The indexes or arguments after an opening ( or {, to its closer. */
    private Node arguments(Token opener, String closer) throws ParseError {
        fIndexDepth++;
        fContext.push('P');
        List<Node> list = new ArrayList<Node>();
        while (!fToken.is(closer)) {
            if (fToken.is(":") && (peek().is(",") || fPeeked.is(closer))) {
                list.add(node("COLON", fToken));
                advance();
            } else if (fToken.kind == Kind.EOF || fToken.kind == Kind.NEWLINE || fToken.is(";")) {
                break;
            } else {
                list.add(expression());
            }
            if (!fToken.is(",")) {
                break;
            }
            advance();
        }
        fContext.pop();
        fIndexDepth--;
        closing(opener, closer);
        return chain(list);
    }

    private Node primary() throws ParseError {
        Token t = fToken;
        switch (t.kind) {
            case ID:
                advance();
                return id(t);
            case NUMBER:
                advance();
                return node(t.text, t);
            case STRING:
                advance();
                return node("STRING", t);
            case KEYWORD:
                if (t.is("end") && fIndexDepth > 0) {
                    advance();
                    return node("END", t);
                }
                throw unexpected();
            default:
                break;
        }
        if (t.is("(")) {
            advance();
            Node parens = node("PARENS", t);
            fContext.push('P');
            parens.left = expression();
            fContext.pop();
            closing(t, ")");
            return parens;
        }
        if (t.is("[") || t.is("{")) {
            return matrix(t);
        }
        if (t.is("@")) {
            advance();
            if (fToken.is("(")) {
                Node anonymous = node("ANON", t);
                Token open = fToken;
                advance();
                fScopes.push(new HashSet<String>(fScopes.peek()));
                List<Node> parameters = new ArrayList<Node>();
                while (fToken.kind == Kind.ID || fToken.is("~")) {
                    if (fToken.is("~")) {
                        parameters.add(node("NOT", fToken));
                        advance();
                    } else {
                        parameters.add(argument());
                    }
                    if (!fToken.is(",")) {
                        break;
                    }
                    advance();
                }
                closing(open, ")");
                anonymous.left = chain(parameters);
                fContext.push('P');
                anonymous.right = expression();
                fContext.pop();
                fScopes.pop();
                return anonymous;
            }
            Node handle = node("AT_SIGN", t);
            handle.left = postfix();
            return handle;
        }
        throw unexpected();
    }

    /** [rows] or {rows}: each row a ROW of its elements. */
    private Node matrix(Token opener) throws ParseError {
        String closer = opener.is("[") ? "]" : "}";
        advance();
        fContext.push('M');
        List<Node> rows = new ArrayList<Node>();
        List<Node> row = new ArrayList<Node>();
        while (!fToken.is(closer)) {
            if (fToken.is(";")) {
                addRow(rows, row);
                advance();
            } else if (fToken.is(",")) {
                advance();
            } else if (fToken.kind == Kind.EOF || fToken.kind == Kind.NEWLINE
                    || fToken.kind == Kind.KEYWORD && !(fToken.is("end") && fIndexDepth > 0)) {
                throw notClosed(opener, closer);
            } else {
                row.add(expression());
            }
        }
        addRow(rows, row);
        fContext.pop();
        Node matrix = node(opener.is("[") ? "LEFT_BRACKET" : "LEFT_CURLY_BRACE", opener);
        matrix.left = chain(rows);
        matrix.end = fToken.end;
        advance();
        return matrix;
    }

    private static void addRow(List<Node> rows, List<Node> elements) {
        if (!elements.isEmpty()) {
            Node row = new Node("ROW", elements.get(0).pos, 0);
            row.left = chain(new ArrayList<Node>(elements));
            rows.add(row);
            elements.clear();
        }
    }

    // ---------------------------------------------------------------- extents

    /** Each node's extent grows over its children's (not over its next siblings'). */
    private static void extent(Node first) {
        for (Node n = first; n != null; n = n.next) {
            for (Node child : new Node[] {n.left, n.right}) {
                extent(child);
                for (Node c = child; c != null; c = c.next) {
                    n.start = Math.min(n.start, c.start);
                    n.end = Math.max(n.end, c.end);
                }
            }
        }
    }
}
