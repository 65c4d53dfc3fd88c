package cn.com.obretec.smartedu.aiclass.util;

public class Base64Encoder {

    /**
     * Character map
     */
    private static final char[] ALPHABET =
            {'A', 'B', 'C', 'D', 'E', 'F', 'G',
                    'H', 'I', 'J', 'K', 'L', 'M',
                    'N', 'O', 'P', 'Q', 'R', 'S',
                    'T', 'U', 'V', 'W', 'X', 'Y',
                    'Z', 'a', 'b', 'c', 'd', 'e',
                    'f', 'g', 'h', 'i', 'j', 'k',
                    'l', 'm', 'n', 'o', 'p', 'q',
                    'r', 's', 't', 'u', 'v', 'w',
                    'x', 'y', 'z', '0', '1', '2',
                    '3', '4', '5', '6', '7', '8',
                    '9', '+', '/'};


    /**
     * The Base64 algorithm
     *
     * @param data Data to encode
     * @return The Base64 text, with a space after every 15 groups of four characters
     */
    public static String encode(byte[] data) {

        int len = data.length;
        StringBuffer stringBuffer = new StringBuffer(data.length * 3 / 2);
        int end = len - 3;
        int i = 0;
        int temp = 0;
        // Each 3 raw bytes become 4 Base64 characters
        while (i <= end) {
            int val11 = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
            stringBuffer.append(ALPHABET[(val11 >> 18) & 0x3F]);
            stringBuffer.append(ALPHABET[(val11 >> 12) & 0x3F]);
            stringBuffer.append(ALPHABET[(val11 >> 6) & 0x3F]);
            stringBuffer.append(ALPHABET[val11 & 0x3F]);
            i += 3;
            if (temp++ >= 14){
                temp = 0;
                stringBuffer.append(" ");
            }
        }
        // Pad with '=' when one or two bytes are left over.
        if (i == len - 2) {
            /* Two bytes left over */
            int val1 = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8);

            stringBuffer.append(ALPHABET[(val1 >> 18) & 0x3F]);
            stringBuffer.append(ALPHABET[(val1 >> 12) & 0x3F]);
            stringBuffer.append(ALPHABET[(val1 >> 6) & 0x3F]);
            stringBuffer.append("=");

        } else if (i == len - 1) {
            /* One byte left over */
            int val1 = (data[i] & 0xFF) << 16;
            stringBuffer.append(ALPHABET[(val1 >> 18) & 0x3F]);
            stringBuffer.append(ALPHABET[(val1 >> 12) & 0x3F]);
            stringBuffer.append("==");
        }
        return stringBuffer.toString();
    }
}
