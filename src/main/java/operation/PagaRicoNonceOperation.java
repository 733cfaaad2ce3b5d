package operation;

/**
 * Operations of the PagaRico flow.
 */
public enum PagaRicoNonceOperation {
    API_CREA_NONCE_PAGA_RICO_3DS
}
