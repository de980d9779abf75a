/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.widgets.grouptable.transfer;

class TransferController$1 {}
