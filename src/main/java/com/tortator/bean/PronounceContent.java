/*
 * Carries the teaching material for one pronunciation entry, keyed by a string pronounceId: the
 * method text, a video reference, and lists of PhonemeWords and PhonemeSentence items.
 */
package com.tortator.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PronounceContent implements Serializable {

    private String pronounceId;
    private String pronounceMethods;
    private String pronounceVideo;
    /**
     * The lists are declared as ArrayList rather than List, so the setters accept only ArrayList
     * instances. They are stored by reference, without copying.
     */
    private ArrayList<PhonemeWords> words;
    private ArrayList<PhonemeSentence> sentences;

    public ArrayList<PhonemeSentence> getSentences() {
        return sentences;
    }

    public void setSentences(ArrayList<PhonemeSentence> sentences) {
        this.sentences = sentences;
    }

    public String getPronounceVideo() {
        return pronounceVideo;
    }

    public void setPronounceVideo(String pronounceVideo) {
        this.pronounceVideo = pronounceVideo;
    }

    public String getPronounceMethods() {
        return pronounceMethods;
    }

    public void setPronounceMethods(String pronounceMethods) {
        this.pronounceMethods = pronounceMethods;
    }

    public String getPronounceId() {
        return pronounceId;
    }

    public void setPronounceId(String pronounceId) {
        this.pronounceId = pronounceId;
    }

    public ArrayList<PhonemeWords> getWords() {
        return words;
    }

    public void setWords(ArrayList<PhonemeWords> words) {
        this.words = words;
    }
}
