/* Stand-in for the host's editor plug-in interfaces: only the members this program calls. */
package com.mathworks.matlab.api.editor;

/** One of the host's editors, which a layer's message bar contributor may configure its model for. */
public interface Editor {
}
