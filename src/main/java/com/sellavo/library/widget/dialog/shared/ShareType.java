package com.sellavo.library.widget.dialog.shared;

/**
 * What a share carries.
 */
public enum ShareType {
    /** A link to a web page, with its title, summary and picture. */
    webpage
}
