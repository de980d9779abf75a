package com.mathworks.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/** Test helpers: run code on the event dispatch thread, show components, find them, answer dialogs. */
public final class Gui {
    private Gui() {
    }

    public static <T> T onEdt(Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public static void onEdt(Runnable code) throws Exception {
        SwingUtilities.invokeAndWait(code);
    }

    /** Waits until the event queue has run what was queued before this call. */
    public static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Gives the showing component the keyboard focus and waits until it has it. */
    public static void focus(Component component) throws Exception {
        for (int i = 0; i < 100 && !onEdt(component::isFocusOwner); i++) {
            onEdt(() -> component.requestFocusInWindow());
            Thread.sleep(20);
        }
    }

    /** Types the text into the component, key by key, as the keyboard would; it needs the focus. */
    public static void type(Component component, String text) throws Exception {
        onEdt(() -> {
            for (char c : text.toCharArray()) {
                int code = KeyEvent.getExtendedKeyCodeForChar(c);
                long when = System.currentTimeMillis();
                component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, when, 0, code, c));
                component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
                component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_RELEASED, when, 0, code, c));
            }
        });
    }

    /** Presses and releases the key on the component. */
    public static void press(Component component, int keyCode) throws Exception {
        onEdt(() -> {
            for (int id : new int[]{KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
                component.dispatchEvent(new KeyEvent(component, id, System.currentTimeMillis(), 0, keyCode,
                                                     KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    /**
     * Clicks the real mouse on the showing component, x and y from its left and top edges, or from
     * its right and bottom edges when negative, and waits for what the click sets off.
     */
    public static void robotClick(Component component, int x, int y) throws Exception {
        Point at = onEdt(() -> {
            Point origin = component.getLocationOnScreen();
            return new Point(origin.x + (x < 0 ? component.getWidth() + x : x),
                             origin.y + (y < 0 ? component.getHeight() + y : y));
        });
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        robot.mouseMove(at.x, at.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // A pause, not the robot's wait for idle, which can wait out its ten seconds under Xvfb.
        Thread.sleep(300);
        flush();
    }

    public static JFrame show(Component content) throws Exception {
        return onEdt(() -> {
            JFrame frame = new JFrame();
            frame.getContentPane().add(content);
            frame.setBounds(100, 100, 400, 300);
            frame.setVisible(true);
            return frame;
        });
    }

    private static final Map<JDialog, List<Component>> SEEN = new ConcurrentHashMap<>();

    /**
     * The components of the given type that an answered dialog held when it was answered (a closed
     * option pane dialog empties itself).
     */
    public static <T extends Component> List<T> seenIn(JDialog dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : SEEN.get(dialog)) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
        }
        return found;
    }

    /** An action that notes its name in the list, when given one, each time it runs. */
    public static AbstractAction action(String name, List<String> ran) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                if (ran != null) {
                    ran.add(name);
                }
            }
        };
    }

    /** Menu items as text: "-" for a separator, "name[...]" for a submenu. */
    public static List<String> describe(Component[] items) {
        List<String> text = new ArrayList<>();
        for (Component item : items) {
            if (item instanceof JMenu) {
                text.add(((JMenu) item).getText() + describe(((JMenu) item).getMenuComponents()));
            } else {
                text.add(item instanceof AbstractButton ? ((AbstractButton) item).getText()
                         : item instanceof JLabel ? ((JLabel) item).getText() : "-");
            }
        }
        return text;
    }

    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /**
     * From another thread, waits for a modal dialog to show, then clicks its button with the given
     * text, or closes it when the text is null. Returns the thread; join it to see that it ran.
     */
    public static Thread answerDialog(String buttonText, AtomicReference<JDialog> seen) {
        return answerDialog(buttonText, false, seen);
    }

    /** As above; with tick, first ticks the dialog's check boxes. */
    public static Thread answerDialog(String buttonText, boolean tick, AtomicReference<JDialog> seen) {
        // A dialog answered before may still be showing while it closes: it is not the one to answer.
        JDialog previous = seen.get();
        Thread thread = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing() && window != previous) {
                        JDialog dialog = (JDialog) window;
                        seen.set(dialog);
                        SwingUtilities.invokeLater(() -> {
                            SEEN.put(dialog, find(dialog.getContentPane(), Component.class));
                            if (buttonText == null) {
                                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                                return;
                            }
                            for (AbstractButton button : find(dialog.getContentPane(), AbstractButton.class)) {
                                if (tick && button instanceof JCheckBox) {
                                    button.setSelected(true);
                                }
                            }
                            for (AbstractButton button : find(dialog.getContentPane(), AbstractButton.class)) {
                                if (buttonText.equals(button.getText())) {
                                    button.doClick();
                                }
                            }
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        thread.start();
        return thread;
    }
}
