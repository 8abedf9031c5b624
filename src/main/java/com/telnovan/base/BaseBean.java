/*
 * Plain holder of a server reply: a status string and a data string carrying the payload, with
 * getters and setters.
 */
package com.telnovan.base;

/**
 * 服务器返回的通用结构：status + data
 */
public class BaseBean {

    private String status;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
