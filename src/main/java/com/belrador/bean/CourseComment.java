/*
 * Plain serializable holder for one comment's fields and its replies. Each reply is another
 * CourseComment, so a thread can nest and is serialized as a whole. All values, times included,
 * are kept as strings with no parsing or checks.
 */
package com.belrador.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A comment on a course group (lessonComment/get), with its replies in subList. */
public class CourseComment implements Serializable {
    private String id;
    private String accountId;
    /**
     * Stored as given; nothing here links parentId to subList.
     */
    private String parentId;
    private String head;
    private String poster;
    private String content;
    private String postTime;
    private String mobile;
    private String receiver;
    private String receiverMobile;
    /**
     * Starts as an empty list, so getSubList returns something to iterate for a comment without
     * replies, unless setSubList replaces it with null.
     */
    private List<CourseComment> subList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public List<CourseComment> getSubList() {
        return subList;
    }

    public void setSubList(List<CourseComment> subList) {
        // Keeps the given list itself, so later changes to that list show in this comment.
        this.subList = subList;
    }
}
