/*
 * Drives an AutoCompletionList in a shown frame through its own text field and list, found by type
 * in its component. The first test types a prefix and expects the first matching item to be
 * selected in the completion and in the list. It also expects action listeners to get that value
 * as the command, and, in strict mode, a non-matching letter to be refused. The second test checks
 * that moving focus away restores the value given to setRevertOnFocusLost.
 */
package com.mathworks.widgets;

import org.junit.After;
import org.junit.Test;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AutoCompletionListTest {
    /**
     * Each test shows a frame here, and close disposes it on the event thread afterwards.
     */
    private JFrame fFrame;

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> fFrame.dispose());
    }

    @Test
    public void typingCompletesFromTheListAndTellsTheListeners() throws Exception {
        AutoCompletionList completion = Gui.onEdt(() ->
                new AutoCompletionList(new String[]{"apple", "apricot", "banana"}, "Fruit"));
        List<String> heard = new ArrayList<>();
        completion.addActionListener(e -> heard.add(e.getActionCommand()));
        completion.setStrict(true);
        fFrame = Gui.show(completion.getComponent());
        JTextField field = Gui.find(completion.getComponent(), JTextField.class).get(0);
        JList<?> list = Gui.find(completion.getComponent(), JList.class).get(0);
        // The field's name is the given "Fruit" followed by "AutoCompletionTextField".
        assertEquals("FruitAutoCompletionTextField", field.getName());

        Gui.focus(field);
        // "apple" shares "ap", but only "apricot" starts with "apr".
        Gui.type(field, "apr");
        Gui.flush();
        assertEquals("apricot", completion.getSelectedValue());
        assertEquals("apricot", list.getSelectedValue());
        assertEquals("apricot", heard.get(heard.size() - 1));

        // Strict: a letter that leads to no item is refused.
        Gui.type(field, "x");
        assertEquals("apricot", completion.getSelectedValue());
    }

    @Test
    public void revertsOnFocusLossWhenAsked() throws Exception {
        AutoCompletionList completion = Gui.onEdt(() -> new AutoCompletionList(new String[]{"red", "green"}));
        fFrame = Gui.show(completion.getComponent());
        // The revert value is set before green is selected, so the focus loss must bring red back.
        completion.setRevertOnFocusLost("red");
        Gui.onEdt(() -> completion.setSelectedValue("green"));
        JTextField field = Gui.find(completion.getComponent(), JTextField.class).get(0);
        Gui.focus(field);
        JTextField other = new JTextField();
        // The second field is added and laid out on the event thread so that it can take focus.
        Gui.onEdt(() -> {
            fFrame.getContentPane().add(other, BorderLayout.SOUTH);
            fFrame.validate();
        });
        Gui.focus(other);
        Gui.flush();
        assertTrue(other.isFocusOwner());
        assertEquals("red", completion.getSelectedValue());
    }
}
