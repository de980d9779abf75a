package com.mathworks.widgets;

import com.mathworks.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Class that represents a hint in an intelliHints widget.  An intelliHints hint has a display
 * string and a category.
 */
public class SearchTextFieldHint {
    private final Category fCategory;
    private final String fHintText;

    /**
     * Both matchers must stay declared above RECENT_SEARCHES_CATEGORY, because static fields
     * initialize in order and the Category constructor rejects a null matcher.
     */
    public static final Matcher STARTS_WITH_MATCHER  = createStartsWithMatcher();
    public static final Matcher ALWAYS_MATCHER       = createAlwaysMatcher();
    public static final Category RECENT_SEARCHES_CATEGORY =
            new Category(WidgetUtils.lookup("intelliHints.defaultCategory.text"), 0, STARTS_WITH_MATCHER);

    /**
     * Convenience constructor that places the hint into the "Recent Searches" category.
     *
     * @param hint The string used for user hints.
     */
    public SearchTextFieldHint(String hint) {
        this(hint, RECENT_SEARCHES_CATEGORY);
    }

    /**
     * Creates a hint and adds it to the given category.
     * @param hint The string used for user hints.
     * @param category The category of the hint.
     */
    public SearchTextFieldHint(String hint, Category category) {
        // Validate throws IllegalArgumentException. notEmpty also rejects null; the separate check
        // only gives its own message.
        Validate.notNull(hint, "The hint cannot be null.");
        Validate.notEmpty(hint, "The hint cannot be empty.");
        Validate.notNull(category, "The category cannot be null.");

        this.fCategory = category;
        this.fHintText = hint;
    }

    /**
     * @return Returns the {@link Category} of SearchTextFieldHint.
     */
    public Category getCategory() {
        return fCategory;
    }

    /**
     * @return The display string associated with this hint.  Displayed within in the user interface
     *         to the user.
     */
    public String getDisplayString() {
        return fHintText;
    }

    public boolean equals(Object obj) {
        // Two hints are equal only when their text matches exactly and their categories are equal.
        return (obj != null) &&
               (obj instanceof SearchTextFieldHint) &&
               this.getDisplayString().equals(((SearchTextFieldHint) obj).getDisplayString()) &&
               this.getCategory().equals(((SearchTextFieldHint) obj).getCategory());
    }

    public int hashCode() {
        return 31 * fHintText.hashCode() + fCategory.hashCode();
    }

    public String toString() {
        return fHintText;
    }

    /**
     * Returns a new list of hints based on the supplied strings by placing each hint into the
     * default category.
     *
     * @param strings A list of strings to convert to hints.
     * @return A new list containing the strings as intelliHints hints.
     */
    public static List<SearchTextFieldHint> createHints(List<String> strings) {
        // Every string must be non-null and non-empty. The first bad one throws, and no list is
        // returned.
        List<SearchTextFieldHint> hints = new ArrayList<SearchTextFieldHint>();

        for (String string : strings) {
            hints.add(new SearchTextFieldHint(string));
        }
        return hints;
    }

    /**
     * Returns a new list of strings based on the supplied hints by extracting out the display string
     * from each supplied hint.
     *
     * @param hints A list of hints to convert to strings.
     * @return A new list containing the strings of the display strings.
     */
    public static List<String> createStrings(List<SearchTextFieldHint> hints) {
        List<String> strings = new ArrayList<String>();

        for (SearchTextFieldHint hint : hints) {
            // Only display strings are kept and categories are lost, so createHints on the result
            // puts everything into RECENT_SEARCHES_CATEGORY.
            strings.add(hint.getDisplayString());
        }
        return strings;
    }

    /**
     * Allows for extendable definition of valid matches.
     */
    public interface Matcher {
        /**
         * Determines if the provided hint and search text strings should be considered as a match.
         *
         * @param hint        The intelliHint string to compare with the given {@param searchText}.
         * @param searchText  The search text string to compare with the given {@param hint}.
         * @return true if the provided hint and search text strings should be considered as a match.
         */
         boolean matches(SearchTextFieldHint hint, String searchText);
    }

