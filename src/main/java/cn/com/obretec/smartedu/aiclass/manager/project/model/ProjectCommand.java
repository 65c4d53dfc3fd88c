/*
 * Builds and serializes a projection command frame made of a four-byte type code, a length field
 * and a body. The constructors fill content and length from one string, joined strings, string
 * pairs or raw bytes. Parts are joined with "_" and pairs with ",". When an input is missing they
 * leave content null and length 0. getBytes then writes the type, ByteUtil.toBytes(length) and the
 * body into one new array. Because length is stored apart from content, any later setContent needs
 * a matching setLength before sending.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.model;

import com.v.service.lib.base.entity.BaseEntity;
import com.v.service.lib.base.log.Logger;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.util.ByteUtil;

import java.util.Arrays;

/**
 *    执行指令
 */
public class ProjectCommand extends BaseEntity<ProjectCommand> {
    private static final long serialVersionUID = 1L;

    /**
     * Must be set before getBytes, which reads type.length. Every constructor and setType store
     * the given array reference, so a shared TYPE_ constant used here must not be modified.
     */
    private byte[] type;// 命令类型
    /**
     * Byte count written into the frame's length field. The constructors derive it from the
     * encoded body; getBytes never recomputes it.
     */
    private int length;// 命令长度
    private String content; // 命令内容
    /**
     * When non-null, getBytes sends these exact bytes instead of re-encoding content, so bytes
     * that do not decode cleanly still go out unchanged. setContent clears it.
     */
    private byte[] rawContent; // 原始字节内容

    public static final byte[] TYPE_SYN_PROJECT_LIST = {0X05, 0X00, 0X00, 0X00}; // 同步投屏列表
    public static final byte[] TYPE_START_PROJECT = {0X05, 0X00, 0X00, 0X01}; //	发起投屏
    public static final byte[] TYPE_ZOOM_WINDOW= {0X05, 0X00, 0X00, 0X02}; //	放大小窗
    public static final byte[] TYPE_NORMAL_WINDOW= {0X05, 0X00, 0X00, 0X03}; //	缩小原状
    public static final byte[] TYPE_END_PROJECT= {0X05, 0X00, 0X00, 0X04}; //	结束个人投屏
    public static final byte[] TYPE_END_ALL_PROJECT= {0X05, 0X00, 0X00, 0X05}; //	结束所有投屏
    public static final byte[] TYPE_ILLEGAL_COMMAND= {0X05, 0X00, 0X00, 0X06}; //	异常指令
    public static final byte[] TYPE_HEARTBEAT_COMMAND= {0X05, 0X00, 0X00, 0X07}; //	心跳指令
    public static final byte[] TYPE_USERINFO_COMMAND= {0X05, 0X00, 0X00, 0X09}; //	用户id投屏
    public static final byte[] TYPE_PROJECT_HIDE_COMMAND = {0X05, 0X00, 0X01, 0X00}; //	统一关闭展示
    public static final byte[] TYPE_PROJECT_DISPLAY_COMMAND = {0X05, 0X00, 0X01, 0X01}; //	统一关开展示
    public static final byte[] TYPE_PROJECT_STUDNET_CONNECT_COMMAND = {0X05, 0X00, 0X01, 0X02}; //	允许统一连接
    public static final byte[] TYPE_CLASSING_OFF_COMMAND = {0X05, 0X00, 0X01, 0X03}; //	下课
    public static final byte[] TYPE_GET_VIDEOPORT_COMMAND = {0X05, 0X00, 0X01, 0X04}; //	获取视频端口
    public static final byte[] TYPE_MOUSEDOWN_COMMAND = {0X05, 0X00, 0X01, 0X05}; //	鼠标左键按下
    public static final byte[] TYPE_MOUSEUP_COMMAND = {0X05, 0X00, 0X01, 0X06}; //	鼠标左键抬起
    public static final byte[] TYPE_MOUSEMOVE_COMMAND = {0X05, 0X00, 0X01, 0X07}; //	鼠标移动

