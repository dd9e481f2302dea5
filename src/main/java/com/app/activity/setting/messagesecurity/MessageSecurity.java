/*
 * Plain holder for one swipe record, filled through its setters and read by the list adapter.
 */
package com.app.activity.setting.messagesecurity;

/**
 * One gate swipe record of the message security list: student, phone, grade and class, time.
 */
public class MessageSecurity {
    private String name;
    private String phone;
    private String gradeClass;
    /**
     * Stored as text, not as a Date, and the adapter prints it unchanged.
     */
    private String datetime;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getGradeClass() { return gradeClass; }
    public void setGradeClass(String gradeClass) { this.gradeClass = gradeClass; }
    public String getDatetime() { return datetime; }
    public void setDatetime(String datetime) { this.datetime = datetime; }
}
