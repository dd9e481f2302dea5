/*
 * Collects everything about one phonetic symbol in one object: its id and symbol text, an example
 * letter, the pronunciation method, the video link, and three lists of related material. Sentences
 * and tongue twisters share the PhonemeSentence type, so the two lists are told apart only by
 * which field holds them, while words uses PhonemeWords. All fields start null or 0 and are set
 * through setters.
 */
package com.tortator.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 音标详情实体
 */

public class PhonemeDetail implements Serializable {

    /**
     * phonemeId	否	int	音标id
     * soundMark	否	String	音标
     * pronounceLetter	否	String	发音字母（例如：[b] bed）
     * pronounceMethods	否	String	发音方法
     * pronounceVideo	否	String	发音方法视频链接
     * sentences	否	List<PhonemeSentence>	相关句子
     * tongueTwisters	否	List<PhonemeSentence>	绕口令
     * words	否	List<PhonemeWords>	相关单词
     */

    private int phonemeId;
    private String soundMark;
    private String pronounceLetter;
    private String pronounceMethods;
    private String pronounceVideo;
    /**
     * The list setters store the given reference rather than copying it, so later changes to the
     * caller's list show through the getters.
     */
    private List<PhonemeSentence> sentences;
    private List<PhonemeSentence> tongueTwisters;
    private List<PhonemeWords> words;

    public int getPhonemeId() {
        return phonemeId;
    }

    public void setPhonemeId(int phonemeId) {
        this.phonemeId = phonemeId;
    }

    public String getSoundMark() {
        return soundMark;
    }

    public void setSoundMark(String soundMark) {
        this.soundMark = soundMark;
    }

    public String getPronounceLetter() {
        return pronounceLetter;
    }

    public void setPronounceLetter(String pronounceLetter) {
        this.pronounceLetter = pronounceLetter;
    }

    public String getPronounceMethods() {
        return pronounceMethods;
    }

    public void setPronounceMethods(String pronounceMethods) {
        this.pronounceMethods = pronounceMethods;
    }

    public String getPronounceVideo() {
        return pronounceVideo;
    }

    public void setPronounceVideo(String pronounceVideo) {
        this.pronounceVideo = pronounceVideo;
    }

    public List<PhonemeSentence> getSentences() {
        return sentences;
    }

    public void setSentences(List<PhonemeSentence> sentences) {
        this.sentences = sentences;
    }

    public List<PhonemeSentence> getTongueTwisters() {
        return tongueTwisters;
    }

    public void setTongueTwisters(List<PhonemeSentence> tongueTwisters) {
        this.tongueTwisters = tongueTwisters;
    }

    public List<PhonemeWords> getWords() {
        return words;
    }

    public void setWords(List<PhonemeWords> words) {
        this.words = words;
    }

    @Override
    public String toString() {
        // Concatenates the lists directly, so the text for each list comes from that list's own
        // toString; a null list prints as null.
        return "PhonemeDetail{" +
                "phonemeId=" + phonemeId +
                ", soundMark='" + soundMark + '\'' +
                ", pronounceLetter='" + pronounceLetter + '\'' +
                ", pronounceMethods='" + pronounceMethods + '\'' +
                ", pronounceVideo='" + pronounceVideo + '\'' +
                ", sentences=" + sentences +
                ", tongueTwisters=" + tongueTwisters +
                ", words=" + words +
                '}';
    }
}
