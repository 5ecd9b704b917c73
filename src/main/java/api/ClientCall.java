package api;

/**
 * A call made through a connected client, completing the caller's source.
 */
public interface ClientCall {
    /**
     * Both arguments are typed Object, so the compiler checks neither pairing.
     */
    void accept(Object client, Object source);
}
