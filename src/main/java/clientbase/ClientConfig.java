package clientbase;

/**
 * Handed through to the base client; nothing reads it.
 */
public class ClientConfig {
}
