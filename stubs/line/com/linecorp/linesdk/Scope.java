// Stand-in for the LINE SDK (com.linecorp.linesdk): a permission asked of the user at login.
package com.linecorp.linesdk;

/**
 * LINE's Scope is a class with more scopes.
 */
public enum Scope {
    PROFILE
}
