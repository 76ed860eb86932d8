/*
 * Holds a response with an error number, error text and a nested Data object carrying a single
 * Long ts value, exposed through plain getters and setters with no validation.
 */
package com.beltevik.sdk.modle;

public class TimeEntity {

    private Data data;
    private int errno;
    private String errinfo;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Integer getErrno() {
        return errno;
    }

    /**
     * The field is a primitive int, so passing null here unboxes and throws NullPointerException.
     */
    public void setErrno(Integer errno) {
        this.errno = errno;
    }

    public String getErrinfo() {
        return errinfo;
    }

    public void setErrinfo(String errinfo) {
        this.errinfo = errinfo;
    }

    public static class Data {

        private Long ts;

        public Long getTs() {
            return ts;
        }

        public void setTs(Long ts) {
            this.ts = ts;
        }

    }
}
