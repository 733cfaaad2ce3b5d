package util;

import exception.ApiException;
import exception.ValidationException;
import nonce.PaymentNonceResult;
import result.PaymentResult;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks the mac of a callback result: the lower-case hex SHA-1 of its fields and the merchant's
 * secret key.
 */
public class MacVerifier {

    // Set by each web client from its request, so the client built last decides.
    private static String secretKey;

    public static void setSecretKey(String key) {
        secretKey = key;
    }

    public static boolean isValid(PaymentResult result) throws ValidationException, ApiException {
        if(result.getMac() == null) {
            throw new ValidationException("MAC assente nella risposta!");
        }
        String text = "esito=" + result.getEsito() + "idOperazione=" + result.getIdOperazione();
        // Only nonce results sign their nonce.
        if(result instanceof PaymentNonceResult) {
            text += "xpayNonce=" + ((PaymentNonceResult) result).getNonce();
        }
        text += "timeStamp=" + result.getTimeStamp() + secretKey;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for(byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(result.getMac());
        } catch (NoSuchAlgorithmException e) {
            throw new ApiException(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR), e.getMessage());
        }
    }

}
