/*
 * Holds the scope and depth of one JSON nesting level for subclasses to set: scopes 0, 1 and 2
 * mean root, array and object, and any other scope is named "?".
 */
package com.json.stream;

public abstract class NestingState {
	protected int scope;
	protected int depth;

	protected NestingState() {
	}

	public final boolean isArray() {
		return this.scope == 1;
	}

	public final boolean isRoot() {
		return this.scope == 0;
	}

	public final boolean isObject() {
		return this.scope == 2;
	}

	public final String getScopeName() {
		String name;
		switch (this.scope) {
		case 0:
			name = "ROOT";
			break;
		case 1:
			name = "ARRAY";
			break;
		case 2:
			name = "OBJECT";
			break;
		default:
			name = "?";
		}

		return name;
	}

	public final int getNextDepth() {
		// This uses the raw depth, so a depth of -1 gives 0, while getDepth clamps negatives to 0.
		return 1 + this.depth;
	}

	public final int getDepth() {
		return this.depth < 0 ? 0 : this.depth;
	}
}
