/*
 * Notifies a listener of the course details carried by a student-call message.
 */
package cn.com.obretec.smartedu.aiclass.callback;

import cn.com.obretec.smartedu.aiclass.entity.RoomWsMsg;

public interface CourseCallback {
    void onCallStudent(RoomWsMsg.CourseInfo courseInfo);
}
