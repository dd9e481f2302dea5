/*
 * Describes one phonetic symbol row: numeric keys for its id, class and group; text for the
 * symbol, pronunciation method, video and audio; a sort number; and a class type. Two extra
 * fields, isSelected and role, have no entry in the field table below and are carried alongside
 * the table columns. The class is Serializable with a fixed version id.
 */
package com.tortator.bean;

import java.io.Serializable;

/**
 * 音标表
 */
public class EngPhoneticSymbols implements Serializable{
    /**
     * Pinning serialVersionUID to 1 keeps the serialized form's version fixed instead of letting
     * the JVM derive it from the class shape. As a result, adding members does not by itself make
     * older serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id	Y	int	自增主键
     * classid	Y	int	外键音标分类id
     * groupnum	Y	int	分组号
     * phoneticsymbols		音标
     * pronouncemethod		发音方法
     * pronouncevideo		音标发音指导视频
     * voicecode		音频
     * sortnum		顺序号
     * classtype
     */
    private int id;
    private int classid;
    private int groupnum;
    private String phoneticsymbols;
    private String pronouncemethod;
    private String pronouncevideo;
    private String voicecode;
    private int sortnum;
    private String classtype;
    /**
     * isSelected and role default to false and 0, and they change only through their own
     * accessors.
     */
    private boolean isSelected;
    private int role;

    public String getVoicecode() {
        return voicecode;
    }

    public void setVoicecode(String voicecode) {
        this.voicecode = voicecode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public int getGroupnum() {
        return groupnum;
    }

    public void setGroupnum(int groupnum) {
        this.groupnum = groupnum;
    }

    public String getPhoneticsymbols() {
        return phoneticsymbols;
    }

    public void setPhoneticsymbols(String phoneticsymbols) {
        this.phoneticsymbols = phoneticsymbols;
    }

    public String getPronouncemethod() {
        return pronouncemethod;
    }

    public void setPronouncemethod(String pronouncemethod) {
        this.pronouncemethod = pronouncemethod;
    }

    public String getPronouncevideo() {
        return pronouncevideo;
    }

    public void setPronouncevideo(String pronouncevideo) {
        this.pronouncevideo = pronouncevideo;
    }

    public int getSortnum() {
        return sortnum;
    }

    public void setSortnum(int sortnum) {
        this.sortnum = sortnum;
    }

    public String getClasstype() {
        return classtype;
    }

    public void setClasstype(String classtype) {
        this.classtype = classtype;
    }

    public void setRole(int role)
    {
        this.role = role;
    }

    public int getRole()
    {
        return role;
    }
}
