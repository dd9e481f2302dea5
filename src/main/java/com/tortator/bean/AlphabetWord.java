/*
 * Holds one letter entry of the alphabet word table as plain strings: the uppercase letter, its
 * transliteration, an optional picture, an example sentence with its translation, and two audio
 * codes. Every field starts null and is filled only through the setters. Instances can go through
 * Java serialization because the class implements Serializable.
 */
package com.tortator.bean;

import java.io.Serializable;

/**
 * 26个字母单词表实体类
 */
public class AlphabetWord implements Serializable {

    /**
     * id	Y	String	字母表的id
     * upperword	Y	String	大写字母
     * wordtransl	Y	String	大写字母的音译
     * wordpic		String	单词图片或者gif
     * sentence	Y	String	英文句子
     * sentencetransl	Y	String	英文句子翻译
     * wordvoicecode		String	字母音频
     * sentencevoicecode		String	句子音频
     */
    private String id;
    private String upperword;
    private String wordtransl;
    private String wordpic;
    private String sentence;
    private String sentencetransl;
    /**
     * The two voice code fields are kept as plain strings, and nothing here checks or resolves
     * them.
     */
    private String wordvoicecode;
    private String sentencevoicecode;

    /**
     * The getters and setters only pass the reference through, with no validation, so an empty or
     * null string is stored and returned exactly as given.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpperword() {
        return upperword;
    }

    public void setUpperword(String upperword) {
        this.upperword = upperword;
    }

    public String getWordtransl() {
        return wordtransl;
    }

    public void setWordtransl(String wordtransl) {
        this.wordtransl = wordtransl;
    }

    public String getWordpic() {
        return wordpic;
    }

    public void setWordpic(String wordpic) {
        this.wordpic = wordpic;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getSentencetransl() {
        return sentencetransl;
    }

    public void setSentencetransl(String sentencetransl) {
        this.sentencetransl = sentencetransl;
    }

    public String getWordvoicecode() {
        return wordvoicecode;
    }

    public void setWordvoicecode(String wordvoicecode) {
        this.wordvoicecode = wordvoicecode;
    }

    public String getSentencevoicecode() {
        return sentencevoicecode;
    }

    public void setSentencevoicecode(String sentencevoicecode) {
        this.sentencevoicecode = sentencevoicecode;
    }

    @Override
    public String toString() {
        // Builds a debugging string with every field in declaration order. The id is printed bare,
        // while the other values are wrapped in single quotes, and a null field appears as the
        // text null.
        return "AlphabetWord{" +
                "id=" + id +
                ", upperword='" + upperword + '\'' +
                ", wordtransl='" + wordtransl + '\'' +
                ", wordpic='" + wordpic + '\'' +
                ", sentence='" + sentence + '\'' +
                ", sentencetransl='" + sentencetransl + '\'' +
                ", wordvoicecode='" + wordvoicecode + '\'' +
                ", sentencevoicecode='" + sentencevoicecode + '\'' +
                '}';
    }
}
