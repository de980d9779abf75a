/* Replacement for a Glazed Lists class that no served version holds: the search-engine text
 * matcher bound to a text field. The matching itself is the served
 * ca.odell.glazedlists.matchers.SearchEngineTextMatcherEditor; this class feeds it the field's
 * text. */
package ca.odell.glazedlists.swing;

import ca.odell.glazedlists.TextFilterator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/** Filters by the field's text, read again each time the field fires an action event. */
public class SearchEngineTextMatcherEditor<E> extends ca.odell.glazedlists.matchers.SearchEngineTextMatcherEditor<E> {
    public SearchEngineTextMatcherEditor(final JTextField field, TextFilterator<? super E> filterator) {
        super(filterator);
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refilter(field.getText());
            }
        });
        refilter(field.getText());
    }
}
