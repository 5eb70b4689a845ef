package com.draviria.Log;

/**
 * How much the game logs. LOG_LVL1 (qa, dev, local builds) logs everything; LOG_LVL2 (prod) keeps
 * info and errors and drops debug lines.
 */
public enum LOG_LEVEL {
	LOG_LVL1,
	LOG_LVL2
}
