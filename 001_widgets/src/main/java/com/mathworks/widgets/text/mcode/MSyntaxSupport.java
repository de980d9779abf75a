/*
 * Bracket matching, block-keyword matching and a limited-range token lookup for an M-code editor
 * document, built on ExtSyntaxSupport. findMatchingBlock first tries to match a bracket and, when
 * that yields nothing, matches a block keyword such as end against its statement start through
 * MTokenUtils. Every result is cached by caret offset in one of four maps, and failed matches are
 * cached as null. documentModified empties all four maps on every edit. The simple maps hold plain
 * character searches. The token maps hold both the bracket searches that skip comments and strings
 * and the keyword matches.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TextBatchProcessor;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;

public class MSyntaxSupport extends ExtSyntaxSupport {
   
   /**
    * Token-aware caches. The forwards map holds forward bracket searches that skip tokens, plus
    * statement-start-to-end keyword matches. The backwards map holds backward bracket searches and
    * the other two keyword searches. Values are {start, end} ranges, or null for no match.
    */
   private final Map<Integer, int[]> fTokenForwardsMap = new HashMap<Integer, int[]>();
   private final Map<Integer, int[]> fTokenBackwardsMap = new HashMap<Integer, int[]>();
   /**
    * Simple caches for plain character bracket searches, which do not skip comments or strings.
    */
   private final Map<Integer, int[]> fSimpleForwardsMap = new HashMap<Integer, int[]>();
   private final Map<Integer, int[]> fSimpleBackwardsMap = new HashMap<Integer, int[]>();
   
   /**
    * Chooses which MTokenUtils search findMatchingKeywordPos runs and, through getTokenMap, which
    * token cache it reads and fills.
    */
   private enum SearchType { STMT_START_FOR_MID, STMT_START_FOR_END, END_FOR_STMT_START };
   
   private static final TokenID[] BRACKET_SKIP_TOKENS = new TokenID[]{
      MTokenContext.LINE_COMMENT,
      MTokenContext.BLKCOM,
      MTokenContext.BLKEND,
      MTokenContext.BLKSTART,
      MTokenContext.CPAD,
      MTokenContext.PRAGMA,
      MTokenContext.STRING_LITERAL,
      MTokenContext.DUAL,
      MTokenContext.INCOMPLETE_STRING_LITERAL
   };
   
   public MSyntaxSupport(final BaseDocument doc) {
      super(doc);
   }
   
   /**
    * Cached ranges are document offsets, and any edit can shift them, so all caches are emptied
    * on every change.
    */
   @Override
   protected void documentModified(final DocumentEvent evt) {
      super.documentModified(evt);
      fTokenBackwardsMap.clear();
      fTokenForwardsMap.clear();
      fSimpleBackwardsMap.clear();
      fSimpleForwardsMap.clear();
   }

   @Override
   public TokenID[] getBracketSkipTokens() {
      return BRACKET_SKIP_TOKENS;
   }
   
   /*
    * Overridden from ExtSyntaxSupport to only tokenize up to 5 lines
    * past the given position.
    */
   @Override
   public TokenID getTokenID(final int pos) throws BadLocationException {
      final FirstTokenTP tp = new FirstTokenTP(this);
      // Line index of pos and of the document's last line, used to cap how far tokenizing runs.
      final int idx = Utilities.getLineOffset(getDocument(), pos);
      final int othIdx = Utilities.getLineOffset(getDocument(), getDocument().getLength());
      final int NUM_LINES_TO_CHECK = 5;
      int realEnd;
      if( othIdx > idx + NUM_LINES_TO_CHECK) {
         realEnd = Utilities.getRowStartFromLineOffset(getDocument(), idx+NUM_LINES_TO_CHECK);
      }else{
         realEnd = getDocument().getLength();
      }
      tokenizeText(tp, pos, realEnd , true);
      return tp.getTokenID();
   }
   
   /*
    * Matches brackets first, then statement start/middle/end keywords.
    * Returns null if no match could be found.
    */
   @Override
   public int[] findMatchingBlock(final int startOffset, final boolean find) throws BadLocationException {
      // ret is null both for a non-bracket character and for a bracket without a partner. In
      // either case the token at startOffset is tested for a block keyword, and any other token
      // leaves null.
      int[] ret = findMatchingBracket(startOffset, find);
      if(ret == null) {
         final int tokenID = MTokenUtils.getTokenID(getDocument(),  startOffset);
         if( MTokenUtils.isStatementBlockEnd(tokenID) ){
            ret = findMatchingKeywordPos(SearchType.STMT_START_FOR_END, startOffset);
         }else if(MTokenUtils.isStatementBlockStart(tokenID)) {
            ret = findMatchingKeywordPos(SearchType.END_FOR_STMT_START, startOffset);
         }else if(MTokenUtils.isMidStatementStart(tokenID)) {
            ret = findMatchingKeywordPos(SearchType.STMT_START_FOR_MID, startOffset);
         }
      }

      return ret;
      
   }


   /*
    * Passed in: offset to start the matching process from
    *
    * Return value: an array with two indices in it: the offset of the
    * matching bracket and the offset just after it.
    *
    * Null is returned if not on a bracket token or we couldn't find a matching bracket
    */
   private int[] findMatchingBracket(final int startOffset, final boolean find) throws BadLocationException {
      int[] ret = null;
      // Only the single character at startOffset decides whether a bracket search runs. A
      // non-bracket character gets no finder, and null is returned without being cached.
      final char beginChar = getDocument().getChars(startOffset, 1)[0];
      
      final BracketFinder bf = getMatchingBracketFinder(beginChar);
      if( bf != null ) {
         if(find) {
            if(bf.isForward()) {
               // containsKey is used instead of a null check because a failed search is cached as
               // null and should not be repeated. Backward searches start at startOffset+1 so that
               // the bracket itself lies inside the searched range.
               ret = fSimpleForwardsMap.containsKey(startOffset) ? fSimpleForwardsMap.get(startOffset) : storeInfo(startOffset, getDocument().find(bf, startOffset, -1), fSimpleForwardsMap);
            }else{
               ret = fSimpleBackwardsMap.containsKey(startOffset) ? fSimpleBackwardsMap.get(startOffset) : storeInfo(startOffset, getDocument().find(bf, startOffset+1, 0), fSimpleBackwardsMap);
            }
         }else{
            // Each text batch gets its own skip-token blocks, and findOutsideBlocks searches only
            // between them. A BadLocationException inside a batch is returned as -1, the same
            // value as no match.
            final TextBatchProcessor tbp = new TextBatchProcessor() {
               public int processTextBatch(BaseDocument doc, int startPos, int endPos, boolean last) {
                  try {
                     final int[] skipTokens = getTokenBlocks(startPos, endPos, getBracketSkipTokens());
                     return findOutsideBlocks(bf, startPos, endPos, skipTokens);
                  } catch (BadLocationException e) {
                     return -1;
                  }
               }
            };
            
            if(bf.isForward()) {
               ret = fTokenForwardsMap.containsKey(startOffset) ? fTokenForwardsMap.get(startOffset) : storeInfo(startOffset, getDocument().processText(tbp, startOffset, -1), fTokenForwardsMap);
            }else{
               ret = fTokenBackwardsMap.containsKey(startOffset) ? fTokenBackwardsMap.get(startOffset) : storeInfo(startOffset, getDocument().processText(tbp, startOffset+1, 0), fTokenBackwardsMap);
            }
         }
      }
      
      return ret;
   }
   
   /*
    * Handles basic 'end' or 'otherwise'/'case' matching
    */
   private int[] findMatchingKeywordPos(final SearchType search, final int startOffset) throws BadLocationException {
      // END_FOR_STMT_START reads and fills the forward token cache, and the other two searches use
      // the backward one.
      final Map<Integer, int[]> tokenMap = getTokenMap(search==SearchType.END_FOR_STMT_START);
      if(tokenMap.containsKey(startOffset)) {
         return tokenMap.get(startOffset);
      }else{
         final TokenItem currTok = MTokenUtils.getToken(getDocument(), startOffset);
         // A missing token returns null without caching anything, so a later call tries again. The
         // stack is dumped only when logging is on.
         if(currTok == null) {
            Log.log("Token at current position is null in findMathingKeywordPos");
            if(Log.isLogging()) {
               Thread.dumpStack();
            }
            return null;
         }
         final TokenItem opponent;
         if(search == SearchType.STMT_START_FOR_END) {
            opponent = MTokenUtils.findStatementStartForEnd(currTok);
         }else if(search == SearchType.STMT_START_FOR_MID) {
            opponent = MTokenUtils.findStatementStartForMid(currTok);
         }else{
            opponent = MTokenUtils.findEndForStatementStart(currTok);
         }
         
         // The result, null included, is cached for every offset the current token covers.
         return storeInfo(currTok, opponent, tokenMap);
      }
   }
   
   /*
    * Caches the range of the matching token for every offset
    * covered by the given token and returns that range
    */
   private static int[] storeInfo(final TokenItem thisTok, final TokenItem matchingTok, final Map<Integer, int[]> tokenMap) {
      assert(thisTok!=null);
      int[] ret = null;
      if(matchingTok != null) {
         ret = new int[]{matchingTok.getOffset(), matchingTok.getOffset()+matchingTok.getImage().length()};
      }else{
         ret = null;
      }
      
      // Example: an end at offset 40 matched to an if at offset 10 maps offsets 40, 41 and 42 to
      // {10, 12}, so a caret anywhere inside the keyword hits the cache.
      final int offset = thisTok.getOffset();
      for(int i=0; i<thisTok.getImage().length(); i++) {
         tokenMap.put(offset+i, ret);
      }
      
      return ret;
   }

   /*
    * Caches the range starting at matchingOffset for the passed in
    * offset and returns it, or null if matchingOffset is -1
    */
   private static int[] storeInfo(final int startOffset, final int matchingOffset, final Map<Integer, int[]> tokenMap) {
      final int[] ret;
      // -1 is the not-found result of both find and processText. A bracket found at 57 gives the
      // one-character range {57, 58}.
      if(matchingOffset != -1) {
         ret = new int[]{matchingOffset, matchingOffset+1};
      }else {
         ret = null;
      }
      // Unlike keyword results, a bracket result is stored only under startOffset itself.
      tokenMap.put(startOffset, ret);
      
      return ret;
   }
   
   /**
    * Callers pass whether the search is END_FOR_STMT_START, not a find flag; true selects the
    * forward token cache.
    */
   private Map<Integer, int[]> getTokenMap(final boolean find) {
      return find ? fTokenForwardsMap : fTokenBackwardsMap;
   }
}
