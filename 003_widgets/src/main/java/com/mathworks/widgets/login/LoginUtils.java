package com.mathworks.widgets.login;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Desktop;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Returns strings from the login resource bundle.
 */
public class LoginUtils {

    /**
     * Loads only the default translated and untranslated bundles.
     */
    private static LoginResourceBundle sResBundle = new LoginResourceBundle();

    private LoginUtils() {
    }

    /**
     * Returns the String associated with the specified key resource name.
     *
     * @param resourceKey - Resource Key of the String.
     * @return the string constant associated with the provided key.
     */
    public static String getString(final String resourceKey) {
        // Returns "" for an unknown key instead of throwing.
        return sResBundle.getString(resourceKey);
    }

    /**
     * Concatenate the client string and release number, sep. by '-'.
     *
     * @param clientString
     * @return combined client string and release
     * e.g. MATLAB-R2011b";
     */
    public static String getClientVersion(String clientString) {
        // For example "MATLAB" with release "R2011b" gives "MATLAB-R2011b"; a null client string
        // becomes "null-R2011b".
        return clientString + '-' + getReleaseNumber();
    }

    /**
     * @return MATLAB release number, e.g. "R2011b".
     */
    public static String getReleaseNumber() {
        return InstutilResourceKeys.RELEASE.getString();
    }

    /**
     * Returns a HTML-formatted string for a hyperlink with the specified URL and text.
     *
     * @param linkLocation - The URL for the hyperlink.
     * @param linkText - The text for the hyperlink
     * @return the hyperlink HTML
     */
    public static String getHyperlinkHtml(String linkLocation, String linkText) {
        // Location and text are inserted exactly as given.
        return "<a href=\"" + linkLocation + "\">" + linkText + "</a>";
    }

    /**
     * Returns a com.mathworks.widgets.HyperlinkTextLabel.HyperlinkHandler that can be used with a
     * com.mathworks.widgets.HyperlinkTextLabel instance to launch in the default OS web browser.
     * Error messages are published to the specified error handler.
     * @param errorPublisher
     * @return the hyperlink handler
     */
    public static HyperlinkTextLabel.HyperlinkHandler getBrowserHyperlinkHandler(final HyperlinkHandlerClient errorPublisher) {
        return new HyperlinkTextLabel.HyperlinkHandler() {
            // Only IOException and URISyntaxException go to the error publisher; other runtime
            // exceptions reach the caller.
            public void processHyperlink(String location) {
                try {
                    browseInDefaultBrowser(location);
                } catch (IOException ioe) {
                    errorPublisher.handleError(ioe.getMessage());
                } catch (URISyntaxException urise) {
                    errorPublisher.handleError(urise.getMessage());
                }
            }
        };
    }

    /**
     * Launch the OS default web browser with the provided location
     * @param location the full url or the page portion, e.g. "/register.html"
     * @throws URISyntaxException
     * @throws IOException
     */
    public static void browseInDefaultBrowser(final String location) throws URISyntaxException, IOException {
        // A null or empty location does nothing and raises no error.
        if (location == null || location.length() <= 0) {
            return;
        }

        String uri = location;
        try {
            // Used only as a test: a location without a protocol, such as "/register.html", fails
            // here.
            new URL(uri);
        } catch (MalformedURLException murle) {
            // assume that the location is just the page portion and prepend endpoint
            uri = WSEndPoints.getMathWorksEndPoint() + location;
        }

        // Without desktop support the call returns silently and no browser opens.
        if (Desktop.isDesktopSupported()) {
            Desktop.getDesktop().browse(new URI(uri));
        }
    }
}
