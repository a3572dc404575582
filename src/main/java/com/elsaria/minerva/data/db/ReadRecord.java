/*
 * Holds one read record: newsId, the primary key of READ_RECORD, and an optional date stored as
 * INTEGER by ReadRecordDao.
 */
package com.elsaria.minerva.data.db;

/**
 * Entity mapped to table "READ_RECORD".
 */
public class ReadRecord {

    private String newsId;
    /**
     * Boxed so a record without a date holds null, matching the nullable column.
     */
    private Long date;

    public ReadRecord() {
    }

    public ReadRecord(String newsId) {
        this.newsId = newsId;
    }

    public ReadRecord(String newsId, Long date) {
        this.newsId = newsId;
        this.date = date;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

}
