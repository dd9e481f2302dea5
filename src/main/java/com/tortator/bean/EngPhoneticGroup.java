/*
 * Wraps a list of EngPhoneticSymbols so that one group of phonetic symbols can be handled as a
 * single object; the list is stored by reference and starts null.
 */
package com.tortator.bean;

import java.util.List;

/**
 * 音标发音分组表
 */
public class EngPhoneticGroup {

    private List<EngPhoneticSymbols> engPhoneticSymbolsList;

    public List<EngPhoneticSymbols> getEngPhoneticSymbolsList() {
        return engPhoneticSymbolsList;
    }

    public void setEngPhoneticSymbolsList(List<EngPhoneticSymbols> engPhoneticSymbolsList) {
        this.engPhoneticSymbolsList = engPhoneticSymbolsList;
    }
}
