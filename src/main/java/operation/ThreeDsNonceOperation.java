package operation;

/**
 * Operations of the 3DS flow: the first payment, or the verification of a card.
 */
public enum ThreeDsNonceOperation {
    API_CREA_NONCE_PRIMO_PAGAMENTO_3DS,
    API_CREA_NONCE_VERIFICA_CARTA
}
