/*
 * Checks under Robolectric that the stored contact groups of the current role are kept apart by
 * qxId. A delete for one kind leaves the other kind's rows, and a contact added by id joins the
 * current role's group and can be deleted by the current role's user id. Each test first records a
 * current role through CurrentRoleDB. It then fills groups through InsertGroupsListImpl from JSON
 * parsed by JsonConvertUtil and reads them back with GetGroupsListImpl.
 */
package com.altavio.dao.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.altavio.dao.util.ContacterDB;
import com.altavio.dao.util.CurrentRoleDB;
import com.app.bean.Student;
import com.app.util.JsonConvertUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts cache of the current role: its teachers (qxId 1) and its students (qxId 2) are kept and cleared apart. */
@RunWith(RobolectricTestRunner.class)
public class DeleteGroupsListImplTest {

    /**
     * Builds a one-class JSON array (dcId "12") with a single member whose userId is "1" prefixed
     * to the roleId, so roleId "101" gives userId "1101".
     */
    private static String classOf(String roleId, String name, String role) {
        return "[{\"dcId\":\"12\",\"dcNm\":\"二班\",\"lstInfo\":[{\"roleId\":\"" + roleId + "\",\"roleNm\":\"" + name
                + "\",\"userId\":\"1" + roleId + "\",\"mobile\":\"13800000000\",\"head\":\"\",\"role\":\"" + role + "\"}]}]";
    }

    @Test
    public void deletingTheTeachersKeepsTheStudents() {
        Context c = RuntimeEnvironment.getApplication();
        // The role is recorded before any insert, so the inserts and reads that follow run against
        // this current role.
        new CurrentRoleDB(c).addCurrentRole("10002", "2", "202", "李小红", "0");
        InsertGroupsListImpl insert = new InsertGroupsListImpl(c);
        insert.insertGroupsList(JsonConvertUtil.getTeaFromJson(classOf("101", "王芳", "1")), 1);
        insert.insertGroupsList(JsonConvertUtil.getTeaFromJson(classOf("206", "陈小雨", "2")), 2);

        // Deletes only the qxId 1 rows, so the read for 1 drops to zero while the class read with
        // 2 still holds its one student.
        new DeleteGroupsListImpl(c).deleteGroupsList("2", 1);

        GetGroupsListImpl get = new GetGroupsListImpl(c);
        assertEquals(0, get.getGroupsList(2, 1).size());
        assertEquals(1, get.getGroupsList(2, 2).size());
        assertEquals("陈小雨", get.getGroupsList(2, 2).get(0).getListStu().get(0).getFullname());
    }

    @Test
    public void contactAddedByIdBelongsToTheCurrentRole() {
        Context c = RuntimeEnvironment.getApplication();
        new CurrentRoleDB(c).addCurrentRole("10002", "2", "202", "李小红", "0");
        new InsertGroupsListImpl(c).insertGroupsList(JsonConvertUtil.getTeaFromJson(classOf("101", "王芳", "1")), 1);
        Student teacher = new Student();
        teacher.setId("102");
        teacher.setUid("10006");
        teacher.setFullname("刘洋");
        teacher.setParentId("12");
        teacher.setRoleType(1);
        ContacterDB db = new ContacterDB(c);
        db.addContacterById(teacher);

        // Two members now: the teacher from the insert, plus the one added by id, whose parentId
        // "12" is the dcId of the inserted class.
        assertEquals(2, new GetGroupsListImpl(c).getGroupsList(2, 1).get(0).getListStu().size());
        // Deleting by the current role's user id removes the contact added above, so looking it up
        // by uid and id then yields null.
        db.deleteContacter(db.getCurrentRoleUserId());
        assertEquals(null, db.getContacter("10006", "102"));
    }
}
