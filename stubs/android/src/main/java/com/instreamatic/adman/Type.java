// Stand-in for the Instreamatic Adman audio-ad SDK, written from this app's callers, because an
// ad service cannot be reached here: it serves an empty ad (READY, then COMPLETED).
package com.instreamatic.adman;

/**
 * The kind of ad asked for.
 */
public enum Type {
    ANY
}
