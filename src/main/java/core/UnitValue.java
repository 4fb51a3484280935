/*
 * Holds the same object as Unit.INSTANCE, so identity checks against either agree.
 */
package core;

import kotlin.Unit;

/** Kotlin's Unit, the value of a job that answers nothing. */
public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitValue() {
    }
}
