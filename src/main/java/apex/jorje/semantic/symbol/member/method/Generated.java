package apex.jorje.semantic.symbol.member.method;

/**
 * ANONYMOUS_PROXIED methods are generated but stand in for user code (field initializers), so
 * they report code locations.
 */
public enum Generated {
    /**
     * First flag: user defined. Second flag: emits additional code locations. Only USER_DEFINED is
     * user defined, so MethodUtil never checks a generated constructor's name.
     */
    USER_DEFINED(true, true),
    ANONYMOUS(false, false),
    ANONYMOUS_PROXIED(false, true),
    INTERNAL(false, false);

    private final boolean userDefined;
    private final boolean emitAdditionalCodeLocations;

    Generated(boolean userDefined, boolean emitAdditionalCodeLocations) {
        this.userDefined = userDefined;
        this.emitAdditionalCodeLocations = emitAdditionalCodeLocations;
    }

    public boolean isUserDefined() {
        return userDefined;
    }

    /**
     * True for every constant.
     */
    public boolean isEmitted() {
        return true;
    }

    public boolean isEmitAdditionalCodeLocations() {
        return emitAdditionalCodeLocations;
    }
}
