/* Stand-in for the host's preference services: only the members this program calls. */
package com.mathworks.services;

/** Hears of font preference changes (the program only imports it). */
public interface FontListener extends PrefListener {
}