    public static final byte[] TYPE_DEVICE_WIDTH_COMMAND = {0X05, 0X01, 0X00, 0X00}; //	//设备宽度
    public static final byte[] TYPE_DEVICE_HEIGHT_COMMAND = {0X05, 0X01, 0X00, 0X01}; //	//设备高度
    public static final byte[] TYPE_IMAGE_WIDTH_COMMAND = {0X05, 0X01, 0X00, 0X02}; //	//投屏图片宽度
    public static final byte[] TYPE_IMAGE_HEIGHT_COMMAND = {0X05, 0X01, 0X00, 0X03}; //	//投屏图片高度
    public static final byte[] TYPE_IMAGE_BITDEEP_COMMAND = {0X05, 0X01, 0X00, 0X04}; //	//投屏图片位深度
    public static final byte[] TYPE_IMAGE_H264DATA_COMMAND = {0X05, 0X01, 0X00, 0X05}; //	//投屏H264图片数据
    public static final byte[] TYPE_PROJECTION_USERINFO_COMMAND = {0X05, 0X01, 0X00, 0X06}; // //用户id续命
    public static final byte[] TYPE_PROJECTION_QUIT_COMMAND = {0X05, 0X01, 0X00, 0X07}; //退去登录


    /**
     * Int forms of the 0x05 0x01 group, computed once at class load by ByteUtil.toInt from the
     * arrays above, for comparing against integer type values.
     */
    public static final int TYPE_DEVICE_WIDTH_INT_COMMAND = ByteUtil.toInt(TYPE_DEVICE_WIDTH_COMMAND);//设备宽度
    public static final int TYPE_DEVICE_HEIGHT_INT_COMMAND = ByteUtil.toInt(TYPE_DEVICE_HEIGHT_COMMAND);//设备高度
    public static final int TYPE_IMAGE_WIDTH_INT_COMMAND = ByteUtil.toInt(TYPE_IMAGE_WIDTH_COMMAND);//投屏图片宽度
    public static final int TYPE_IMAGE_HEIGHT_INT_COMMAND = ByteUtil.toInt(TYPE_IMAGE_HEIGHT_COMMAND);//投屏图片高度
    public static final int TYPE_IMAGE_BITDEEP_INT_COMMAND = ByteUtil.toInt(TYPE_IMAGE_BITDEEP_COMMAND);//投屏图片位深度
    public static final int TYPE_IMAGE_H264DATA_INT_COMMAND = ByteUtil.toInt(TYPE_IMAGE_H264DATA_COMMAND);//投屏H264图片数据
    public static final int TYPE_PROJECTION_USERINFO_INT_COMMAND = ByteUtil.toInt(TYPE_PROJECTION_USERINFO_COMMAND);//用户id投屏
    public static final int TYPE_PROJECTION_QUIT_INT_COMMAND = ByteUtil.toInt(TYPE_PROJECTION_QUIT_COMMAND);//退去登录


    public ProjectCommand() {
    }

    /**
     * Length is the byte count of data in the platform default charset, not its character count:
     * "ab" gives 2, while a non-ASCII character can count for several bytes. With null data,
     * content stays null and length is 0.
     */
    public ProjectCommand(byte[] type, String data) {
        this.type = type;
        if (data != null) {
            this.content = data;
            this.length = content.getBytes().length;
        }else
           this.length =0;
    }

    /**
     * 内容拼接为 data_data2_data3
     */
    public ProjectCommand(byte[] type, String data,String data2,String data3) {
        // this() does nothing. The body works through the setters, so setContent also clears
        // rawContent. Example: "1", "2", "3" give content "1_2_3" and length 5. If any part is
        // null, nothing is joined.
        this();
        setType(type);
        if (data != null && data2 != null &&  data3 != null) {
            setContent(data+"_"+data2+"_"+data3);
            setLength(this.getContent().getBytes().length);
        } else
            setLength(0);
    }

