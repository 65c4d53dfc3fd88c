/*
 * Unchecked exception that carries a numeric result code and a result message next to the usual
 * exception message and cause. Every constructor stores both result fields, and the four differ
 * only in what they hand to RuntimeException. toString reports only the two result fields.
 */
package cn.com.obretec.smartedu.aiclass.entity;

public class HttpJsonException extends RuntimeException {

    private Integer resultCode;

    private String resultMessage;

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultCode(Integer resultCode){
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage){
        this.resultMessage = resultMessage;
    }

    @Override
    public String toString() {
        return "HttpJsonException{" +
                "resultCode=" + resultCode +
                ", resultMessage='" + resultMessage + '\'' +
                '}';
    }

    /**
     * Calls the implicit no-argument super constructor, so getMessage() returns null and only the
     * result fields describe the failure.
     */
    public HttpJsonException(Integer resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public HttpJsonException(String message, Integer resultCode, String resultMessage) {
        super(message);
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public HttpJsonException(String message, Throwable cause,Integer resultCode, String resultMessage) {
        super(message, cause);
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public HttpJsonException(Throwable cause,Integer resultCode, String resultMessage) {
        super(cause);
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }
}
