/*
 * Response entity that adds a string responseData to the fields of AiclassBaseResponse.
 */
package cn.com.obretec.smartedu.aiclass.entity;

public class RoomConnectResponse extends AiclassBaseResponse {

    private String responseData;

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    @Override
    public String toString() {
        // super.toString is not called, so nothing inherited from AiclassBaseResponse appears in
        // the output.
        return "RoomConnectResponse{" +
                "responseData='" + responseData + '\'' +
                '}';
    }
}
