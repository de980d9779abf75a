package com.mathworks.widgets;

import com.mathworks.widgets.text.STPInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * {@link STPStateManagerImpl} saves and restores the code fold state of STP documents by
 * delegating to the code folds state manager.
 */
public class STPStateManagerImpl implements StateManager {
    /**
     * The single instance is built when the class is initialized, so the factory lookup in the
     * constructor runs then and the fold manager stays fixed for the life of the process.
     */
    private static StateManager sSTPStateManager = new STPStateManagerImpl();
    private StateManager fFoldStateManager;
    
    /**
     * Always access this {@link STPStateManagerImpl} using this method so that only a single
     * instance exists.
     * 
     * @return a single instance of the {@link STPStateManagerImpl} class.
     */
    public static StateManager getInstance() {
        return sSTPStateManager;
    }
    
    /**
     * Do not use this constructor; call the singleton factory method instead.
     */
    private STPStateManagerImpl() {
        fFoldStateManager = STPStateManagerFactory.getInstance().getStateManager(StateConstants.Module.CODE_FOLDS);
    }
    
    public void loadState(final String fullyResolvedFilename, final Node parentNode) {
        assert fullyResolvedFilename != null && parentNode != null;
        // This is null when the parent has no CodeFolds child element, and that null is handed
        // straight to the fold state manager.
        final Node foldStateNode = getCodeFoldsState(parentNode);
        fFoldStateManager.loadState(fullyResolvedFilename, foldStateNode);
    }

    public Node saveState(final STPInterface stpInterface, final Node parentNode) {
        assert stpInterface != null && parentNode != null;
        final String fullyResolvedFilename = stpInterface.getFilename();
        // With no filename nothing is appended, and the parent node is returned unchanged.
        if (fullyResolvedFilename != null) {
            final Node foldStateNode = createCodeFoldsState(fullyResolvedFilename, parentNode);
            fFoldStateManager.saveState(stpInterface, foldStateNode);
        }
        return parentNode;
    }

    public void updateState(STPInterface stpInterface) {
        assert stpInterface != null;
        fFoldStateManager.updateState(stpInterface);
    }

    public void cleanup(STPInterface stpInterface) {
        assert stpInterface != null;
        fFoldStateManager.cleanup(stpInterface);
    }
    
    public void clearState(final String fullyResolvedName) {
        assert fullyResolvedName != null;
        fFoldStateManager.clearState(fullyResolvedName);
    }
    
    private Node getCodeFoldsState(final Node parentNode) {
        Node toReturn = null;
        final NodeList nodeList = parentNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // Only the first element named CodeFolds counts; text nodes and any later
                // CodeFolds siblings are skipped.
                if (node.getNodeName().equals("CodeFolds")) {
                    toReturn = node;
                    break;
                }
            }
        }
        return toReturn;
    }
    
    public Node createCodeFoldsState(final String fullyResolvedFilename, final Node parentNode) {
        Node toReturn = null;
        // Create and maintain a new node in the tree
        final Document document = parentNode.getOwnerDocument();
        final Element foldStateElement = document.createElement("CodeFolds");
        foldStateElement.setAttribute("version", "1.0");
        toReturn = foldStateElement;
        // Every call appends a new element, so saving twice under one parent leaves two CodeFolds
        // children, and loading reads only the first.
        parentNode.appendChild(toReturn);
        return toReturn;
    }
}