    /**
     *  This class represents a category of hints within an intelliHints widget. A category
     *  is constructed with a display priority.  Categories are ordered by ascending display
     *  priority, then by their display string.
     */
    public static final class Category implements Comparable<Category> {
        private final String fCategoryText;
        private final int fDisplayPriority;

        private final Matcher fMatcher;

        /**
         * Creates a category with the given text and display priority.  This category matches
         * every hint regardless of the user's search text.
         *
         * @param categoryText The text string to be displayed as the category name.
         * @param displayPriority The order in which this category will be displayed.
         */
        public Category(String categoryText, int displayPriority) {
            // A category built this way matches every hint, whatever the search text.
            this(categoryText, displayPriority, SearchTextFieldHint.ALWAYS_MATCHER);
        }

        /**
         * Creates a category with the given text, display priority, and one of the specified
         * {@link Matcher} objects.  This category will display hints according to the matcher
         * provided when it is created and the user's search text.
         *
         * @param categoryText The text string to be displayed as the category name.
         * @param displayPriority The order in which this category will be displayed.
         * @param matcher A {@link Matcher} that determines which hints will be displayed in this
         *                category.
         */
        public Category(String categoryText, int displayPriority, Matcher matcher) {
            Validate.notNull(categoryText, "The category text cannot be null.");
            Validate.notEmpty(categoryText, "The category text cannot be empty.");
            Validate.notNull(matcher, "The matcher cannot be null.");


            this.fCategoryText = categoryText;
            this.fDisplayPriority = displayPriority;
            this.fMatcher = matcher;
        }

        /**
         * @return The display string associated with this category.  Displayed within in the user
         *         interface to the user.
         */
        public String getDisplayString() {
            return fCategoryText;
        }

        /**
         * @return The display priority of displaying this category in the user interface.
         */
        public int getDisplayPriority() {
            return fDisplayPriority;
        }

        /**
         * Determines if the provided hint and search text match as specified by the category's
         * matcher.
         *
         * @param hint The intelliHint hint to be compared to the provided search text. If this
         *             matches the given {@param searchText} as specified by the category's matcher.
         * @param searchText The string to compare the given {@param hint} with. If this
         *                   matches the given {@param hint} as specified by the category's matcher.
         * @return true if and only if the provided hint and search text match as specified by the
         *         category's matcher.
         */
        boolean matches(SearchTextFieldHint hint, String searchText) {
            return fMatcher.matches(hint, searchText);
        }
        
        public boolean equals(Object obj) {
            // The matcher is not compared. Categories with equal text and priority are equal even
            // with different matchers, which agrees with compareTo.
            return (obj != null) &&
                   (obj instanceof Category) &&
                   this.getDisplayString().equals(((Category) obj).getDisplayString()) &&
                   this.getDisplayPriority() == (((Category) obj).getDisplayPriority());
        }

        public int hashCode() {
            return 31 * fCategoryText.hashCode() + fDisplayPriority;
        }
        
        public int compareTo(Category c) {
            // Text only breaks ties between equal priorities: priority 0 "Zeta" sorts before
            // priority 1 "Alpha". String.compareTo is case-sensitive.
            int descriptionComparison = this.getDisplayString().compareTo(c.getDisplayString());
            int priorityComparison =
                    ((Integer) this.getDisplayPriority()).compareTo((Integer) c.getDisplayPriority());

            return (priorityComparison == 0) ? descriptionComparison : priorityComparison;
        }
    }

    /**
     * @return A matcher that should be considered as a valid match if {@param hint} starts with
     *         {@param searchText} ignoring case.
     */
    private static Matcher createStartsWithMatcher() {
        return new Matcher() {
            public boolean matches(SearchTextFieldHint hint, String searchText) {
                // startsWith is not case sensitive.
                return StringUtils.startsWith(hint.getDisplayString(), searchText, 0, false);
            }
        };
    }

    /**
     * @return A matcher that should be considered as always a valid match.
     */
    private static Matcher createAlwaysMatcher() {
        return new Matcher() {
            public boolean matches(SearchTextFieldHint hint, String searchText) {
                // Both arguments are ignored, so any search text matches, including null.
                return true;
            }
        };
    }
}
