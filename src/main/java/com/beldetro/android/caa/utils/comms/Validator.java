/*
 * Rates objects as VALID, INVALID or ALTERED and merges a child's rating with its parent's; a
 * missing object or a missing state always counts as INVALID.
 */
package com.beldetro.android.caa.utils.comms;

public class Validator {

    public static interface Validateable {

        public State validate();

    }

    public static enum State {

        VALID,

        INVALID,

        ALTERED;
    }

    public static State calculateState(Validateable validateable) {
        return validateable == null ?
                    State.INVALID :
                    validateable.validate();
    }

    /**
     * Calls validate on both objects, child first, then merges the two states.
     */
    public static State combineStates(Validateable child, Validateable parent) {

        if ((child == null) || (parent == null)) {
            return State.INVALID;
        }

        return combineStates(child.validate(), parent.validate());
    }

    /**
     * INVALID on either side wins, ALTERED comes next, and the result is VALID only when both are
     * VALID. For example, child VALID with parent ALTERED gives ALTERED, and child INVALID with
     * parent ALTERED gives INVALID.
     */
    public static State combineStates(State childState, State parentState) {

        if ((childState == null) || (parentState == null)) {
            return State.INVALID;
        }

        State ret = State.VALID;

        switch (parentState) {

            case VALID:
                switch (childState) {

                    case VALID:   ret = State.VALID;   break;
                    case INVALID: ret = State.INVALID; break;
                    case ALTERED: ret = State.ALTERED; break;
                }
                break;

            case INVALID:
                ret = State.INVALID;
                break;

            case ALTERED:
                switch (childState) {

                    case VALID:
                    case ALTERED: ret = State.ALTERED; break;
                    case INVALID: ret = State.INVALID; break;
                }
                break;
        }

        return ret;
    }
}
