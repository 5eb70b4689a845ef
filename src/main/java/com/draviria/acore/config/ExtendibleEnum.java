/*
 * Base for open-ended sets of named constants: subclasses create them as static instances, and
 * toString returns the name.
 */
package com.draviria.acore.config;

/**
 * Base of enum-like types that a game can extend with its own constants (public static
 * instances of a subclass). A constant is known by its name; constants are compared by identity.
 */
public abstract class ExtendibleEnum {
	public final String name;

	protected ExtendibleEnum(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
