/*
 * Plain holder for one VOTE_RESULT row: id, data, choices, type and submitTime, filled by the full
 * constructor or one setter each and returned unchanged by the getters. Nothing here parses or
 * checks the text in data or choices.
 */
package com.elsaria.minerva.data.db;

/**
 * Entity mapped to table "VOTE_RESULT".
 */
public class VoteResult {

    private String id;
    private String data;
    private String choices;
    private String type;
    /**
     * Boxed Long, so an unset time reads as null rather than 0.
     */
    private Long submitTime;

    public VoteResult() {
    }

    public VoteResult(String id, String data, String choices, String type, Long submitTime) {
        this.id = id;
        this.data = data;
        this.choices = choices;
        this.type = type;
        this.submitTime = submitTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getChoices() {
        return choices;
    }

    public void setChoices(String choices) {
        this.choices = choices;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Long submitTime) {
        this.submitTime = submitTime;
    }

}
