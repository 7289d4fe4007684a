/*
 * Stores one searched word per Sugar ORM row; Sugar loads rows through the no-argument
 * constructor.
 */
package com.bridetia.db;

import com.orm.SugarRecord;

public class SearchHistoryModel extends SugarRecord {

    private String searchedWord;

    public SearchHistoryModel() {
    }

    public String getSearchedWord() {
        return searchedWord;
    }

    public void setSearchedWord(String searchedWord) {
        this.searchedWord = searchedWord;
    }
}
