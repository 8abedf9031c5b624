/*
 * greenDAO entity pairing a barcode with a count. FactoryLITJBeanDao maps it to the table that
 * DaoMaster creates and drops.
 */
package com.telnovan.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 离线统计：条码及扫描次数
 */
@Entity
public class FactoryLITJBean {

    /**
     * Primary key marked autoincrement for greenDAO.
     */
    @Id(autoincrement = true)
    private long id;
    /**
     * Number of scans recorded for the barcode.
     */
    private int sum;
    private String Barcode;

    /**
     * Sets every column at once, including the key.
     */
    public FactoryLITJBean(long id, int sum, String Barcode) {
        this.id = id;
        this.sum = sum;
        this.Barcode = Barcode;
    }

    /**
     * Empty constructor for building a record field by field.
     */
    public FactoryLITJBean() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSum() {
        return this.sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public String getBarcode() {
        return this.Barcode;
    }

    public void setBarcode(String Barcode) {
        this.Barcode = Barcode;
    }
}
