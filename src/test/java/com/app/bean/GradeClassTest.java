/*
 * Writes a one-class list holding one student to memory with Java serialization and reads it back.
 * The class name and the nested student's name must survive the round trip.
 */
package com.app.bean;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;

public class GradeClassTest {

    /** The contacts screens hand class lists to the group-chat screens as Serializable extras. */
    @Test
    public void classListWithStudentsSurvivesSerialization() throws Exception {
        // GradeClass and Student, including the class's child list, must all be serializable, or
        // writeObject throws NotSerializableException.
        GradeClass c = new GradeClass("7", "初一1班");
        c.addChildrenItem(new Student("9", "李同学", "2002", "13800000002"));
        ArrayList<GradeClass> list = new ArrayList<GradeClass>();
        list.add(c);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(list);
        // Closing flushes the stream, so the array read below holds the whole object.
        out.close();
        @SuppressWarnings("unchecked")
        ArrayList<GradeClass> back = (ArrayList<GradeClass>) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("初一1班", back.get(0).getGradeClass());
        assertEquals("李同学", back.get(0).getChildItem(0).getFullname());
    }
}