    /**
     * 内容拼接为 data_data2
     */
    public ProjectCommand(byte[] type, String data,String data2) {
        // Example: "7" and "x" give content "7_x" with length 3. A null part leaves content null
        // and length 0.
        this();
        setType(type);
        if (data != null && data2 != null ) {
            setContent(data+"_"+data2);
            setLength(this.getContent().getBytes().length);
        } else
            setLength(0);
    }

    /**
     * 参数 length 不使用，长度取自 data
     */
    public ProjectCommand(byte[] type, int length,  byte[] data) {
        this.type = type;
        if (data != null) {
            // content is decoded with the default charset only for getContent and toString.
            // rawContent holds the caller's array itself, not a copy, so later changes to data
            // show up in getBytes.
            this.content =new String(data);
            this.rawContent = data;
            this.length = data.length;
        }else
            this.length =0;

    }

    /**
     * 内容拼接为 adds[i]_sets[i]，以逗号分隔
     */
    public ProjectCommand(byte[] type, String[]adds,String[]sets) {
        this();
        setType(type);
        // Null arrays, empty arrays and arrays of unequal length all end with content null and
        // length 0.
        if( adds != null && sets!= null &&  adds.length > 0 && sets.length > 0 ){
            if (adds.length != sets.length ){
                setLength(0);
            } else {
                StringBuilder builder = new StringBuilder();
                int count = adds.length;
                for(int i = 0; i< count;i++){
                    // The comma goes after every pair except the last. For example, adds {"a","b"}
                    // with sets {"1","2"} give "a_1,b_2", length 7, and a single pair gives "a_1"
                    // with no comma.
                    if(i != count -1){
                        builder.append(adds[i]);
                        builder.append("_");
                        builder.append(sets[i]);
                        builder.append(",");
                    }else{
                        builder.append(adds[i]);
                        builder.append("_");
                        builder.append(sets[i]);
                    }
                }
                setContent(builder.toString());
                setLength(builder.toString().getBytes().length);
            }
        } else
            setLength(0);
    }
    /**
     * @return the bytes
     */
    public byte[] getBytes() {
        // The length field uses the stored length, while the body re-encodes content now unless raw
        // bytes were given. The two
        // agree only if setLength followed any setContent. With null content, the body is length
        // zero bytes.
        byte[] dataLength = ByteUtil.toBytes(getLength());
        int dataContentLength = 0;
        byte[] dataContent = null;

        if (content != null) {
            dataContent = rawContent != null ? rawContent : content.getBytes();
            dataContentLength = dataContent.length;
            Logger.i("PrjectCommand", "dataContent len=" + dataContent.length + ";" + "type.length=" + type.length + ";dataLength.length=" + dataLength.length + ";getLength()=" + getLength(), false);
        } else
            dataContentLength = length;

        // Example: a four-byte type with content "1_2" gives an array of 4 + dataLength.length + 3
        // bytes. The length field starts at index 4 and the body follows it.
        byte[] tmp = new byte[type.length + dataLength.length + dataContentLength];
        System.arraycopy(type, 0, tmp, 0, type.length); // source start index dest start index length
        System.arraycopy(dataLength, 0, tmp, type.length, dataLength.length);
        if (dataContent != null) {
            System.arraycopy(dataContent,0,tmp,type.length + dataLength.length,dataContent.length);
        }
        return tmp;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the length
     */
    public int getLength() {
        return length;
    }

    /**
     * @return the type
     */
    public byte[] getType() {
        return type;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        // Clearing rawContent makes getBytes encode this new string. length keeps its old value.
        this.content = content;
        this.rawContent = null;
    }

    /**
     * @param length the length to set
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * @param type the type to set
     */
    public void setType(byte[] type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // rawContent is left out, so commands built from different raw bytes that decode alike
        // print the same.
        return "ProjectCommand [type=" + Arrays.toString(type) + ", length=" + length + ", content=" + content + "]";
    }

}
