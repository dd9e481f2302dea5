/*
 * Pairs a pronunciation id with its phonetic symbol text, both as strings, and prints them in
 * single quotes from toString. PronounceContent carries a pronounceId of the same type.
 */
package com.tortator.bean;

import java.io.Serializable;

public class PronounceInfo implements Serializable {

    private String pronounceId;
    private String soundMark;

    public String getPronounceId() {
        return pronounceId;
    }

    public void setPronounceId(String pronounceId) {
        this.pronounceId = pronounceId;
    }

    public String getSoundMark() {
        return soundMark;
    }

    public void setSoundMark(String soundMark) {
        this.soundMark = soundMark;
    }

    @Override
    public String toString() {
        return "PronounceInfo{" +
                "pronounceId='" + pronounceId + '\'' +
                ", soundMark='" + soundMark + '\'' +
                '}';
    }
}
