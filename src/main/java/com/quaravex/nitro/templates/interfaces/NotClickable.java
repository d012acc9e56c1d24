package com.quaravex.nitro.templates.interfaces;

/**
 * Marks a cell that reacts to no click: lists skip their click handling for it.
 */
public interface NotClickable {
}
