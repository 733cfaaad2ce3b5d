package operation;

/**
 * Operations of the standard nonce flow.
 */
public enum NonceOperation {
    API_CREA_NONCE
}
