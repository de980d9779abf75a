package com.mathworks.widgets;

import com.mathworks.widgets.text.STPInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class manages the code folding state that is
 * loaded from and saved to an XML state node.
 */
public class STPStateManagerImpl implements StateManager {

    /**
     * Created eagerly when the class loads, so the factory must already be able to supply the
     * CODE_FOLDS manager at that point.
     */
    static private StateManager sSTPStateManager = new STPStateManagerImpl();
    
    private StateManager fFoldStateManager;

    private STPStateManagerImpl(){
        fFoldStateManager = STPStateManagerFactory.getInstance().getStateManager(StateConstants.Module.CODE_FOLDS);
    }

    /**
     * Always returns the same instance; the constructor is private.
     */
    public static StateManager getInstance(){
        return sSTPStateManager;
    }

    /**
     * Loads the foldings for the source with the key from the state
     */
	public void loadState(String key, Node state) {
        // Assertions run only with -ea; otherwise a null state fails at getChildNodes.
        assert key != null && state != null;

        // Null when state has no CodeFolds child, and that null is passed on to the fold manager
        // unchanged.
        Node foldState = getCodeFoldsState(state);
        fFoldStateManager.loadState(key, foldState);
    }
    
    public Node saveState(STPInterface source, Node state) {
        assert source != null && state != null;

        String key = source.getUniqueKey();
        // With a null key nothing is appended, and state comes back untouched.
        if(key != null) {
            Node foldState = createCodeFoldsState(key, state);
            fFoldStateManager.saveState(source, foldState);
        }

        return state;
    }


    public void updateState(STPInterface source) {
        assert source != null;
        fFoldStateManager.updateState(source);
    }

    public void cleanup(STPInterface source) {
        assert source !=null;
        fFoldStateManager.cleanup(source);
    }

    public void clearState(String key) {
        assert key != null;
        fFoldStateManager.clearState(key);
    }
    
	/**
	 * Get the first CodeFolds element that is a child of the given state node.
	 * @param state parent node
	 * @return the CodeFolds child node, or null if there is none
	 */
    private Node getCodeFoldsState(Node state) {
        // Only the first matching child is used; later CodeFolds siblings are ignored.
        Node codeFoldsState = null;
        NodeList nodeList = state.getChildNodes();

        for(int index = 0;index < nodeList.getLength();++index) {
            Node n = nodeList.item(index);
            if(n.getNodeType() == Node.ELEMENT_NODE &&
                    n.getNodeName().equals("CodeFolds")) {
                codeFoldsState = n;
                break;
            }
        }

        return codeFoldsState;
    }

	/**
	 * Create a new child element CodeFolds, associate properties to it, and add it to parent node.
	 * In other words, the new CodeFolds node be the child of this parent node.
	 * 
	 * @param key source for the folds
	 * @param parent parent node
	 * @return new CodeFolds node
	 */
    public Node createCodeFoldsState(String key, Node parent){
        Node codeFoldsState = null;
        
        // parent must belong to a document, because a Document node has no owner document. Each
        // call appends another CodeFolds element and never removes or reuses an existing one.
        Document xmlDoc = parent.getOwnerDocument();
        Element xmlElement = xmlDoc.createElement("CodeFolds");
        xmlElement.setAttribute("version", "1.0");
        
        codeFoldsState = (Node) xmlElement;
        parent.appendChild(codeFoldsState);
        
        return codeFoldsState;
    }
}
