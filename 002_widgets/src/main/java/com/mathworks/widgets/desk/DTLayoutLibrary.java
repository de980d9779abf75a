package com.mathworks.widgets.desk;

import com.mathworks.util.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The layouts a desktop can restore: the factory layouts that ship with it, then the user's own,
 * kept as files in the desktop's layout folder. Listeners hear of the user layouts that are added,
 * removed or renamed.
 */
class DTLayoutLibrary {
    /** Hears the changes of the user layouts. */
    interface Listener {
        void userLayoutAdded(String name);

        void userLayoutRemoved(String name);

        void userLayoutRenamed(String oldName, String newName);
    }

    /** The factory layouts, by the names of their resources and of their texts. */
    private static final String[] FACTORY_LAYOUTS = {"Default"};

    private final Desktop fDesktop;
    private final File fFolder;
    private final List<Listener> fListeners = new ArrayList<Listener>();

    DTLayoutLibrary(Desktop desktop, File folder) {
        fDesktop = desktop;
        fFolder = folder;
    }

    int factoryLayoutCount() {
        return FACTORY_LAYOUTS.length;
    }

    /** The name a factory layout goes by in tool sets, such as "default_layout". */
    String getLayoutReferenceName(int index) {
        return FACTORY_LAYOUTS[index].toLowerCase() + "_layout";
    }

    String getFactoryLayoutDisplayName(int index) {
        return fDesktop.getString("layout." + FACTORY_LAYOUTS[index]);
    }

    Icon getFactoryLayoutIcon(int index) {
        return new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB));
    }

    private List<String> userLayouts() {
        List<String> names = new ArrayList<String>();
        File[] files = fFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".xml")) {
                    names.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    int userLayoutCount() {
        return userLayouts().size();
    }

    String getUserLayoutName(int index) {
        return userLayouts().get(index);
    }

    /** The layout's index: the factory layouts come first, then the user layouts; -1 if unknown. */
    int indexOfUserLayout(String name) {
        int index = userLayouts().indexOf(name);
        return index < 0 ? -1 : factoryLayoutCount() + index;
    }

    void addListener(Listener listener) {
        fListeners.add(listener);
    }

    /** The layout's XML text. */
    String getLayoutXML(int index) throws IOException {
        if (index < factoryLayoutCount()) {
            try (InputStream in = DTLayoutLibrary.class.getResourceAsStream(
                    "resources/layouts/" + FACTORY_LAYOUTS[index] + ".xml")) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(file(getUserLayoutName(index - factoryLayoutCount())).toPath()),
                          StandardCharsets.UTF_8);
    }

    private File file(String name) {
        return new File(fFolder, name + ".xml");
    }

    /** Keeps the layout under the name, replacing one of that name. */
    void addUserLayout(String name, String xml) throws IOException {
        boolean isNew = !file(name).exists();
        fFolder.mkdirs();
        Files.write(file(name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
        if (isNew) {
            for (Listener listener : new ArrayList<Listener>(fListeners)) {
                listener.userLayoutAdded(name);
            }
        }
    }

    void removeUserLayout(String name) {
        if (file(name).delete()) {
            for (Listener listener : new ArrayList<Listener>(fListeners)) {
                listener.userLayoutRemoved(name);
            }
        }
    }

    void renameUserLayout(String oldName, String newName) {
        if (!file(newName).exists() && file(oldName).renameTo(file(newName))) {
            for (Listener listener : new ArrayList<Listener>(fListeners)) {
                listener.userLayoutRenamed(oldName, newName);
            }
        } else {
            Log.log("Cannot rename layout " + oldName + " to " + newName);
        }
    }
}
