/*
 * Holds one saved search: the keywords text, which is the primary key of SEARCH_NEWS_HISTORY, and
 * an optional date.
 */
package com.elsaria.minerva.data.db;

/**
 * Entity mapped to table "SEARCH_NEWS_HISTORY".
 */
public class SearchNewsHistory {

    /**
     * Used as the key, so two searches with identical keywords share one row.
     */
    private String keywords;
    private Long date;

    public SearchNewsHistory() {
    }

    public SearchNewsHistory(String keywords) {
        this.keywords = keywords;
    }

    public SearchNewsHistory(String keywords, Long date) {
        this.keywords = keywords;
        this.date = date;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

}
