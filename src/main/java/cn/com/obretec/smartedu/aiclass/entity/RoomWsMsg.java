/*
 * Message bean with two String fields, m and ack, and a field d that holds a CourseInfo grouping
 * class, course and room ids. toString nests CourseInfo's own toString, printing d=null when no
 * payload is set.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class RoomWsMsg extends BaseEntity {

    private String m;

    private String ack;

    private CourseInfo d;

    public String getAck() {
        return ack;
    }

    public CourseInfo getD() {
        return d;
    }

    public String getM() {
        return m;
    }

    public void setAck(String ack){
        this.ack = ack;
    }

    public void setD(CourseInfo d){
        this.d = d;
    }

    public void setM(String m){
        this.m = m;
    }

    @Override
    public String toString() {
        return "RoomWsMsg{" +
                "m='" + m + '\'' +
                ", ack='" + ack + '\'' +
                ", d=" + d +
                '}';
    }

    /**
     * Declared as a non-static inner class, so every instance is tied to an enclosing RoomWsMsg
     * and must be created from one, as in msg.new CourseInfo(), rather than with a plain new
     * CourseInfo().
     */
    public class CourseInfo extends BaseEntity {
        
        private  String classId;

        private String courseId;

        private String roomId;

        public String getClassId() {
            return classId;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setClassId(String classId){
            this.classId = classId;
        }

        public void setCourseId(String courseId){
            this.courseId = courseId;
        }
        public void setRoomId(String roomId){
            this.roomId = roomId;
        }

        @Override
        public String toString() {
            return "CourseInfo{" +
                    "classId='" + classId + '\'' +
                    ", courseId='" + courseId + '\'' +
                    ", roomId='" + roomId + '\'' +
                    '}';
        }
    }
}
