package auth.api;

/**
 * Yields a boolean verdict for one string; each implementation defines the rule.
 */
public interface StringChecker {

    boolean check(String string);
}
