package params;

/**
 * The outcome fields that every callback URL carries.
 */
public class ResultParams {

    private String esito;
    private String idOperazione;
    private String timeStamp;
    private String mac;

    public ResultParams(String esito, String idOperazione, String timeStamp, String mac) {
        this.esito = esito;
        this.idOperazione = idOperazione;
        this.timeStamp = timeStamp;
        this.mac = mac;
    }

    // Only "OK" is a success; any other esito, or none, is a failure.
    public boolean isSuccess() {
        return "OK".equals(esito);
    }

    public String getEsito() {
        return esito;
    }

    public String getIdOperazione() {
        return idOperazione;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getMac() {
        return mac;
    }

}
